/*
 * Holds a brand-parameter reply: status, code and message come from BaseResponse, and the brand
 * values sit in the nested Value, read through getValue().
 */
package com.jalmelor.services.services.pojo;

/**
 * Brand parameters (category "brand_params"). The client stores the whole reply as JSON.
 */
public class DictionaryNewResponse extends BaseResponse {
    /**
     * Stays null unless the reply fills it, so check it before calling the getters of Value.
     */
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String productName;
        private String accountManagementUrl;
        private String deviceManagementUrl;
        private String supportEmail;

        public String getAccountManagementUrl() {
            return accountManagementUrl;
        }

        public String getDeviceManagementUrl() {
            return deviceManagementUrl;
        }

        public String getProductName() {
            return productName;
        }

        public String getSupportEmail() {
            return supportEmail;
        }
    }
}
