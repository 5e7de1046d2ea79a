/*
 * A Robospice request that calls the init endpoint of MobileService with the fixed platform
 * "android" and the stored user email. Static helpers read and write the chosen program code in
 * default SharedPreferences under SP_KEY_AOL_PROGRAM, where ACC and LIF are the two named codes.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.AolApplicationInitResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import k5.AppContextHolder;

public class AolApplicationInitRequest extends RetrofitSpiceRequest<AolApplicationInitResponse, MobileService> {

    private static final String PLATFORM = "android";
    public static final String SP_KEY_AOL_PROGRAM = "SP_KEY_AOL_PROGRAM";
    public static final String AOL_PROGRAM_ACC = "ACC";
    public static final String AOL_PROGRAM_LIF = "LIF";

    public static final String TAG = AolApplicationInitRequest.class.getSimpleName();

    /**
     * Falls back to ACC when nothing has been stored yet. AppContextHolder must be set before
     * this is called.
     */
    public static String getAolProgram(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
        return preferences.getString(SP_KEY_AOL_PROGRAM, AOL_PROGRAM_ACC);
    }

    public static void setAolProgram(String program) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_KEY_AOL_PROGRAM, program);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getAolProgram already sees the new value.
        editor.apply();
    }

    public AolApplicationInitRequest(){
        super(AolApplicationInitResponse.class, MobileService.class);
    }

    @Override
    public AolApplicationInitResponse loadDataFromNetwork() throws Exception {
        // Runs on Robospice's background thread, using the MobileService Retrofit interface given
        // to the constructor.
        return getService().aolApplicationInit(PLATFORM, ClientProfile.getStoredUserEmail());
    }
}
