/*
 * Specializes the setup-connection request for the UI flow: the server host comes from a reconnect
 * strategy, and the services map carries one compression entry. obtainServerHostName copies the
 * strategy's host into the inherited hostName. Outside network reconnection, it fails with an
 * error message when there is no host. setupServices reads the compression option on each call, so
 * the map reflects the setting at the time of the request.
 */
package com.jalmelor.services;

import android.content.Context;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.services.SetServicesRequest;
import com.jalmelor.services.services.SetupConnectionRequest;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.SpiceManager;

import f6.AutoConnectOptions;

import java.util.HashMap;
import java.util.Map;

import vpn.ReconnectStrategy;

public class SetupConnectionRequestUIV2 extends SetupConnectionRequest {
    private ReconnectStrategy vpnReconnectStrategy;
    /**
     * When true, a missing host is not treated as an error and obtainServerHostName still returns
     * true.
     */
    private boolean onNetworkReconnection;

    public SetupConnectionRequestUIV2(ReconnectStrategy vpnReconnectStrategy, SpiceManager spiceManager, boolean onNetworkReconnection) {
        super(spiceManager);
        this.vpnReconnectStrategy = vpnReconnectStrategy;
        this.onNetworkReconnection = onNetworkReconnection;
    }
    private Map<String, String> createSetDataCompressStateRequestMap(boolean on) {

        Map<String, String> map = new HashMap<>();
        String status = on ? "on" : "off";

        // service "10" is data compression
        map.put(SetServicesRequest.createServiceName(SetServicesRequest.COMPRESSION_SERVICE_ID), status);

        return map;
    }

    @Override
    public Context getApplicationContext() {
        return JalmeLorApplication.getAppContext();
    }

    @Override
    protected boolean obtainServerHostName() {
        String host = vpnReconnectStrategy.getServerHost();
        // Assigned even when null, so any earlier host value is overwritten.
        hostName = (host);

        if (!onNetworkReconnection && host == null){
                        // With automatic server selection the message says no servers are left;
                        // with a manual choice it reports an unknown server or an invalid
                        // response.
                        boolean selectedAuto = VPNServersStorageHelper.getAutoSelection(getApplicationContext());
                        if (selectedAuto)
                            errorMessage = getApplicationContext().getString(R.string.no_more_servers_error_text);
                        else
                            errorMessage = getApplicationContext().getString(R.string.unknown_server_or_invalid_response_error_text);
            return  false;
        }
        return  true;
    }

    @Override
    public Map<String, String> setupServices() {
        boolean dataCompressState =  AutoConnectOptions.isCompressionEnabled();
        return createSetDataCompressStateRequestMap(dataCompressState);
    }
}
