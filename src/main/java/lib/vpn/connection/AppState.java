package lib.vpn.connection;

import com.jalmelor.core.bean.InitBean;

import java.util.Collection;
import java.util.HashSet;

/**
 * VPN state of the process, kept in Bridge.appState: the server in use and the servers that
 * failed to give connectivity and are passed over.
 */
public class AppState {
    public final Collection<String> excludedServers = new HashSet<>();
    public InitBean.Server currentServer;
}
