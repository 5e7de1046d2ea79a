/*
 * Fetches a device-control page URL and token for the stored account and device, then hands the
 * reply to subclass hooks. The constructor itself submits the request to the provider's
 * SpiceManager, with a null cache key and zero cache duration. The listener it wraps forwards both
 * outcomes to the abstract onRequestStatusSuccess and onRequestFailure. Subclasses turn a
 * successful reply into a browser URL with generatePageUrl, whose suffix is the menu parameter
 * chosen at construction.
 */
package com.talbebex.services;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.dialog.ErrorDialogFragment;

import com.google.gson.Gson;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class GetAccountManagementPageUrlRequest extends RetrofitSpiceRequest<GetDeviceControlPageResponse, MobileService> {

    /**
     * The menu parameters start with & because generatePageUrl appends them after the token query.
     */
    public static final String MANAGE_DEVICES_URL_PARAMETER = "&menu_item=manage_devices";
    public static final String MANAGE_ACCOUNT_URL_PARAMETER = "&menu_item=manage_account";
    public static final String CHANGE_PASSWORD_URL_PARAMETER = "&menu_item=change_password";

    private final String urlParameter;

    public GetAccountManagementPageUrlRequest(ISpiceManagerProvider spiceManagerProvider, String urlParameter) {
        super(GetDeviceControlPageResponse.class, MobileService.class);
        this.urlParameter = urlParameter;

        // Adapts the listener's callbacks to this class's abstract hooks, so subclasses implement
        // them as plain methods.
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
        // Submitted from the main looper once the constructors have returned, so a subclass's own
        // fields are set when it runs.
        new Handler(Looper.getMainLooper()).post(() -> spiceManagerProvider.getSpiceManager()
                .execute(new CachedSpiceRequest<>(this, null, 0L), devicesRequestListener));
    }

    @Override
    public GetDeviceControlPageResponse loadDataFromNetwork () {
        String encryptedPassword = ClientProfile.getStoredEncryptedPassword();
        return getService().getDeviceControlPage(
                ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                encryptedPassword,
                ClientProfile.getDeviceID()
        );
    }

    @NonNull
    public String generatePageUrl(GetDeviceControlPageResponse result) {
        return result.getUrl() + "?token=" + result.getToken() + urlParameter;
    }

    /**
     * Shows an ErrorDialogFragment holding the failed response, serialized to JSON by Gson,
     * together with the string resource errorMessageId, under the tag "ErrorDialogFragment".
     */
    public void showDefaultErrorDialog(FragmentActivity activity, BaseResponse resp, int errorMessageId) {
        ErrorDialogFragment.createWithJsonAndMessage(
                new Gson().toJson(resp),
                activity.getString(errorMessageId)
        ).show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public abstract void onRequestFailure(BaseResponse result);

    public abstract void onRequestStatusSuccess(GetDeviceControlPageResponse result);
}
