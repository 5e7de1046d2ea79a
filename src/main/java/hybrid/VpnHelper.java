package hybrid;

import android.app.Activity;

import k5.ConfigRequestRegistry;

import vpn.VpnManager;

/**
 * Turns the VPN off for a screen.
 */
public class VpnHelper {

    public VpnHelper(Activity activity) {
    }

    /**
     * Drops a config request under way and disconnects.
     */
    public void stop() {
        ConfigRequestRegistry.getInstance().stopConfigRequest();
        VpnManager.getVpnConnection().disconnect();
    }
}
