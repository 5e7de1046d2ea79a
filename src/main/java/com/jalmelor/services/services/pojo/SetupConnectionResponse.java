/*
 * Wraps a parsed SetupConnectionRawResponse together with an int that records which request
 * failed, coded by the two constants here. toString prints both, turning the code into a name
 * where it can.
 */
package com.jalmelor.services.services.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SetupConnectionResponse extends BaseResponse {

    public static final int PROFILE_REQUEST_ERROR = 1;
    public static final int CONFIG_REQUEST_ERROR = 2;

    /**
     * Stays 0 until set, which matches neither constant, so typeToText prints it as "0".
     */
    private int requestErrorType;
    private SetupConnectionRawResponse setupConnectionRawResponse;

    public int getRequestErrorType() {
        return requestErrorType;
    }

    public SetupConnectionRawResponse getSetupConnectionRawResponse() {
        return setupConnectionRawResponse;
    }

    public void setRequestErrorType(int requestErrorType) {
        this.requestErrorType = requestErrorType;
    }

    public void setSetupConnectionRawResponse(SetupConnectionRawResponse setupConnectionRawResponse) {
        this.setupConnectionRawResponse = setupConnectionRawResponse;
    }

    @Override
    public String toString() {
        return "SetupConnectionResponse{" +
                "requestErrorType=" + typeToText(requestErrorType) +
                ", setupConnectionRawResponse=" + setupConnectionRawResponse +
                '}';
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ErrorType {
    }

    /**
     * Maps each known constant to its name and any other value to its decimal text; for example, 2
     * gives CONFIG_REQUEST_ERROR and 7 gives "7".
     */
    private static String typeToText(int requestErrorType) {
        switch (requestErrorType) {
            case PROFILE_REQUEST_ERROR:
                return "PROFILE_REQUEST_ERROR";

            case CONFIG_REQUEST_ERROR:
                return "CONFIG_REQUEST_ERROR";

            default:
                return String.valueOf(requestErrorType);
        }
    }
}
