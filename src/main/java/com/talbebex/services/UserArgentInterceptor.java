package com.talbebex.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import f.c0;
import f.g0;
import f.l0.h.f_2;
import f.w;

import lib.core.config.AppConfig;

/**
 * Sets the User-Agent header to the app name, a slash and the version code, e.g. versionCode 57
 * gives "<app name>/57".
 */
public class UserArgentInterceptor implements w {

    private final Context context;

    public UserArgentInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public g0 intercept(w.a_2 chain) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            c0 originalRequest = ((f_2) chain).e;
            c0.a_2 requestBuilder = new c0.a_2(originalRequest);
            String updateVersionCode = AppConfig.getAppName() + "/" + versionCode;
            requestBuilder.c.a("User-Agent", updateVersionCode);
            c0 newRequest = requestBuilder.a();

            f_2 realChain = (f_2) chain;
            return realChain.b(newRequest, realChain.b_4, realChain.c);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when package info can't be read. The request then proceeds without the
        // header change.
        c0 request = ((f_2) chain).e;
        return ((f_2) chain).a(request);
    }
}
