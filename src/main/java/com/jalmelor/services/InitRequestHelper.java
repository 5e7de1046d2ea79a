/*
 * Holds the app's init request and a pending-request listener for it. InitRequest calls the
 * service's init method with the app ID, the stored server-list version and the stored server IP.
 * From the returned data it stores the new list version, the servers, the init data and the client
 * location. Several of those writes happen only while the VPN is not connected. Finally it pushes
 * the current VPN status and connection state to the callback. The pending listener only logs
 * failures.
 */
package com.jalmelor.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.core.bean.InitBean;
import com.jalmelor.core.bean.Location;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.app.SPKeys;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.utilities.ErrorReporter;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import m5.ConnectionController;

import k5.ConnectionStateManager;

import org.json.JSONArray;

import v5.VpnStateCallback;

public class InitRequestHelper {

    public static class InitRequest extends RetrofitSpiceRequest<InitBean, MobileService>{

        private VpnStateCallback vpnState;

        public InitRequest(VpnStateCallback vpnState) {
            super(InitBean.class, MobileService.class);

            this.vpnState = vpnState;
        }

        @Override
        public InitBean loadDataFromNetwork() throws Exception {
            Gson gson = new Gson();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
            InitBean initData = getService().
                    init(ClientProfile.getAppID(), 1, ClientProfile.getNewServerListVersion(), ClientProfile.getStoredServerIp());
            // With null data, nothing is stored, the callback is not updated, and the bean is
            // returned as is.
            if (initData.getData() != null) {
                Integer serversVersion = initData.getData().getServerListVersion();
                if (serversVersion != null) {
                    ClientProfile.storeNewServerListVersion(serversVersion);
                }
                if (initData.getData().getServers() != null) {

                    // The server list is serialized with Gson and parsed back into a JSONArray,
                    // which is the form the storage helper takes.
                    JSONArray serversJson = new JSONArray(gson.toJson(initData.getData().getServers()));
                    VPNServersStorageHelper.updateStoredVPNData(JalmeLorApplication.getAppContext(), serversJson);
                    // Only while disconnected, the first server in the list is stored as the
                    // nearest one.
                    if (!ConnectionStateManager.isConnected()) {
                        VPNServersStorageHelper.storeNearestVPNServer(JalmeLorApplication.getAppContext(), serversJson.getJSONObject(0));
                    }
                }

                if (!ConnectionStateManager.isConnected()) {
                    VPNServersStorageHelper.storeInitResponseData(JalmeLorApplication.getAppContext(), initData);
                }

                // The client IP always goes to ClientProfile, but the local-IP preference is
                // written only while disconnected. The location name is always written, and
                // apply() saves the edits asynchronously.
                Location location = initData.getData().getLocation();
                if (location != null) {
                    ClientProfile.storeClientIp(location.getIp());
                    SharedPreferences.Editor editor = preferences.edit();
                    if (!ConnectionStateManager.isConnected()) {
                        editor.putString(SPKeys.CLIENT_LOCAL_IP_SP_KEY, location.getIp());
                    }
                    editor.putString(SPKeys.CLIENT_LOCATION_SP_KEY, location.getName());
                    editor.apply();
                }

                // Runs after all the storage steps and only when data is present.
                vpnState.setStatus(ConnectionController.getStatus());
                vpnState.setConnectionState(ConnectionStateManager.getState());
            }
            return initData;
        }
    }

    public static class PendingInitRequestListener implements PendingRequestListener<InitBean>{

        /**
         * The empty methods mean a missing pending request and a successful result both cause no
         * action here.
         */
        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorReporter.logVpnError(spiceException);
        }

        @Override
        public void onRequestSuccess(InitBean initBean) {

        }
    }
}
