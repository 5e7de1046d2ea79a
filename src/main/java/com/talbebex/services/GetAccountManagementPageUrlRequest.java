package com.talbebex.services;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import common.app.account.AccountSettings;
import common.app.ui.ErrorDialogFragment;
import common.app.vpn.spice.RequestManager;
import common.app.vpn.spice.request.CachedRequest;
import common.app.vpn.spice.request.retrofit.RetrofitRequest;

import com.google.gson.Gson;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetDeviceControlPageResponse;

public abstract class GetAccountManagementPageUrlRequest extends RetrofitRequest<GetDeviceControlPageResponse, MobileService> {

    public static final String MANAGE_DEVICES_URL_PARAMETER = "&menu_item=manage_devices";
    public static final String MANAGE_ACCOUNT_URL_PARAMETER = "&menu_item=manage_account";
    public static final String CHANGE_PASSWORD_URL_PARAMETER = "&menu_item=change_password";

    private final String urlParameter;

    public GetAccountManagementPageUrlRequest(ISpiceManagerProvider spiceManagerProvider, String urlParameter) {
        super(GetDeviceControlPageResponse.class, MobileService.class);
        this.urlParameter = urlParameter;

        RequestManager spiceManager = spiceManagerProvider.getSpiceManager();
        DefaultRequestListener<GetDeviceControlPageResponse> devicesRequestListener =
                new DefaultRequestListener<GetDeviceControlPageResponse>() {
                    @Override
                    public void onRequestStatusSuccess(GetDeviceControlPageResponse result) {
                        GetAccountManagementPageUrlRequest.this.onRequestStatusSuccess(result);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        GetAccountManagementPageUrlRequest.this.onRequestFailure(result);
                    }
                };
        spiceManager.execute(new CachedRequest<>(this, 0L), devicesRequestListener);
    }

    @Override
    public GetDeviceControlPageResponse loadDataFromNetwork () {
        String encryptedPassword = AccountSettings.getEncryptedPassword();
        return getService().getDeviceControlPage(
                AccountSettings.getAppId(),
                AccountSettings.getEmail(),
                encryptedPassword,
                AccountSettings.getDeviceId()
        );
    }

    @NonNull
    public String generatePageUrl(GetDeviceControlPageResponse result) {
        return result.getUrl() + "?token=" + result.getToken() + urlParameter;
    }

    public void showDefaultErrorDialog(FragmentActivity activity, BaseResponse resp, int errorMessageId) {
        ErrorDialogFragment.newInstance(
                new Gson().toJson(resp),
                activity.getString(errorMessageId)
        ).show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public abstract void onRequestFailure(BaseResponse result);

    public abstract void onRequestStatusSuccess(GetDeviceControlPageResponse result);
}
