/*
 * Handles the responses to the UI setup-connection request and reports them to the
 * ConfigRequestRegistry singleton. A success goes to successConfigRequest. A failure is dropped
 * when its status is canceled, and passed to failConfigRequest for a fixed set of codes or a
 * profile-request error. Any other failure is logged and retried by running the same request again
 * with this same listener.
 */
package com.jalmelor.services;

import com.jalmelor.services.app.UiRobospiceConfigRequestHelper;
import com.jalmelor.services.exception.BadResponseException;
import com.jalmelor.services.services.DefaultRequestListener;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.SetupConnectionResponse;
import com.jalmelor.services.utilities.ErrorReporter;

import k5.ConfigRequestRegistry;

public class SetupConnectionRequestListenerUIV2 extends DefaultRequestListener<SetupConnectionResponse> {

    private SetupConnectionRequestUIV2 setupConnectionRequestUIV2;

    public SetupConnectionRequestListenerUIV2(SetupConnectionRequestUIV2 setupConnectionRequestUIV2) {
        super();
        this.setupConnectionRequestUIV2 = setupConnectionRequestUIV2;
    }


    private boolean profileError(BaseResponse e){
        return  (e instanceof SetupConnectionResponse)
                && ( ((SetupConnectionResponse) e).getRequestErrorType() == SetupConnectionResponse.PROFILE_REQUEST_ERROR);
    }

    @Override
    public void onRequestFailure(BaseResponse e) {
        // A canceled request reports nothing to the registry, so neither a fail nor a retry
        // follows.
        if  ("canceled".equals(e.getStatus())){
            return;
        }else if ("9907".equals(e.getCode())
                || "9900".equals(e.getCode()) || "9901".equals(e.getCode())
                || profileError(e) || "0011".equals(e.getCode())){
            ConfigRequestRegistry.getInstance().failConfigRequest(e);
        }  else {
            ErrorReporter.logVpnError(new BadResponseException(e.toString()));
            onRetry();
        }
    }



    public void onRetry() {
        // The registry is told about the retry before the request goes out again. The registry
        // singleton must be a UiRobospiceConfigRequestHelper, because the cast below takes its
        // spice manager.
        ConfigRequestRegistry.getInstance().retryConfigRequest();

        ((UiRobospiceConfigRequestHelper) ConfigRequestRegistry.getInstance())
                .getSpiceManager().execute(setupConnectionRequestUIV2, this);
    }

    @Override
    public void onRequestStatusSuccess(SetupConnectionResponse result) {
        ConfigRequestRegistry.getInstance().successConfigRequest(result);
    }

}
