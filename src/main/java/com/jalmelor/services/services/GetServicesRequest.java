/*
 * Fetches the services list. When the status is "success" in any letter case, it keeps the
 * response in the static field and persists it through the given storage, which also stamps the
 * time. The response is returned whatever its status.
 */
package com.jalmelor.services.services;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.prefs.ServicesPreferenceStorage;
import com.jalmelor.services.services.pojo.GetServicesResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetServicesRequest extends RetrofitSpiceRequest<GetServicesResponse, MobileService>
{
	private final ServicesPreferenceStorage prefs;
	/**
	 * Shared by all instances. It stays null until the first successful fetch.
	 */
	public static GetServicesResponse mGetServicesResponse = null;

	public GetServicesRequest(final ServicesPreferenceStorage prefs)
	{
		super(GetServicesResponse.class, MobileService.class);
		this.prefs = prefs;
	}

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. This fits in int arithmetic before widening.
	 */
	public static final long SERVICES_STATE_LIFETIME = 1000 * 60 * 60 * 24;

	@Override
	public GetServicesResponse loadDataFromNetwork()
	{
		GetServicesResponse response = getService().getServices(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getDeviceID());
		if ("success".equalsIgnoreCase(response.getStatus()))
		{
			mGetServicesResponse = response;
			prefs.storeGetServicesResponse(mGetServicesResponse);
		}
		return response;
	}

	/**
	 * Listener whose callbacks all do nothing, so every outcome is ignored.
	 */
	public static class PendingServicesRequestListener implements PendingRequestListener<GetServicesResponse>
	{

		@Override
		public void onRequestNotFound()
		{
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
		}

		@Override
		public void onRequestSuccess(final GetServicesResponse response)
		{
		}
	}
}
