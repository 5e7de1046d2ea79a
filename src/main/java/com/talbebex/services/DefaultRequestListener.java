/*
 * Turns Robospice callbacks into two abstract ones for subclasses. Results whose status is
 * "success" go to onRequestStatusSuccess. Other results, and request exceptions converted into a
 * BaseResponse, go to onRequestFailure(BaseResponse). A request that isn't found pending is
 * ignored.
 */
package com.talbebex.services;

import com.jalmelor.services.R;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import k5.AppContextHolder;

public abstract class DefaultRequestListener<RESULT extends BaseResponse> implements PendingRequestListener<RESULT> {

    @Override
    public void onRequestFailure(SpiceException exp) {
        BaseResponse error = new BaseResponse();
        // RequestCancelledException gives status "canceled" with no code or message.
        // NoNetworkException gives code 9900, and any other failure gives 9901.
        if (exp instanceof RequestCancelledException){
            error.setStatus("canceled");
        }  else {
            error.setStatus("fail");
            if (exp instanceof NoNetworkException){
                error.setCode("9900");
                error.setMessage(getString(R.string.InternetConnectivityError));
            } else {
                error.setCode("9901");
                error.setMessage(getString(R.string.network_connection_error));
            }
        }
        // Resolves to the abstract BaseResponse overload, not back to this method.
        onRequestFailure(error);
    }

    public String getString(int mgId){
        // Needs AppContextHolder to be set before a failure is reported.
        return AppContextHolder.get().getString(mgId);
    }

    public abstract void onRequestFailure(BaseResponse error);

    @Override
    public void onRequestNotFound() {

    }

    public abstract void onRequestStatusSuccess(RESULT result);

    @Override
    public void onRequestSuccess(RESULT result) {
        if ("success".equals(result.getStatus())){
            onRequestStatusSuccess(result);
        } else {
            // A non-success status from the server reaches the same failure callback as a network
            // error, carrying the result's own status, code and message.
            onRequestFailure(result);
        }
    }

}
