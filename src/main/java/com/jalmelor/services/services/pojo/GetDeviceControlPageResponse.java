package com.jalmelor.services.services.pojo;

/**
 * The device control page: the client opens url?token=token.
 */
public class GetDeviceControlPageResponse extends BaseResponse {
    private String url;
    private String token;

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
