/*
 * Prepares a VPN connection in stages. It may refresh the server list when the device has moved
 * far, validates the account profile, asks the server for connection setup and stores any server
 * list that comes back. Subclasses choose the target host through obtainServerHostName, which is
 * expected to set hostName or errorMessage, and supply the service settings map through
 * setupServices. Rejections come back as SetupConnectionResponse objects with status fail. Profile
 * and config failures are tagged with a request error type that tells them apart, and a success
 * wraps the raw setup response.
 */
package com.jalmelor.services.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.jalmelor.core.bean.InitBean;
import com.jalmelor.services.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.app.SPKeys;
import com.jalmelor.services.exception.BadResponseException;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.services.pojo.SetupConnectionRawResponse;
import com.jalmelor.services.services.pojo.SetupConnectionResponse;
import com.jalmelor.services.utilities.ErrorReporter;
import com.jalmelor.services.utilities.ProfileStorage;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;
import java.util.Map;

import k5.AppContextHolder;

import logging.DebugLog;

import vpn.ReconnectStrategy;
import vpn.VpnManager;

public abstract class SetupConnectionRequest extends RetrofitSpiceRequest<SetupConnectionResponse, MobileService> {

    public static final String TAG = SetupConnectionRequest.class.getSimpleName();

    public SpiceManager spiceManager;
    public String hostName;
    public String errorMessage;

    public SetupConnectionRequest(SpiceManager spiceManager) {
        super(SetupConnectionResponse.class, MobileService.class);
        this.spiceManager = spiceManager;
    }

    @Override
    public SetupConnectionResponse loadDataFromNetwork() {
        SharedPreferences preferences = AppContextHolder.get().getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE);
        boolean needServerUpdate = false;

        // A coordinate of -1 means it was not stored; the drift check runs only when both old
        // coordinates exist.
        float lat = preferences.getFloat(SPKeys.LAT, -1);
        float lng = preferences.getFloat(SPKeys.LONG, -1);
        float oldLat = preferences.getFloat(SPKeys.OLD_LAT, -1);
        float oldLng = preferences.getFloat(SPKeys.OLD_LONG, -1);

        if (oldLat != -1 && oldLng != -1) {
            Location oldLoc = new Location(LocationManager.GPS_PROVIDER);
            oldLoc.setLatitude(oldLat);
            oldLoc.setLongitude(oldLng);

            Location currentLoc = new Location(LocationManager.GPS_PROVIDER);
            currentLoc.setLatitude(lat);
            currentLoc.setLongitude(lng);

            // distanceTo returns meters and 0.0006214 converts them to miles. For example, 200 km
            // is 200000 × 0.0006214 ≈ 124.3 miles, which passes the 100-mile threshold and forces
            // a fresh server list.
            float distInMiles = currentLoc.distanceTo(oldLoc) * (float) 0.0006214;
            if (distInMiles >= 100) {
                needServerUpdate = true;
            }
        }

        if (needServerUpdate) {
            DebugLog.log("Cached list of clusters is out of date. Request again.");

            // Runs init again with the stored server list version and server IP so the cluster
            // list is fetched anew.
            InitBean response = getService().init(ClientProfile.getAppID(), 1, ClientProfile.getNewServerListVersion(), ClientProfile.getStoredServerIp());
            if (response.getData() != null && response.getData().getClusters() != null) {
                DebugLog.log("Cluster list has been successfully fetched. Prepare server again.");

                // The version is stored only when the response includes one; otherwise the old
                // version stays.
                Integer newServersListVersion = response.getData().getServerListVersion();
                if (newServersListVersion != null) {
                    ClientProfile.storeNewServerListVersion(newServersListVersion);
                }

                VPNServersStorageHelper.storeInitResponseData(getApplicationContext(), response);
                // The reconnect strategy is reset and prepared after the new data is stored, so it
                // works from the refreshed list.
                ReconnectStrategy reconnectStrategy = VpnManager.getReconnectStrategy();
                reconnectStrategy.reset();
                reconnectStrategy.prepare();

                DebugLog.log("Server has been prepared again.");
            } else {
                // When init returns no clusters, the cached list is kept, the bad response is
                // reported and setup continues.
                DebugLog.log("Can't fetch cluster list. Use old.");
                getApplicationContext();
                ErrorReporter.logVpnError(new BadResponseException(response.toString()));
            }
        }

