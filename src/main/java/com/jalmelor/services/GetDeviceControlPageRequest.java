/*
 * Requests the manage-devices page and opens it with an ACTION_VIEW intent from the given activity
 * when the request succeeds. Failure handling is left to subclasses.
 */
package com.jalmelor.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;

import app.dialog.BaseActivity;

public abstract class GetDeviceControlPageRequest extends GetAccountManagementPageUrlRequest {

	/**
	 * A BaseActivity serves as both the activity that launches the intent and the spice-manager
	 * provider.
	 */
	public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, BaseActivity activity) {
		this(isFromRegistrationActivity, activity, activity);
	}

	private boolean isFromRegistrationActivity;
	private Activity activity;
	
	public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, Activity activity, ISpiceManagerProvider spiceManagerProvider) {
		super(spiceManagerProvider, MANAGE_DEVICES_URL_PARAMETER);

		// These fields are set after super() has posted the request. They are read in time because
		// the post runs only after the constructors have returned.
		this.isFromRegistrationActivity = isFromRegistrationActivity;
        this.activity = activity;
	}
	
	@Override
	public GetDeviceControlPageResponse loadDataFromNetwork() {
		// No password is sent when the request comes from the registration flow; otherwise the
		// stored encrypted password is sent.
		String password = !isFromRegistrationActivity ? ClientProfile.getStoredEncryptedPassword() : null;

		return getService().getDeviceControlPage(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
				password, ClientProfile.getDeviceID());
	}
	
	@Override
	public abstract void onRequestFailure(BaseResponse result);

	@Override
	public void onRequestStatusSuccess(GetDeviceControlPageResponse result) {
		// The intent is ACTION_VIEW on the generated page URL, so a component that handles that
		// URI opens it.
		Uri uri = Uri.parse(generatePageUrl(result));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
