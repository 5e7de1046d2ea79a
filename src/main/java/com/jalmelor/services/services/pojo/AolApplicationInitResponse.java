package com.jalmelor.services.services.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The program ("ACC" or "LIF") and the app id to use for an email.
 */
public class AolApplicationInitResponse extends BaseResponse {
    private String program;
    @SerializedName("appid")
    private String appId;

    public String getAppId() {
        return appId;
    }

    public String getProgram() {
        return program;
    }
}
