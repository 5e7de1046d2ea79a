/*
 * Reports one VPN error to the backend's log_vpn_error endpoint. loadDataFromNetwork gathers the
 * selected cluster, the server IP and name, the app version and the OS release. It wraps them,
 * with the error text and the current time, in a single-element ErrorInfo list serialized by Gson.
 * That JSON is posted as the body alongside device, account and client IP queries.
 */
package com.talbebex.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.app.SPKeys;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

import k5.AppContextHolder;

public class LogVpnErrorRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    public LogVpnErrorRequest(String error) {
        super(BaseResponse.class, MobileService.class);
        this.error = error;
    }

    private String error;

    @Override
    public BaseResponse loadDataFromNetwork() throws PackageManager.NameNotFoundException {
        String clustername = VPNServersStorageHelper.getStoredSelectedCluster(AppContextHolder.get()).getName();
        String clientVersion = AppContextHolder.get().getPackageManager().getPackageInfo(AppContextHolder.get().getPackageName(), 0).versionName;
        String androidVersion = Build.VERSION.RELEASE;

        ArrayList<ErrorInfo> errorInfoArr = new ArrayList<ErrorInfo>();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.serverip = ClientProfile.getStoredServerIp();
        // A missing preference value gives null, which Gson leaves out of the JSON object by
        // default.
        errorInfo.servername = AppContextHolder.get().getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE).getString(SPKeys.CURRENT_SERVER_NAME, null);
        errorInfo.clustername = clustername;
        errorInfo.error = error;
        errorInfo.timestamp = String.valueOf(System.currentTimeMillis());
        errorInfoArr.add(errorInfo);

        String json = new Gson().toJson(errorInfoArr);
        String appId = ClientProfile.getAppID();

        return getService().logVpnError(
                appId,
                ClientProfile.getDeviceID(),
                getDistributor(appId),
                ClientProfile.getStoredUserEmail(),
                "ANDROID",
                androidVersion,
                clientVersion,
                AppContextHolder.get().getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE).getString(SPKeys.CLIENT_IP_SP_KEY, null),
                json
        );
    }

    /**
     * Returns the part of appId before its last dash, so "x-y-z" gives "x-y"; with no dash it
     * returns "".
     */
    private String getDistributor(String appId) {
        int dashIndex = appId.lastIndexOf("-");
        if (dashIndex < 0) {
            return "";
        }
        return appId.substring(0, dashIndex);
    }

    /**
     * Gson names each JSON key after its field, so renaming a field changes the key the backend
     * receives.
     */
    @SuppressWarnings("UnusedDeclaration")
    // Do not change the name of the elements!
    public class ErrorInfo {
        public String serverip;
        public String servername;
        public String clustername;
        public String error;
        public String timestamp;

        private ErrorInfo() {}
    }
}
