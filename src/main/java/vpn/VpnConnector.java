package vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import k5.ConfigRequestRegistry;
import k5.ConnectionStateManager;

/**
 * Turns the VPN on: asks the system for the user's consent, then starts the config request whose
 * answer the VPN connection connects with.
 */
public final class VpnConnector {
    private static final VpnConnector INSTANCE = new VpnConnector();
    private boolean attached;

    private VpnConnector() {
    }

    public static VpnConnector getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the VPN consent; the activity gets requestCode back in onActivityResult. With the
     * consent already given, the VPN starts at once.
     */
    public void prepare(Activity activity, int requestCode) {
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            activity.startActivityForResult(consent, requestCode);
        } else {
            start(activity);
        }
    }

    public synchronized void start(Context context) {
        if (!attached) {
            ConfigRequestRegistry.getInstance().attachContext(context.getApplicationContext());
            attached = true;
        }
        VpnManager.getVpnConnection();
        ConnectionStateManager.setState(ConnectionStateManager.State.REQUEST_CONFIG);
        ConfigRequestRegistry.getInstance().startConfigRequest();
    }

    /**
     * Turns the VPN off: drops a config request under way and disconnects.
     */
    public synchronized void stop() {
        if (attached) {
            ConfigRequestRegistry.getInstance().stopConfigRequest();
        }
        VpnManager.getVpnConnection().disconnect();
    }
}
