/*
 * Pairs an AndroidConfigResponse with an int that names which request failed. Its error codes
 * repeat those of SetupConnectionResponse but are separate constants.
 */
package com.jalmelor.services.services.pojo;

public class VPNConnectionData extends BaseResponse {

    public static final int PROFILE_REQUEST_ERROR = 1;
    public static final int CONFIG_REQUEST_ERROR = 2;

    private AndroidConfigResponse androidConfigResponse;
    /**
     * Defaults to 0, which matches neither error constant.
     */
    private int requestErrorType;

    public AndroidConfigResponse getAndroidConfigResponse() {
        return androidConfigResponse;
    }

    public int getRequestErrorType() {
        return requestErrorType;
    }

    public void setAndroidConfigResponse(AndroidConfigResponse androidConfigResponse) {
        this.androidConfigResponse = androidConfigResponse;
    }

    public void setRequestErrorType(int requestErrorType) {
        this.requestErrorType = requestErrorType;
    }
}
