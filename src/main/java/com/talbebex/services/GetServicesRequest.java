package com.talbebex.services;

import common.app.account.AccountSettings;
import common.app.prefs.AppPreferences;
import common.app.prefs.DefaultAppPreferences;
import common.app.vpn.spice.exception.request.RequestException;
import common.app.vpn.spice.request.listener.RequestListener;
import common.app.vpn.spice.request.retrofit.RetrofitRequest;

import com.talbebex.services.pojo.GetServicesResponse;

public class GetServicesRequest extends RetrofitRequest<GetServicesResponse, MobileService> {

    public static final long SERVICES_STATE_LIFETIME = 1000 * 60 * 60 * 24; // 1 day in milliseconds

    public static GetServicesResponse mGetServicesResponse;

    private final AppPreferences prefs;

    public GetServicesRequest(AppPreferences prefs) {
        super(GetServicesResponse.class, MobileService.class);
        this.prefs = prefs;
    }

    @Override
    public GetServicesResponse loadDataFromNetwork() {
        GetServicesResponse getServices = getService().getServices(
                AccountSettings.getAppId(),
                AccountSettings.getEmail(),
                AccountSettings.getDeviceId()
        );
        if ("success".equalsIgnoreCase(getServices.getStatus())) {
            mGetServicesResponse = getServices;
            ((DefaultAppPreferences) prefs).saveServices(getServices);
        }
        return getServices;
    }

    public static class PendingServicesRequestListener implements RequestListener<GetServicesResponse> {

        @Override
        public void onRequestSuccess(GetServicesResponse result) {

        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(RequestException spiceException) {

        }

    }
}
