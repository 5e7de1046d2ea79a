package hybrid;

import android.app.Activity;

import vpn.VpnConnector;

/**
 * Turns the VPN off for a screen.
 */
public class VpnHelper {

    public VpnHelper(Activity activity) {
    }

    public void stop() {
        VpnConnector.getInstance().stop();
    }
}
