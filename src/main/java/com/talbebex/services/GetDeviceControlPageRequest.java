package com.talbebex.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import common.app.account.AccountSettings;
import common.app.ui.SpiceActivity;
import common.app.vpn.spice.RequestManager;
import common.app.vpn.spice.request.CachedRequest;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetDeviceControlPageResponse;

public abstract class GetDeviceControlPageRequest extends GetAccountManagementPageUrlRequest {

    private boolean isFromRegistrationActivity;
    private Activity activity;

    public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, Activity activity, ISpiceManagerProvider spiceManagerProvider) {
        super(spiceManagerProvider, MANAGE_DEVICES_URL_PARAMETER);
        this.isFromRegistrationActivity = isFromRegistrationActivity;
        this.activity = activity;

        RequestManager spiceManager = spiceManagerProvider.getSpiceManager();
        DefaultRequestListener<GetDeviceControlPageResponse> devicesRequestListener =
                new DefaultRequestListener<GetDeviceControlPageResponse>() {
                    @Override
                    public void onRequestStatusSuccess(GetDeviceControlPageResponse result) {
                        GetDeviceControlPageRequest.this.onRequestStatusSuccess(result);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        GetDeviceControlPageRequest.this.onRequestFailure(result);
                    }
                };
        spiceManager.execute(new CachedRequest<>(this, 0L), devicesRequestListener);
    }

    public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, SpiceActivity controlActivity) {
        this(isFromRegistrationActivity, controlActivity, controlActivity);
    }

    @Override
    public GetDeviceControlPageResponse loadDataFromNetwork () {
        String encryptedPassword = isFromRegistrationActivity ? null : AccountSettings.getEncryptedPassword();
        return getService().getDeviceControlPage(
                AccountSettings.getAppId(),
                AccountSettings.getEmail(),
                encryptedPassword,
                AccountSettings.getDeviceId()
        );
    }

    @Override
    public void onRequestStatusSuccess(GetDeviceControlPageResponse result) {
        Uri devicesPageUrl = Uri.parse(generatePageUrl(result));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, devicesPageUrl));
    }

    @Override
    public abstract void onRequestFailure(BaseResponse result);
}
