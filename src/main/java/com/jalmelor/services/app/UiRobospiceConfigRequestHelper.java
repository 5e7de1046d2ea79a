/*
 * Drives the VPN configuration request and reacts to its outcome. A SpiceManager bound to
 * PwfRetrofitSpiceService is started in attachContext and asked to stop in detachContext.
 * startConfigRequest passes that manager to the reconnect strategy from VpnManager, which executes
 * with it. On success, the returned glossary's host, credentials, port and profile go to the VPN
 * connection. On failure, the error is stored, the connection is dropped and HomeActivity is
 * opened to show the error.
 */
package com.jalmelor.services.app;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalmelor.jalmelor.HomeActivity;

import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.SetupConnectionResponse;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;

import k5.AppContextHolder;
import logging.DebugLog;
import vpn.ConfigRequestListener;
import vpn.ReconnectStrategy;
import vpn.VpnManager;

public class UiRobospiceConfigRequestHelper implements ConfigRequestListener<SetupConnectionResponse> {
    private static final String TAG = "UiRobospiceConfigRequestHelper";

    /**
     * Created once per helper and reused for every request; attachContext starts it and
     * stopConfigRequest cancels its queued requests.
     */
    private SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
    private String mErrorAdditionalInfo;
    private Object mConfigErrorResponse;

    /**
     * Fetched from VpnManager on every call instead of being cached, so each step uses whatever
     * strategy VpnManager currently returns.
     */
    private ReconnectStrategy getVpnReconnectStrategy(){
        return VpnManager.getReconnectStrategy();
    }

    @Override
    public void attachContext(Context context) {
        spiceManager.start(context);
    }

    @Override
    public void detachContext() {
        spiceManager.shouldStop();
    }

    public Object getConfigError() {
        return null;
    }

    public void setConfigError(Object configError) {
    }

    @Override
    public void failConfigRequest(Object error) {
        // The error must be a BaseResponse; any other object fails this cast with a
        // ClassCastException before anything is cancelled.
        final BaseResponse errorResponse = (BaseResponse) error;
        DebugLog.log( "Fail config request with error message: " + errorResponse.getMessage());
        // Cancels the reconnect strategy, records the response and its message, disconnects, then
        // has Home show the response in its error dialog.
        getVpnReconnectStrategy().cancel();
        setConfigErrorResponse(error);
        setErrorAdditionalInfo(errorResponse.getMessage());
        VpnManager.getVpnConnection().disconnect();
        Context context = AppContextHolder.get();
        // The context is not known to be an activity, so FLAG_ACTIVITY_NEW_TASK lets startActivity
        // work from an application context; the response travels as JSON under
        // ERROR_MESSAGE_JSON_KEY.
        context.startActivity(new Intent(context, HomeActivity.class).setAction(HomeActivity.SHOW_ERROR_ACTION)
                .putExtra(HomeActivity.ERROR_MESSAGE_JSON_KEY, new Gson().toJson(errorResponse))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public Object getConfigErrorResponse() {
        return mConfigErrorResponse;
    }

    public void setConfigErrorResponse(Object configErrorResponse) {
        this.mConfigErrorResponse = configErrorResponse;
    }

    public String getErrorAdditionalInfo() {
        return mErrorAdditionalInfo;
    }

    @Override
    public void setErrorAdditionalInfo(String errorAdditionalInfo) {
        this.mErrorAdditionalInfo = errorAdditionalInfo;
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void retryConfigRequest() {
        // Resets the strategy, then retries the connection only if a request is still pending;
        // with nothing pending, the reset is the only effect.
        getVpnReconnectStrategy().reset();
        if (getVpnReconnectStrategy().getPendingRequest() != null) {
            VpnManager.getVpnConnection().retry();
        }
    }


    @Override
    public void startConfigRequest() {
        // The strategy is prepared and reset before it executes, so every start begins from a
        // fresh state.
        getVpnReconnectStrategy().prepare();
        getVpnReconnectStrategy().reset();
        getVpnReconnectStrategy().execute(getSpiceManager());
    }

    @Override
    public void stopConfigRequest() {
        spiceManager.cancelAllRequests();
        getVpnReconnectStrategy().cancel();
    }

    @Override
    public void successConfigRequest(SetupConnectionResponse setupConnectionResponse) {
        String host = setupConnectionResponse.getSetupConnectionRawResponse().getGlossary().getHostname();
        String login = setupConnectionResponse.getSetupConnectionRawResponse().getGlossary().getUsername();
        String password = setupConnectionResponse.getSetupConnectionRawResponse().getGlossary().getPassword();

        // Encryption defaults to on: a null flag or any nonzero value gives true, and only 0 gives
        // false, so 1 gives true and 0 gives false.
        boolean encrypted = setupConnectionResponse.getSetupConnectionRawResponse().getEncrypted() == null ||
                setupConnectionResponse.getSetupConnectionRawResponse().getEncrypted() != 0;

        VpnManager.getVpnConnection().connect(host,login,password,encrypted,
                setupConnectionResponse.getSetupConnectionRawResponse().getGlossary().getPort(),
                setupConnectionResponse.getSetupConnectionRawResponse().getGlossary().getProfile());
    }

}
