package m5;

import com.jalmelor.services.utilities.NetworkUtilities;

import k5.AppContextHolder;

/**
 * The network the VPN connection runs over.
 */
public final class ConnectionController {

    private ConnectionController() {
    }

    /**
     * How secure the current network is, as the home status shows it.
     */
    public static NetworkUtilities.SecurityType getStatus() {
        return NetworkUtilities.getNetworkSecurityType(AppContextHolder.get()).securityType;
    }
}
