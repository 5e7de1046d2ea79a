package com.jalmelor.services.services.pojo;

import java.util.Map;

/**
 * State of the account's services, keyed by service id ("10" compression, "100000" ad blocking,
 * "1000000" encryption, "10000000" video optimization). The client stores it with Gson.
 */
public class GetServicesResponse extends BaseResponse {
    private Map<String, Service> services;

    /**
     * Returns null for an id the reply does not list.
     */
    public Service getService(String id) {
        return services.get(id);
    }

    public static class Service {
        private boolean active;

        public boolean getActive() {
            return active;
        }
    }
}
