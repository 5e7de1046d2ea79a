/*
 * Maps RoboSpice outcomes onto two callbacks: a failure callback that takes a BaseResponse, and a
 * success callback used only for status "success". Exceptions become a synthetic response. A
 * cancel gives status "canceled" with no code; no network gives "fail" with code 9900; anything
 * else gives "fail" with 9901. Messages come from string resources. A delivered response with any
 * other status goes to the failure callback unchanged.
 */
package com.jalmelor.services.services;

import com.jalmelor.services.R;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import k5.AppContextHolder;

public abstract class DefaultRequestListener<RESULT extends BaseResponse> implements PendingRequestListener<RESULT>
{
	@Override
	public void onRequestNotFound() {};

	abstract public void onRequestFailure(BaseResponse result);

	@Override
	public void onRequestFailure(SpiceException exception)
	{
		BaseResponse errorResponse = new BaseResponse();
		if (exception instanceof RequestCancelledException)
		{
			errorResponse.setStatus("canceled");
			onRequestFailure(errorResponse);
			return;
		}
		errorResponse.setStatus("fail");
		if (exception instanceof NoNetworkException)
		{
			errorResponse.setCode("9900");
			errorResponse.setMessage(getString(R.string.InternetConnectivityError));
			onRequestFailure(errorResponse);
			return;
		}
		errorResponse.setCode("9901");
		errorResponse.setMessage(getString(R.string.network_connection_error));
		onRequestFailure(errorResponse);
	}
	@Override
	public void onRequestSuccess(RESULT response)
	{
		// The comparison is case-sensitive, unlike GetServicesRequest. A null status counts as
		// failure.
		if (!"success".equals(response.getStatus()))
		{
			onRequestFailure(response);
			return;
		}
		onRequestStatusSuccess(response);

	};
	abstract public void onRequestStatusSuccess(RESULT response);

	protected String getString(final int resId)
	{
		return AppContextHolder.get().getString(resId);
	}
}
