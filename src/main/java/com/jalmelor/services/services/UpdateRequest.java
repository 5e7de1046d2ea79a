/*
 * Checks whether the installed app version differs from the one last saved in the app's private
 * SharedPreferences file and, if it does, reports the new version to the server.
 * checkForVersionUpdate calls shouldUpdateVersion, which compares getApplicationVersion with
 * getStoredApplicationVersion; on a mismatch it runs this request through the given SpiceManager.
 * loadDataFromNetwork first fetches a serial and then sends the update with it. The listener saves
 * the new version only after a successful response.
 */
package com.jalmelor.services.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.app.SPKeys;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.SerialResponse;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import k5.AppContextHolder;

import timber.log.Timber;

public class UpdateRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {
    public static final String OS_ANDROID = "android";
    public static String APPLICATION_VERSION_SP_KEY = "app_version";

    /**
     * Does nothing when the versions match, so calls made after a successful update send no
     * request.
     */
    public static void checkForVersionUpdate(SpiceManager spiceManager) {
        if (shouldUpdateVersion()) {
            UpdateRequest request = new UpdateRequest();
            DefaultRequestListener<BaseResponse> listener = new DefaultRequestListener<BaseResponse>() {
                @Override
                public void onRequestFailure(BaseResponse response) {
                    Timber.w("Can't update application version.");
                }

                @Override
                public void onRequestStatusSuccess(BaseResponse response) {
                    // Saving only here means a failed update leaves the old stored value in place,
                    // so the next check sends the update again.
                    storeApplicationVersion(getApplicationVersion());
                    Timber.i(UpdateRequest.class.getSimpleName(), "Application version was updated.");
                }
            };
            // The request is wrapped with a null cache key and a zero cache duration before it is
            // executed.
            spiceManager.execute(new CachedSpiceRequest<>(request, null, 0L), listener);
        }
    }

    /**
     * Builds the string from versionName and versionCode; for example, name 2.1 and code 14 give
     * "2.1(14)". Any failure is logged and yields null, which shouldUpdateVersion treats as no
     * update needed.
     */
    public static String getApplicationVersion() {
        try {
            PackageManager pm = AppContextHolder.get().getPackageManager();
            String packageName = AppContextHolder.get().getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionName + "(" + pi.versionCode + ")";
        } catch (Exception e) {
            Timber.e(e, "Can't fetch package name.");
        }
        return null;
    }

    public static void storeApplicationVersion(String version) {
        SharedPreferences preferences = AppContextHolder.get().getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APPLICATION_VERSION_SP_KEY, version);
        editor.apply();
    }

    public static String getStoredApplicationVersion() {
        SharedPreferences preferences = AppContextHolder.get().getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(APPLICATION_VERSION_SP_KEY, null);
    }

    public static boolean shouldUpdateVersion() {
        String currentVersion = getApplicationVersion();
        String storedVersion = getStoredApplicationVersion();
        // A null stored value, as on first run, differs from any non-null current version and so
        // triggers an update.
        return currentVersion != null && !currentVersion.equals(storedVersion);
    }

    public UpdateRequest() {
        super(BaseResponse.class, MobileService.class);

    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        SerialResponse serialResponse = getService().getSerial(ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                ClientProfile.getStoredEncryptedPassword(),
                ClientProfile.getDeviceID());

        // equalsIgnoreCase is called on the literal, so a null status counts as failure. The
        // serial response is then returned as the result, and no update call is made.
        if (!"success".equalsIgnoreCase(serialResponse.getStatus())) {
            return serialResponse;
        }
        String version = getApplicationVersion();
        return getService().update(ClientProfile.getAppID(), OS_ANDROID, serialResponse.getSerial(), version);
    }
}
