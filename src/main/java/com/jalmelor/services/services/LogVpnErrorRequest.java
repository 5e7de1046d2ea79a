/*
 * Reports one VPN error to the service. It builds a one-element JSON array holding the server IP
 * and name, the cluster name, the error text and a millisecond timestamp. It sends that along with
 * the app id, a distributor derived from it, the device id, user email, "ANDROID", the OS release,
 * the app version and the client IP.
 */
package com.jalmelor.services.services;

import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.jalmelor.core.bean.InitBean;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import k5.AppContextHolder;

public class LogVpnErrorRequest extends RetrofitSpiceRequest<BaseResponse, MobileService>
{
    private String error;

    public LogVpnErrorRequest(final String error)
    {
        super(BaseResponse.class, MobileService.class);
        this.error = error;
    }

    /**
     * The distributor is the text before the last hyphen. Example: "abc-def-1" gives "abc-def".
     * With no hyphen the result is "".
     */
    private String getDistributor(String appID)
    {
        int i = appID.lastIndexOf("-");
        if (i < 0)
        {
            return "";
        }
        return appID.substring(0, i);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws PackageManager.NameNotFoundException
    {
        // Before the first init no cluster is stored, and the report goes without one.
        InitBean.Cluster cluster = VPNServersStorageHelper.getStoredSelectedCluster(AppContextHolder.get());
        String clustername = cluster == null ? null : cluster.getName();

        // Looks up this app's own package. A failed lookup propagates as NameNotFoundException.
        String appVersion = AppContextHolder.get().getPackageManager().getPackageInfo(AppContextHolder.get().getPackageName(), 0).versionName;
        String osVersion  = Build.VERSION.RELEASE;

        List<ErrorInfo> errorInfoList = new ArrayList<>();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.serverip = ClientProfile.getStoredServerIp();
        errorInfo.servername = ClientProfile.getStoredServerName();
        errorInfo.clustername = clustername;
        errorInfo.error = error;
        // Epoch milliseconds, written as a decimal string.
        errorInfo.timestamp = String.valueOf(System.currentTimeMillis());
        errorInfoList.add(errorInfo);

        Gson gson = new Gson();
        // A list of one element serializes as "[{...}]". Field names become the JSON keys, and
        // Gson leaves out null fields by default, such as a missing cluster name.
        String errors = gson.toJson(errorInfoList);

        String appId = ClientProfile.getAppID();
        String distributor = getDistributor(appId);
        return getService().logVpnError(appId, ClientProfile.getDeviceID(), distributor, ClientProfile.getStoredUserEmail(),
                "ANDROID", osVersion, appVersion, ClientProfile.getStoredClientIp(), errors);
    }

    private class ErrorInfo
    {
        public String serverip;
        public String clustername;
        public String servername;
        public String error;
        public String timestamp;
    }
}
