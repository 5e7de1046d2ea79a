package autoconnect;

import android.content.Context;
import android.net.VpnService;

import com.jalmelor.services.utilities.NetworkUtilities;

import f6.AutoConnectOptions;

import k5.ConnectionStateManager;

import v5.ConnectionPolicy;

import vpn.VpnConnector;

/**
 * Turns the VPN on by itself when the current network is one the user wants protected, the VPN is
 * off and the user's VPN consent was given before.
 */
public class AutoConnectStarter {

    public void start(Context context) {
        if (ConnectionStateManager.getState() != ConnectionStateManager.State.DISABLED
                || VpnService.prepare(context) != null) {
            return;
        }
        ConnectionPolicy.NetworkSettings settings = AutoConnectOptions.getConnectionPolicy().getNetworkSettings();
        NetworkUtilities.SecurityType type = NetworkUtilities.getNetworkSecurityType(context).securityType;
        if ((type == NetworkUtilities.SecurityType.IS_MOBILE_CONNECTION && settings.isMobileEnabled())
                || (type == NetworkUtilities.SecurityType.IS_SECURED_WIFI && settings.isSecuredWifiEnabled())
                || (type == NetworkUtilities.SecurityType.IS_UNSECURED_WIFI && settings.isUnsecuredWifiEnabled())) {
            VpnConnector.getInstance().start(context);
        }
    }
}
