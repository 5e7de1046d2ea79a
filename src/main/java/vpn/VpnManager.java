package vpn;

import k5.AppContextHolder;

/**
 * The VPN parts of the process: the reconnect strategy and the connection to the VPN engine.
 */
public final class VpnManager {
    private static ReconnectStrategy reconnectStrategy;
    private static VpnConnection vpnConnection;

    private VpnManager() {
    }

    public static synchronized ReconnectStrategy getReconnectStrategy() {
        if (reconnectStrategy == null) {
            reconnectStrategy = new ReconnectStrategy();
        }
        return reconnectStrategy;
    }

    public static synchronized VpnConnection getVpnConnection() {
        if (vpnConnection == null) {
            vpnConnection = new VpnConnection(AppContextHolder.get());
        }
        return vpnConnection;
    }
}