        // Without a host there is nothing to set up, so the subclass's errorMessage is returned in
        // a fail response with code 9907 before any profile or setup call.
        if (!obtainServerHostName()) {
            return createFailResponse(errorMessage);
        }

        // A non-null result is a profile rejection and ends setup before the server is contacted.
        SetupConnectionResponse response = doFirstProfileValidation();
        if (response != null) {
            return response;
        }

        Map<String, String> services = setupServices();
        MobileService service = getService();
        // Sends the credentials, device and app IDs, chosen host, server list version, stored
        // server IP and the subclass's service flags in one setup call.
        SetupConnectionRawResponse rawResponse = service.setupConnection(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), 1, hostName, ClientProfile.getNewServerListVersion(), ClientProfile.getStoredServerIp(), services);

        Context context = getApplicationContext();
        // The setup response may carry a new server list, which replaces the stored clusters and
        // servers.
        if (rawResponse.getNewServerList() != null) {
            List<InitBean.Cluster> newClusters = rawResponse.getNewServerList().getClusters();
            if (newClusters != null) {
                VPNServersStorageHelper.saveClusters(context, newClusters);
                int selectedCluster = VPNServersStorageHelper.getSelectedClusterIndex(context);
                // When no cluster was selected before (index -1), the first of the new clusters
                // becomes selected.
                if (selectedCluster == -1 && newClusters.size() > 0) {
                    VPNServersStorageHelper.selectCluster(context, newClusters.get(0));
                }
            }
            List<InitBean.Server> newServers = rawResponse.getNewServerList().getVpnlist();
            if (newServers != null) {
                VPNServersStorageHelper.saveServers(context, newServers);
            }
            // Links each server to every cluster whose server names contain it, so a server listed
            // in two clusters is assigned twice; this step needs both lists.
            if (newServers != null && newClusters != null) {
                for (InitBean.Server server : newServers) {
                    for (InitBean.Cluster cluster : newClusters) {
                        if (cluster.getServers().contains(server.getName())) {
                            VPNServersStorageHelper.assignServerToCluster(context, server.getName(), cluster.getName());
                        }
                    }
                }
            }
            // Records when the cluster list was last refreshed, under cluster_list_timestamp in
            // the default preferences.
            long currentTimeInMillis = System.currentTimeMillis();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("cluster_list_timestamp", currentTimeInMillis).apply();
        }

        // The version update happens whether or not setup succeeded.
        Integer newServersListVersion = rawResponse.getNewServerListVersion();
        if (newServersListVersion != null) {
            ClientProfile.storeNewServerListVersion(newServersListVersion);
        }

        response = new SetupConnectionResponse();

        // On a failed setup the profile is fetched again to tell an account or device problem from
        // a configuration problem; a profile failure is returned in place of the setup error.
        if (!"success".equals(rawResponse.getStatus())) {
            ProfileResponse profileResponse = requestProfile();
            ProfileValidationResult result = validateProfile(profileResponse);
            if (!result.result) {
                return result.failedProfileValidationResponse;
            } else {
                ProfileStorage.setLastProfileResponse(profileResponse);
                ClientProfile.storeDeviceName(result.deviceInfo.getDeviceName());
            }

            // The profile passed, so the server's own failure fields are copied and the result is
            // tagged as a config error.
            response.setMessage(rawResponse.getMessage());
            response.setStatusmsg(rawResponse.getStatusmsg());
            response.setCode(rawResponse.getCode());
            response.setStatus(rawResponse.getStatus());
            response.setDialog(rawResponse.getDialog());
            response.setRequestErrorType(SetupConnectionResponse.CONFIG_REQUEST_ERROR);
            return response;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Keeps the client IP reported by the server for later reads from default preferences.
        editor.putString(SPKeys.CLIENT_LOCAL_IP_SP_KEY, rawResponse.getClientIP());
        editor.apply();

        response.setStatus("success");
        response.setSetupConnectionRawResponse(rawResponse);

        return response;
    }

    /**
     * Validates the stored profile and fetches a new one only when the stored status is not
     * success, so a cached good profile saves a network call. Returns the failure response to send
     * back, or null after storing the valid profile and this device's name.
     */
    @Nullable
    private SetupConnectionResponse doFirstProfileValidation() {
        ProfileResponse profileResponse = ProfileStorage.getLastProfileResponse();
        if (!"success".equals(profileResponse.getStatus())) {
            profileResponse = requestProfile();
        }

        ProfileValidationResult result = validateProfile(profileResponse);
        if (!result.result) {
            return result.failedProfileValidationResponse;
        } else {
            ProfileStorage.setLastProfileResponse(profileResponse);

            ClientProfile.storeDeviceName(result.deviceInfo.getDeviceName());
            return null;
        }
    }

    protected abstract boolean obtainServerHostName();

    public Context getApplicationContext() {
        return AppContextHolder.get();
    }

    /**
     * Builds the generic fail response with code 9907, used when no host is available; it sets no
     * request error type.
     */
    public SetupConnectionResponse createFailResponse(String message) {
        SetupConnectionResponse response = new SetupConnectionResponse();
        response.setStatus("fail");
        response.setMessage(message);
        response.setCode("9907");

        return response;
    }

    public abstract Map<String, String> setupServices();

    /**
     * Fetches the profile with the stored credentials and IDs, without a license number.
     */
    private ProfileResponse requestProfile() {
        return getService().profile(ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), ClientProfile.getAppID());
    }

    private void createDeviceNotRegisteredFailResponse(SetupConnectionResponse response) {
        response.setStatus("fail");
        response.setMessage(getApplicationContext().getString(R.string.error_device_not_registered));
        response.setCode("9908");
        response.setRequestErrorType(SetupConnectionResponse.PROFILE_REQUEST_ERROR);
    }

    /**
     * Checks run in order. This device must be listed for an existing account (9908), the server
     * status must be success (the server's message, code and dialog are copied), and the device
     * limit must not be exceeded (9905). A success status implies the account exists, so the
     * device lookup has run and deviceInfo is set whenever result is true, which callers rely on
     * to read the device name.
     */
    private ProfileValidationResult validateProfile(ProfileResponse profileResponse) {
        ProfileValidationResult result = new ProfileValidationResult();
        result.failedProfileValidationResponse = new SetupConnectionResponse();

        if (ProfileRequestHelper.isExistingAccount(profileResponse)) {
            ProfileResponse.Device device = ProfileRequestHelper.getDescriptionForThisDevice(profileResponse);
            if (device == null) {
                createDeviceNotRegisteredFailResponse(result.failedProfileValidationResponse);
                result.result = false;
                return result;
            }
            result.result = true;
            result.deviceInfo = device;
        }

        boolean noErrorFromServer = profileResponse.getStatus().equals("success");
        if (!noErrorFromServer) {
            result.failedProfileValidationResponse.setStatus("fail");
            result.failedProfileValidationResponse.setMessage(profileResponse.getStatusmsg());
            result.failedProfileValidationResponse.setCode(profileResponse.getCode());
            result.failedProfileValidationResponse.setDialog(profileResponse.getDialog());
        } else if (ProfileRequestHelper.isDeviceLimitExceeded(profileResponse, true)){
            result.failedProfileValidationResponse.setStatus("fail");
            result.failedProfileValidationResponse.setMessage(getApplicationContext().getString(R.string.home_device_limit_reached_error_text, ClientProfile.getStoredUserEmail()));
            result.failedProfileValidationResponse.setCode("9905");
        } else {
            return result;
        }
        // Both failure branches tag the response as a profile error.
        result.failedProfileValidationResponse.setRequestErrorType(SetupConnectionResponse.PROFILE_REQUEST_ERROR);
        result.result = false;
        return result;
    }

    /**
     * Carries the outcome of validateProfile: result says whether the profile passed,
     * failedProfileValidationResponse holds the response to return when it did not, and deviceInfo
     * holds the matching device entry when it did.
     */
    public static class ProfileValidationResult {
        public SetupConnectionResponse failedProfileValidationResponse;
        public boolean result;
        public ProfileResponse.Device deviceInfo;

        /**
         * Private, so only the enclosing class creates results.
         */
        private ProfileValidationResult() {
        }
    }

}
