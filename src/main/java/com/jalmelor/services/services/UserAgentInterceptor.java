/*
 * Sets the User-Agent header of each outgoing OkHttp request to the app's name, a slash and its
 * version code, which it looks up in the package manager on every request. If that lookup fails,
 * the request goes on unchanged.
 */
package com.jalmelor.services.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalmelor.services.utilities.AndroidUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private final Context context;

    public UserAgentInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // For example, a name X with version code 42 gives "X/42".
            String userAgent = AndroidUtils.getApplicationName(context) + "/" + versionCode;
            // header() replaces any User-Agent the request already had.
            requestBuilder.header("User-Agent", userAgent);
            Request newRequest = requestBuilder.build();

            return chain.proceed(newRequest);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the package lookup threw, so the request keeps its own headers.
        Request request = chain.request();
        return chain.proceed(request);
    }
}
