/*
 * Handles the outcome of a setup connection request for the VPN service. A success turns the
 * server's connection details into an IKEv2 EAP profile for the state service. A failure is either
 * retried on another server or, for the listed codes and profile errors, passed to the connection
 * controller and state service as a failed config request. A retry sends the same request back
 * through the controller's spiceManager with this listener, so each further failure passes through
 * here again.
 */
package com.talbebex.services;

import b.d.j.o.c_2;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.InitResponse;
import com.talbebex.services.pojo.SetupConnectionResponse;
import com.talbebex.utilities.ErrorReporter;

import core.client.errors.ServerErrorException;
import core.client.session.ServerReconnectStrategy;
import core.client.session.VpnConnectionController;
import core.connection.service.state.ConnectionHolder;
import core.connection.service.state.VpnComponents;
import core.connection.service.state.VpnStateConnectionHolder;

import java.util.Objects;

import logging.output.Logger;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

public class SetupConnectionRequestListenerUIV2 extends DefaultRequestListener<SetupConnectionResponse> {

    private SetupConnectionRequestUIV2 setupConnectionRequestUIV2;

    public SetupConnectionRequestListenerUIV2(SetupConnectionRequestUIV2 setupConnectionRequestUIV2) {
        this.setupConnectionRequestUIV2 = setupConnectionRequestUIV2;
    }

    @Override
    public void onRequestFailure(BaseResponse response) {
        // Canceled requests are dropped silently. Codes 9907, 9900, 9901 and 0011 and responses
        // flagged by profileError are final; any other failure is reported as a server error and
        // retried.
        if ("canceled".equals(response.getStatus())) {
            return;
        } else if (!"9907".equals(response.getCode())
                && !"9900".equals(response.getCode())
                && !"9901".equals(response.getCode())
                && !profileError(response) && !"0011".equals(response.getCode())) {
            setupConnectionRequestUIV2.getApplicationContext();
            ErrorReporter.enqueueReport(new ServerErrorException(response.toString()));
            onRetry();
            return;
        }
        // For a final failure, the reconnect strategy is reset, the response is kept on the
        // controller and the state service is told the config request failed.
        VpnConnectionController prepareVpnConnectionController = (VpnConnectionController) VpnComponents.connectionController;
        Logger.log("Fail config request with error message: " + response.getMessage());
        ((ServerReconnectStrategy) VpnComponents.reconnectStrategy).reset();
        prepareVpnConnectionController.failedResponse = response;
        ConnectionHolder connectionHolder = VpnComponents.connectionHolder;
        ((VpnStateConnectionHolder) connectionHolder).vpnStateService.failConfigRequest();
    }

    @Override
    public void onRequestStatusSuccess(SetupConnectionResponse result) {
        // All connection details come from the glossary of the raw setup response.
        String hostname = result.getSetupConnectionRawResponse().getGlossary().getHostname();
        String username = result.getSetupConnectionRawResponse().getGlossary().getUsername();
        String password = result.getSetupConnectionRawResponse().getGlossary().getPassword();
        String profileName = result.getSetupConnectionRawResponse().getGlossary().getProfile();
        int port = result.getSetupConnectionRawResponse().getGlossary().getPort();
        if (result.getSetupConnectionRawResponse().getEncrypted() != null) {
            result.getSetupConnectionRawResponse().getEncrypted().intValue();
        }
        ConnectionHolder connectionHolder = VpnComponents.connectionHolder;
        // The profile name is fixed, while the gateway, credentials, port and server profile come
        // from the response.
        VpnProfile vpnProfile = new VpnProfile();
        vpnProfile.setName("ExampleVPN");
        vpnProfile.setGateway(hostname);
        vpnProfile.setUsername(username);
        vpnProfile.setPassword(password);
        vpnProfile.setVpnType(VpnType.IKEV2_EAP);
        vpnProfile.setPort(port);
        vpnProfile.setProfile(profileName);
        ((VpnStateConnectionHolder) connectionHolder).vpnStateService.setNextProfile(vpnProfile);
    }

    /**
     * Moves the reconnect strategy to a server first. The state switches to REQUEST_CONFIG only
     * when that server has a hostname, but the request is sent again either way.
     */
    public void onRetry() {
        ((ServerReconnectStrategy) VpnComponents.reconnectStrategy).prepareServer();
        InitResponse.Server server = ((ServerReconnectStrategy) VpnComponents.reconnectStrategy).currentServer;
        if ((server == null ? null : server.getHostname()) != null) {
            ConnectionHolder connectionHolder = VpnComponents.connectionHolder;
            ((VpnStateConnectionHolder) connectionHolder).vpnStateService.setState(VpnStateService.State.REQUEST_CONFIG);
        }
        c_2 spiceManager = ((VpnConnectionController) VpnComponents.connectionController).spiceManager;
        SetupConnectionRequestUIV2 setupConnectionRequestUIV2 = this.setupConnectionRequestUIV2;
        // Throws at once if the controller has no spiceManager.
        Objects.requireNonNull(spiceManager);
        spiceManager.b(new b.d.j.o.i.a_2(setupConnectionRequestUIV2, 0), this);
    }

    private boolean profileError(BaseResponse response) {
        // Only a SetupConnectionResponse carries a request error type, so any other response type
        // is never a profile error.
        return response instanceof SetupConnectionResponse && ((SetupConnectionResponse) response).getRequestErrorType() == 1;
    }
}
