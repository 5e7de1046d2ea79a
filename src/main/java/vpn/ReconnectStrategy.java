package vpn;

import com.jalmelor.services.SetupConnectionRequestListenerUIV2;
import com.jalmelor.services.SetupConnectionRequestUIV2;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import k5.AppContextHolder;

import lib.bridge.core.state.Bridge;
import lib.vpn.connection.AppState;

/**
 * Chooses the server that the config request asks for and runs that request. The servers come
 * from VPNServersStorageHelper in their order (the chosen location's, or the nearest first); each
 * retry moves on to the next one not tried, and when none is left there is no host.
 */
public class ReconnectStrategy {
    private final List<String> tried = new ArrayList<>();
    private String serverHost;
    private SetupConnectionRequestUIV2 pendingRequest;
    private boolean cancelled;

    /**
     * Starts over with the first server.
     */
    public synchronized void prepare() {
        tried.clear();
        next();
    }

    /**
     * Moves on to the next server not tried yet.
     */
    public synchronized void next() {
        serverHost = null;
        for (String host : VPNServersStorageHelper.getServerHostsToTry(AppContextHolder.get(),
                ((AppState) Bridge.appState).excludedServers)) {
            if (!tried.contains(host)) {
                serverHost = host;
                tried.add(host);
                return;
            }
        }
    }

    public synchronized String getServerHost() {
        return serverHost;
    }

    /**
     * Allows requests again after cancel().
     */
    public synchronized void reset() {
        cancelled = false;
    }

    public synchronized void cancel() {
        cancelled = true;
        pendingRequest = null;
    }

    public synchronized SetupConnectionRequestUIV2 getPendingRequest() {
        return pendingRequest;
    }

    public synchronized void execute(SpiceManager spiceManager) {
        if (cancelled) {
            return;
        }
        pendingRequest = new SetupConnectionRequestUIV2(this, spiceManager, false);
        spiceManager.execute(pendingRequest, new SetupConnectionRequestListenerUIV2(pendingRequest));
    }
}
