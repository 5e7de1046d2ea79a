/*
 * Fetches the service list for the stored app, email and device. When the reply's status is
 * success, it keeps the reply both in a static field and in ServicesPreferenceStorage; either way
 * it returns the reply.
 */
package com.talbebex.services;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.prefs.ServicesPreferenceStorage;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.GetServicesResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetServicesRequest extends RetrofitSpiceRequest<GetServicesResponse, MobileService> {

    /**
     * 1000*60*60*24 = 86,400,000 ms, which still fits in int arithmetic before widening to long.
     */
    public static final long SERVICES_STATE_LIFETIME = 1000 * 60 * 60 * 24; // 1 day in milliseconds

    /**
     * Shared across all instances and replaced only by a successful fetch; a failed fetch leaves
     * the previous value in place.
     */
    public static GetServicesResponse mGetServicesResponse;

    private final ServicesPreferenceStorage prefs;

    public GetServicesRequest(ServicesPreferenceStorage prefs) {
        super(GetServicesResponse.class, MobileService.class);
        this.prefs = prefs;
    }

    @Override
    public GetServicesResponse loadDataFromNetwork() {
        GetServicesResponse getServices = getService().getServices(
                ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                ClientProfile.getDeviceID()
        );
        // The comparison ignores case, so "SUCCESS" also counts, and calling it on the literal
        // tolerates a null status.
        if ("success".equalsIgnoreCase(getServices.getStatus())) {
            mGetServicesResponse = getServices;
            prefs.storeGetServicesResponse(getServices);
        }
        return getServices;
    }

    public static class PendingServicesRequestListener implements PendingRequestListener<GetServicesResponse> {

        @Override
        public void onRequestSuccess(GetServicesResponse result) {

        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

    }
}
