package com.talbebex.services;

import b.d.j.o.e.c_2;
import b.d.j.o.g.b.b_2;
import b.d.j.o.i.l.a_2;
import common.base.app.context.ContextHolder;
import common.base.res.Strings;

import com.talbebex.services.pojo.BaseResponse;

/**
 * Turns every request outcome into a BaseResponse, so subclasses see a single failure path.
 */
public abstract class DefaultRequestListener<RESULT extends BaseResponse> implements a_2<RESULT> {

    @Override
    public void onRequestFailure(b_2 exp) {
        BaseResponse error = new BaseResponse();
        // c_2 gives status "canceled" with no code or message. b.d.j.o.e.b_2 gives code 9900, and
        // any other failure gives 9901.
        if (exp instanceof c_2){
            error.setStatus("canceled");
        }  else {
            error.setStatus("fail");
            if (exp instanceof b.d.j.o.e.b_2){
                error.setCode("9900");
                error.setMessage(getString(Strings.InternetConnectivityError));
            } else {
                error.setCode("9901");
                error.setMessage(getString(Strings.network_connection_error));
            }
        }
        onRequestFailure(error);
    }

    public String getString(int mgId){
        return ContextHolder.context.getString(mgId);
    }

    public abstract void onRequestFailure(BaseResponse error);

    @Override
    public void onRequestNotFound() {

    }

    public abstract void onRequestStatusSuccess(RESULT result);

    @Override
    public void onRequestSuccess(RESULT result) {
        // Any other status, null included, goes to onRequestFailure with the response itself.
        if ("success".equals(result.getStatus())){
            onRequestStatusSuccess(result);
        } else {
            onRequestFailure(result);
        }
    }

}
