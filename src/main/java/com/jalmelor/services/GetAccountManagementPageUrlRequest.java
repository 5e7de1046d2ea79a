/*
 * An abstract RoboSpice request that fetches the URL and token of an account-management page.
 * Creating an instance schedules its own execution through the given spice manager. The listener
 * forwards the outcome to the two abstract callbacks, and generatePageUrl joins the response's URL
 * and token with the page parameter that was passed in. Callers do not execute it themselves.
 */
package com.jalmelor.services;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.DefaultRequestListener;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import app.dialog.ErrorDialogFragment;

public abstract class GetAccountManagementPageUrlRequest extends RetrofitSpiceRequest<GetDeviceControlPageResponse, MobileService> {

	/**
	 * Each constant starts with "&" because generatePageUrl appends it after a "?token=" query
	 * part.
	 */
	public static final String CHANGE_PASSWORD_URL_PARAMETER = "&menu_item=change_password";
	public static final String MANAGE_DEVICES_URL_PARAMETER  = "&menu_item=manage_devices";
	public static final String MANAGE_ACCOUNT_URL_PARAMETER  = "&menu_item=manage_account";

	private final String urlParameter;
	
	public GetAccountManagementPageUrlRequest(ISpiceManagerProvider spiceManagerProvider, String urlParameter) {
		super(GetDeviceControlPageResponse.class, MobileService.class);
		
		this.urlParameter = urlParameter;
        
        // Constructing the request also submits it, from the main looper once the constructors
        // have returned, so a subclass's own fields are set when it runs.
        new Handler(Looper.getMainLooper()).post(() -> spiceManagerProvider.getSpiceManager().execute(this, new DefaultRequestListener<GetDeviceControlPageResponse>() {

            @Override
			public void onRequestFailure(BaseResponse result) {
				GetAccountManagementPageUrlRequest.this.onRequestFailure(result);
			}

			@Override
			public void onRequestStatusSuccess(GetDeviceControlPageResponse result) {
				GetAccountManagementPageUrlRequest.this.onRequestStatusSuccess(result);
			}
        }));
        
	}
	
	/**
	 * Example: a URL "U", a token "T" and MANAGE_DEVICES_URL_PARAMETER give
	 * "U?token=T&menu_item=manage_devices".
	 */
	protected String generatePageUrl(GetDeviceControlPageResponse result) {
		return result.getUrl() + "?token=" + result.getToken() + urlParameter;
	}

    /**
     * A helper for subclasses: shows the response as JSON together with the given message, on the
     * activity's support fragment manager.
     */
    protected void showDefaultErrorDialog(FragmentActivity activity, BaseResponse result, int errorMessageStringResourceId) {
		ErrorDialogFragment newFragment = ErrorDialogFragment.createWithJsonAndMessage(new Gson().toJson(result),
                activity.getString(errorMessageStringResourceId));

		newFragment.show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
	}
	
	@Override
	public GetDeviceControlPageResponse loadDataFromNetwork() {
		String password = ClientProfile.getStoredEncryptedPassword();


		return getService().getDeviceControlPage(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
				password, ClientProfile.getDeviceID());
	}
	
	public abstract void onRequestFailure(BaseResponse result);
	public abstract void onRequestStatusSuccess(GetDeviceControlPageResponse result);
}
