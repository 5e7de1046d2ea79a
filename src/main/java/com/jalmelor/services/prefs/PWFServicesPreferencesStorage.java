/*
 * Persists the last services response as JSON in the default shared preferences, together with the
 * time it was stored, and answers whether the ad-blocking service is active from that stored copy.
 * getInstance lazily builds one shared instance over the application context.
 * storeGetServicesResponse writes the JSON and the timestamp through two separate apply calls.
 * isAdBlocking goes through getService, which reloads and reparses the stored JSON on every call.
 */
package com.jalmelor.services.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalmelor.services.services.SetServicesRequest;
import com.jalmelor.services.services.pojo.GetServicesResponse;

import k5.AppContextHolder;

import logging.DebugLog;

public class PWFServicesPreferencesStorage implements ServicesPreferenceStorage
{
	private static final String PREF_SERVICES_STATE_KEY = "SERVICES_STATE_KEY";
	private static final String PREF_SERVICES_STATE_TIMESTAMP_KEY = "SERVICES_STATE_TIMESTAMP_KEY";

	/**
	 * Created lazily by getInstance. The public constructor can still make further instances, and
	 * those read and write the same preferences.
	 */
	private static ServicesPreferenceStorage INSTANCE;
	private final Context context;

	public static ServicesPreferenceStorage getInstance()
	{
		if (INSTANCE == null) {
			INSTANCE = new PWFServicesPreferencesStorage(AppContextHolder
					.get());
		}
		return INSTANCE;
	}

	public PWFServicesPreferencesStorage (Context context)
	{
		// Keeping the application context avoids holding on to a shorter-lived context such as an
		// activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void storeGetServicesResponse(GetServicesResponse response)
	{
		preferences().edit()
				.putString(PREF_SERVICES_STATE_KEY, new Gson().toJson(response))
				.apply();
		preferences().edit()
				.putLong(PREF_SERVICES_STATE_TIMESTAMP_KEY, System.currentTimeMillis())
				.apply();
	}

	@Override
	public GetServicesResponse loadGetServicesResponse()
	{
		final String s = preferences().getString(PREF_SERVICES_STATE_KEY, null);
		// Before anything is stored, s is null, and Gson returns null for null input, so callers
		// get null rather than an exception.
		return new Gson().fromJson(s, GetServicesResponse.class);
	}

	@Override
	public long loadServicesUpdateTimestamp() {
		// Returns 0 when nothing was stored, so any age measured against it looks very old.
		return preferences().getLong(PREF_SERVICES_STATE_TIMESTAMP_KEY, 0);
	}

	private GetServicesResponse.Service getService(String id) {
		// An empty id is rejected too, even though the message only mentions null.
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("Id must not be null.");
		}
		final GetServicesResponse response = loadGetServicesResponse();
		if (response == null) {
			throw new ServicesResponseNotFound();
		}
		return response.getService(id);
	}

	private SharedPreferences preferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public boolean isAdBlocking() {
		try {
			final GetServicesResponse.Service service = getService(SetServicesRequest.AD_BLOCKING_SERVICE_ID);
			// Both a stored response that lacks this id and no stored response at all give false.
			// Only the second case is logged.
			return service != null && service.getActive();
		} catch (ServicesResponseNotFound e) {
			DebugLog.warn(e, "ADB service not found");
			return false;
		}
	}
}
