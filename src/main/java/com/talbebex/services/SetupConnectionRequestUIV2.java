/*
 * Supplies the host and service settings for a setup connection request driven by the VPN
 * reconnect strategy. The host is the strategy's current server, so a server has to be prepared
 * before the request runs, as the listener's retry does. The service map carries only the data
 * compression flag.
 */
package com.talbebex.services;

import android.content.Context;

import b.d.j.o.c_2;

import com.talbebex.app.JalmeLorApplication;
import com.talbebex.services.pojo.InitResponse;
import com.jalmelor.pwf.hybrid.R;

import core.client.network.ServerListStore;
import core.client.session.ServerReconnectStrategy;
import core.common.android.base.data.local.prefs.CompressionPreferences;
import core.connection.service.state.VpnReconnectStrategy;

import java.util.HashMap;
import java.util.Map;

public class SetupConnectionRequestUIV2 extends SetupConnectionRequest {

    private VpnReconnectStrategy vpnReconnectStrategy;
    private boolean onNetworkReconnection;

    public SetupConnectionRequestUIV2(VpnReconnectStrategy vpnReconnectStrategy, c_2 spiceManager, boolean onNetworkReconnection) {
        super(spiceManager);
        this.vpnReconnectStrategy = vpnReconnectStrategy;
        this.onNetworkReconnection = onNetworkReconnection;
    }

    @Override
    public boolean obtainServerHostName() {
        // With no current server the host is null. During a network reconnection a null host is
        // accepted; otherwise the request fails with a message chosen by whether the network is
        // available.
        InitResponse.Server server = ((ServerReconnectStrategy) vpnReconnectStrategy).currentServer;
        hostName = server == null ? null : server.getHostname();
        if (!onNetworkReconnection && hostName == null) {
            if (ServerListStore.isNetworkAvailable(getApplicationContext()))
                errorMessage = getApplicationContext().getString(R.string.no_more_servers_error_text);
            else
                errorMessage = getApplicationContext().getString(R.string.unknown_server_or_invalid_response_error_text);
            return false;
        }
        return true;
    }

    @Override
    public Map<String, String> setupServices() {
        return createSetDataCompressStateRequestMap(CompressionPreferences.isDataCompressionEnabled());
    }

    @Override
    public Context getApplicationContext() {
        // Uses the application instance for string lookups and network checks.
        return JalmeLorApplication.instance;
    }

    private Map<String, String> createSetDataCompressStateRequestMap(boolean enabled) {
        Map<String, String> params = new HashMap<>();
        // Produces a single entry, "services[10]", set to "on" or "off".
        String dataCompressEnabled = enabled ? "on" : "off";
        params.put(SetServicesRequest.createServiceName(SetServicesRequest.COMPRESSION_SERVICE_ID), dataCompressEnabled);
        return params;
    }
}
