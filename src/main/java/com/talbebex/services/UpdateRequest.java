package com.talbebex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import b.d.j.o.c_2;
import b.d.j.o.i.n.a_2;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.SerialResponse;

import lib.common.util.context.AppContextHolder;
import lib.core.config.AppConfig;

/**
 * Reports the installed app version to the service when it differs from the last one stored. The
 * stored value changes only after a successful response, so a failed report is retried on the next
 * check.
 */
public class UpdateRequest extends a_2<BaseResponse, MobileService> {
    public static final String OS_ANDROID = "android";
    public static String APPLICATION_VERSION_SP_KEY = "app_version";

    public static void checkForVersionUpdate(c_2 spiceManager) {
        if (shouldUpdateVersion()) {
            UpdateRequest request = new UpdateRequest();
            DefaultRequestListener<BaseResponse> listener = new DefaultRequestListener<BaseResponse>() {
                @Override
                public void onRequestFailure(BaseResponse response) {
                    j.a.a_2.c("Can't update application version.");
                }

                @Override
                public void onRequestStatusSuccess(BaseResponse response) {
                    storeApplicationVersion(getApplicationVersion());
                    j.a.a_2.f(UpdateRequest.class.getSimpleName(), "Application version was updated.");
                }
            };
            spiceManager.b(new b.d.j.o.i.a_2<>(request, 0L), listener);
        }
    }

    public static String getApplicationVersion() {
        try {
            PackageManager pm = AppContextHolder.context.getPackageManager();
            String packageName = AppContextHolder.context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // Example: versionName "2.1" with versionCode 57 gives "2.1(57)", so a change to
            // either part counts as a new version.
            return pi.versionName + "(" + pi.versionCode + ")";
        } catch (Exception e) {
            j.a.a_2.e(e, "Can't fetch package name.");
        }
        // A null here makes shouldUpdateVersion return false, so nothing is sent when the version
        // can't be read.
        return null;
    }

    public static void storeApplicationVersion(String version) {
        SharedPreferences preferences = AppContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APPLICATION_VERSION_SP_KEY, version);
        editor.apply();
    }

    public static String getStoredApplicationVersion() {
        SharedPreferences preferences = AppContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        // Null until the first successful report. A non-null current version never equals null, so
        // the first check always reports.
        return preferences.getString(APPLICATION_VERSION_SP_KEY, null);
    }

    public static boolean shouldUpdateVersion() {
        String currentVersion = getApplicationVersion();
        String storedVersion = getStoredApplicationVersion();
        return currentVersion != null && !currentVersion.equals(storedVersion);
    }

    public UpdateRequest() {
        super(BaseResponse.class, MobileService.class);

    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        SerialResponse serialResponse = getService().getSerial(AppConfig.getAppName(),
                AppConfig.getUsername(),
                AppConfig.getPassword(),
                AppConfig.getDeviceId());

        // A failed serial lookup becomes the result and update is not called. The status match
        // ignores case.
        if (!"success".equalsIgnoreCase(serialResponse.getStatus())) {
            return serialResponse;
        }
        String version = getApplicationVersion();
        return getService().update(AppConfig.getAppName(), OS_ANDROID, serialResponse.getSerial(), version);
    }
}
