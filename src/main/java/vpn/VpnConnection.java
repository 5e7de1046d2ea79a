package vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalmelor.services.utilities.VPNServersStorageHelper;

import k5.ConnectionStateManager;

import lib.bridge.core.state.Bridge;
import lib.vpn.connection.AppState;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

/**
 * The app's side of the VPN engine: binds its VpnStateService, hands it the IKEv2-EAP profile
 * built from the server's answer, and mirrors the engine's state into ConnectionStateManager.
 */
public class VpnConnection implements ServiceConnection, VpnStateService.VpnStateListener {
    private final Context context;
    private VpnStateService vpnStateService;
    private VpnProfile pendingProfile;

    VpnConnection(Context context) {
        this.context = context;
        context.bindService(new Intent(context, VpnStateService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        vpnStateService = ((VpnStateService.LocalBinder) binder).getService();
        vpnStateService.registerListener(this);
        if (pendingProfile != null) {
            vpnStateService.setNextProfile(pendingProfile);
            pendingProfile = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        vpnStateService = null;
    }

    /**
     * Connects to the host with the credentials the server gave. The engine stand-in builds no
     * tunnel, so whether the server asks for encryption changes nothing here.
     */
    public void connect(String host, String username, String password, boolean encrypted, int port, String profileName) {
        ((AppState) Bridge.appState).currentServer = VPNServersStorageHelper.storeCurrentServer(context, host);
        VpnProfile vpnProfile = new VpnProfile();
        vpnProfile.setName("ExampleVPN");
        vpnProfile.setGateway(host);
        vpnProfile.setUsername(username);
        vpnProfile.setPassword(password);
        vpnProfile.setVpnType(VpnType.IKEV2_EAP);
        vpnProfile.setPort(port);
        vpnProfile.setProfile(profileName);
        if (vpnStateService == null) {
            pendingProfile = vpnProfile;
        } else {
            vpnStateService.setNextProfile(vpnProfile);
        }
    }

    public void disconnect() {
        pendingProfile = null;
        if (vpnStateService != null && vpnStateService.getState() != VpnStateService.State.DISABLED) {
            vpnStateService.disconnect();
        } else {
            stateChanged(ConnectionStateManager.State.DISABLED);
        }
    }

    /**
     * Asks for the next server; the config request is then sent again for it.
     */
    public void retry() {
        ReconnectStrategy strategy = VpnManager.getReconnectStrategy();
        strategy.next();
        if (strategy.getServerHost() != null) {
            ConnectionStateManager.setState(ConnectionStateManager.State.REQUEST_CONFIG);
        }
    }

    @Override
    public void stateChanged() {
        stateChanged(ConnectionStateManager.State.valueOf(vpnStateService.getState().name()));
    }

    private void stateChanged(ConnectionStateManager.State state) {
        if (state == ConnectionStateManager.State.DISABLED) {
            VPNServersStorageHelper.setIsReallyConnected(context, false);
        }
        ConnectionStateManager.setState(state);
    }
}
