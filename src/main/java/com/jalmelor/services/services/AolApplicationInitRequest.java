/*
 * RoboSpice request that calls the init endpoint with the platform "android" and the stored user
 * email, and returns the response as is. Its static helpers read and write the selected program
 * code in the default shared preferences. That code defaults to ACC until something is written.
 */
package com.jalmelor.services.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.AolApplicationInitResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import k5.AppContextHolder;

public class AolApplicationInitRequest extends RetrofitSpiceRequest<AolApplicationInitResponse, MobileService>
{
	@SuppressWarnings("unused")
	public static final String TAG = AolApplicationInitRequest.class.getSimpleName();

	public static final String AOL_PROGRAM_ACC = "ACC";
	public static final String AOL_PROGRAM_LIF = "LIF";
	public static final String SP_KEY_AOL_PROGRAM = "SP_KEY_AOL_PROGRAM";
	private static final String PLATFORM = "android";

	public AolApplicationInitRequest()
	{
		super(AolApplicationInitResponse.class, MobileService.class);
	}

	public static String getAolProgram()
	{
		// Returns whatever setAolProgram last wrote, without checking it against the two program
		// constants.
		return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).getString(SP_KEY_AOL_PROGRAM, AOL_PROGRAM_ACC);
	}

	public static void setAolProgram(final String program)
	{
		SharedPreferences.Editor outState = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).edit();
		outState.putString(SP_KEY_AOL_PROGRAM, program);
		// apply writes to disk in the background, but the new value is visible to getAolProgram at
		// once.
		outState.apply();
	}
	@Override
	public AolApplicationInitResponse loadDataFromNetwork()
	{
		return getService().aolApplicationInit(PLATFORM, ClientProfile.getStoredUserEmail());
	}

}
