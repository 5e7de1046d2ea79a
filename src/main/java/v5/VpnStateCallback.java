package v5;

import com.jalmelor.services.utilities.NetworkUtilities;

import k5.ConnectionStateManager;

/**
 * What the init request found: the network's status and the VPN state at that moment.
 */
public class VpnStateCallback {
    private NetworkUtilities.SecurityType status;
    private ConnectionStateManager.State connectionState;

    public void setStatus(NetworkUtilities.SecurityType status) {
        this.status = status;
    }

    public void setConnectionState(ConnectionStateManager.State connectionState) {
        this.connectionState = connectionState;
    }
}
