package com.talbebex.services;

import b.d.j.o.i.n.a_2;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetServicesResponse;

import core.client.session.SessionSettings;
import core.client.settings.ServicesSettings;
import core.client.settings.ServicesSettingsImpl;

import java.util.List;

/**
 * Sends the list of services. When prefs is given, it then reads the services back from the server
 * to refresh the shared cached response and prefs.
 */
public class SetServicesRequest extends a_2<BaseResponse, MobileService> {

    public static final String VIDEO_OPTIMIZATION_SERVICE_ID = "10000000";
    public static final String COMPRESSION_SERVICE_ID = "10";
    public static final String AD_BLOCKING_SERVICE_ID = "100000";
    public static final String ENCRYPTION_SERVICE_ID = "1000000";
    public static final String VIEDO_OPTIMIZATION_LEVEL_SETTING_ID = "0";

    private final ServicesSettings prefs;
    private final List<String> services;

    public SetServicesRequest(List<String> services, ServicesSettings prefs) {
        super(BaseResponse.class, MobileService.class);
        this.services = services;
        this.prefs = prefs;
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        return performSetServicesRequest(getService(), services);
    }

    /**
     * Example: createServiceName("10") gives "services[10]", the key used in service maps.
     */
    public static String createServiceName(String serviceId) {
        return "services[" + serviceId + "]";
    }

    private BaseResponse performSetServicesRequest(MobileService service, List<String> services) {
        BaseResponse baseResponse = service.setServices(SessionSettings.getApiKey(), SessionSettings.getUsername(), SessionSettings.getDeviceId(), services);

        // Any non-success status clears the shared cached services response, so it has to be
        // fetched again.
        if (!"success".equalsIgnoreCase(baseResponse.getStatus())) {
            GetServicesRequest.mGetServicesResponse = null;
            return baseResponse;
        }

        if (prefs != null) {
            GetServicesResponse getServicesResponse = service.getServices(SessionSettings.getApiKey(), SessionSettings.getUsername(), SessionSettings.getDeviceId());

            if ("success".equalsIgnoreCase(getServicesResponse.getStatus())) {
                GetServicesRequest.mGetServicesResponse = getServicesResponse;
                ((ServicesSettingsImpl) prefs).saveServices(getServicesResponse);
            }
            // With prefs, the get-services reply is returned even when it failed. In that case the
            // cache and prefs keep their previous values.
            return getServicesResponse;
        }

        return baseResponse;
    }
}
