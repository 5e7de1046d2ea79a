package com.talbebex.services;

import android.content.pm.PackageManager;
import android.os.Build;

import common.app.account.AccountSettings;
import common.app.vpn.VpnHelper;
import common.app.vpn.spice.request.retrofit.RetrofitRequest;
import common.vpn.core.state.ContextHolder;

import com.google.gson.Gson;
import com.talbebex.services.pojo.BaseResponse;

import java.util.ArrayList;

public class LogVpnErrorRequest extends RetrofitRequest<BaseResponse, MobileService> {

    public LogVpnErrorRequest(String error) {
        super(BaseResponse.class, MobileService.class);
        this.error = error;
    }

    private String error;

    @Override
    public BaseResponse loadDataFromNetwork() throws PackageManager.NameNotFoundException {
        String clustername = VpnHelper.getCluster(ContextHolder.context).getName();
        String clientVersion = ContextHolder.context.getPackageManager().getPackageInfo(ContextHolder.context.getPackageName(), 0).versionName;
        String androidVersion = Build.VERSION.RELEASE;

        ArrayList<ErrorInfo> errorInfoArr = new ArrayList<ErrorInfo>();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.serverip = AccountSettings.getServerIp();
        errorInfo.servername = ContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", 0).getString("servername", null);
        errorInfo.clustername = clustername;
        errorInfo.error = error;
        errorInfo.timestamp = String.valueOf(System.currentTimeMillis());
        errorInfoArr.add(errorInfo);

        String json = new Gson().toJson(errorInfoArr);
        String appId = AccountSettings.getAppId();

        return getService().logVpnError(
                appId,
                AccountSettings.getDeviceId(),
                getDistributor(appId),
                AccountSettings.getEmail(),
                "ANDROID",
                androidVersion,
                clientVersion,
                ContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", 0).getString("client_ip", null),
                json
        );
    }

    private String getDistributor(String appId) {
        int dashIndex = appId.lastIndexOf("-");
        if (dashIndex < 0) {
            return "";
        }
        return appId.substring(0, dashIndex);
    }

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
