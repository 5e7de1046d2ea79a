/*
 * Opens the manage-devices page in an external viewer. It fixes the menu parameter to manage
 * devices and drops the stored password when called from registration. On success it launches an
 * ACTION_VIEW intent on the generated URL, and it leaves failure handling to subclasses.
 */
package com.talbebex.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.dialog.BaseActivity;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;

public abstract class GetDeviceControlPageRequest extends GetAccountManagementPageUrlRequest {

    private boolean isFromRegistrationActivity;
    private Activity activity;

    public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, Activity activity, ISpiceManagerProvider spiceManagerProvider) {
        super(spiceManagerProvider, MANAGE_DEVICES_URL_PARAMETER);
        this.isFromRegistrationActivity = isFromRegistrationActivity;
        this.activity = activity;
    }

    /**
     * Uses the BaseActivity both as the activity to start from and as the spice-manager provider,
     * which requires BaseActivity to implement ISpiceManagerProvider.
     */
    public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, BaseActivity controlActivity) {
        this(isFromRegistrationActivity, controlActivity, controlActivity);
    }

    @Override
    public GetDeviceControlPageResponse loadDataFromNetwork () {
        // A null password makes Retrofit leave encrypted_password out of the query entirely.
        String encryptedPassword = isFromRegistrationActivity ? null : ClientProfile.getStoredEncryptedPassword();
        return getService().getDeviceControlPage(
                ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                encryptedPassword,
                ClientProfile.getDeviceID()
        );
    }

    @Override
    public void onRequestStatusSuccess(GetDeviceControlPageResponse result) {
        // Parses the joined URL string into a Uri so the view intent can be resolved against it.
        Uri devicesPageUrl = Uri.parse(generatePageUrl(result));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, devicesPageUrl));
    }

    @Override
    public abstract void onRequestFailure(BaseResponse result);
}
