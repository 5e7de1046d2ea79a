/*
 * Sends the chosen service settings for this app, user and device, and on success refreshes the
 * services state. The static GetServicesRequest.mGetServicesResponse acts as a shared cache. A
 * failed set clears it, while a successful follow-up get replaces it and is also persisted through
 * the preferences storage given to the constructor.
 */
package com.jalmelor.services.services;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.prefs.ServicesPreferenceStorage;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetServicesResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class SetServicesRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    /**
     * Service IDs that createServiceName wraps into request keys.
     */
    public static final String VIDEO_OPTIMIZATION_SERVICE_ID = "10000000";
    public static final String COMPRESSION_SERVICE_ID = "10";
    public static final String AD_BLOCKING_SERVICE_ID = "100000";
    public static final String ENCRYPTION_SERVICE_ID = "1000000";
    public static final String VIDEO_OPTIMIZATION_LEVEL_SETTING_ID = "0";

    private final ServicesPreferenceStorage prefs;
    private final List<String> services;

    public SetServicesRequest(List<String> services, ServicesPreferenceStorage prefs) {
        super(BaseResponse.class, MobileService.class);
        this.services = services;
        this.prefs = prefs;
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        return performSetServicesRequest(getService(), services);
    }

    public static String createServiceName(String serviceId) {
        // Builds a bracketed key such as "services[10]" for the compression service.
        return "services[" + serviceId + "]";
    }

    private BaseResponse performSetServicesRequest(MobileService service, List<String> services) {
        BaseResponse baseResponse = service.setServices(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getDeviceID(), services);

        if (!"success".equalsIgnoreCase(baseResponse.getStatus())) {
            GetServicesRequest.mGetServicesResponse = null;
            return baseResponse;
        }

        // With null prefs the refresh is skipped and the set response is returned, leaving the
        // shared cache as it was.
        if (prefs != null) {
            GetServicesResponse getServicesResponse = service.getServices(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getDeviceID());

            if ("success".equalsIgnoreCase(getServicesResponse.getStatus())) {
                GetServicesRequest.mGetServicesResponse = getServicesResponse;
                prefs.storeGetServicesResponse(getServicesResponse);
            }
            // The get response is returned even when its status is not success; in that case
            // neither the cache nor prefs change.
            return getServicesResponse;
        }

        return baseResponse;
    }
}
