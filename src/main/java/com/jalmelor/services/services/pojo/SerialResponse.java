package com.jalmelor.services.services.pojo;

/**
 * The serial of this device on the account, sent with usage and update requests.
 */
public class SerialResponse extends BaseResponse {
    private String serial;

    public String getSerial() {
        return serial;
    }
}
