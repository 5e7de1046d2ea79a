/*
 * Runs the app's init call and applies its result to local state. InitRequest records a new server
 * list version and stores the VPN host list. It keeps the selected host if that host still appears
 * in the list and otherwise picks the first one. It also saves location and IP details, some of
 * them only while no VPN connection is up. PendingInitRequestListener is a base listener that
 * reports failures and ignores the other outcomes.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.CallSuper;

import common.app.account.AccountSettings;
import common.app.account.SessionInfo;
import common.app.vpn.VpnHelper;
import common.app.vpn.spice.exception.request.RequestException;
import common.app.vpn.spice.request.listener.RequestListener;
import common.app.vpn.spice.request.retrofit.RetrofitRequest;
import common.vpn.core.state.ConnectionState;
import common.vpn.core.state.ContextHolder;

import com.google.gson.Gson;
import com.talbebex.app.JalmeLorApplication;
import com.talbebex.services.pojo.InitResponse;
import com.talbebex.utilities.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestHelper {

    public static class PendingInitRequestListener implements RequestListener<InitResponse> {

        @CallSuper
        @Override
        public void onRequestFailure(RequestException spiceException) {
            ErrorReporter.enqueueReport(spiceException);
        }

        @Override
        public void onRequestSuccess(InitResponse initResponse) {

        }

        @Override
        public void onRequestNotFound() {

        }

    }

    public static class InitRequest extends RetrofitRequest<InitResponse, MobileService> {

        public InitRequest() {
            super(InitResponse.class, MobileService.class);
        }

        @Override
        public InitResponse loadDataFromNetwork() throws JSONException {
            Gson gson = new Gson();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.instance);

            // Sends the app id, a fixed ovpn_android value of 1, and the stored server list
            // version and server IP.
            InitResponse response = getService().init(
                    AccountSettings.getAppId(),
                    1,
                    AccountSettings.getServerListVersion(),
                    AccountSettings.getServerIp()
            );
            // With no result, no state is touched and the response is returned unchanged.
            if (response.getResult() != null) {
                Integer newServerListVersion = response.getResult().getNewServerListVersion();
                if (newServerListVersion!=null) {
                    AccountSettings.setServerListVersion(newServerListVersion);
                }

                if (response.getResult().getVpnlist() != null) {
                    // Serializing the host list with Gson and reparsing it gives a JSONArray, so
                    // hosts can be read by key below.
                    JSONArray hostsArray = new JSONArray(gson.toJson(response.getResult().getVpnlist()));

                    SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.instance);
                    appPrefs.edit().putString("vpn_list", hostsArray.toString()).apply();

                    if (hostsArray.length() > 0) {
                        boolean currentHostAvailable = false;
                        // Keeps the stored host only if its hostname matches one in the new list.
                        // The loop breaks on a match, so i equals the length only when nothing
                        // matched: stored "b" against [a, b] stops at 1, while against [a, c] it
                        // ends at 2.
                        try {
                            JSONObject currentHost = new JSONObject(appPrefs.getString("vpn_host", ""));
                            String hostname = currentHost.getString("hostname");
                            int i = 0;
                            for (i=0; i<hostsArray.length(); i++) {
                                if (hostname.compareTo(hostsArray.getJSONObject(i).getString("hostname")) == 0) break;
                            }
                            if (i != hostsArray.length()) {
                                currentHostAvailable = true;
                            }
                        } catch (JSONException ex) {
                            // A missing vpn_host reads as "", which fails to parse, as does any
                            // host object without a hostname. In either case the stored host is
                            // removed and then replaced by the first entry below.
                            appPrefs.edit().remove("vpn_host").apply();
                        }

                        if (!currentHostAvailable) {
                            JSONObject hostObj = hostsArray.getJSONObject(0);
                            appPrefs.edit().putString("vpn_host", hostObj.toString()).apply();
                        }
                    }

                    // The first entry also becomes nearest_vpn_host, but only while disconnected,
                    // so a live connection keeps the previous value.
                    if (hostsArray.length() > 0 && !ConnectionState.isConnected()) {
                        JSONObject hostObj = hostsArray.getJSONObject(0);
                        PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.instance)
                                .edit().putString("nearest_vpn_host", hostObj.toString()).apply();
                    }
                }

                if (!ConnectionState.isConnected()) {
                    VpnHelper.saveInitResponse(JalmeLorApplication.instance, response);
                }

                InitResponse.Location location = response.getResult().getLocation();
                if (location != null) {
                    String ip = location.getIp();
                    // client_ip goes to the separate TALBEBEX_PREFS file (mode 0 is MODE_PRIVATE)
                    // and is written even when connected, unlike client_local_ip below.
                    SharedPreferences wifiSP = ContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", 0);
                    SharedPreferences.Editor ed = wifiSP.edit();
                    ed.putString("client_ip", ip);
                    ed.apply();

                    SharedPreferences.Editor settings = sharedPrefs.edit();
                    if (!ConnectionState.isConnected()) {
                        settings.putString("client_local_ip", location.getIp());
                    }
                    settings.putString("client_location", location.getDescription());
                    settings.apply();
                }

                // Copies the session init time and the connection timestamp into application-wide
                // fields once a result has been processed.
                JalmeLorApplication.lastSyncTime = SessionInfo.initTime;
                JalmeLorApplication.connectionTimestamp = ConnectionState.connectionTime;
            }

            return response;
        }
    }
}
