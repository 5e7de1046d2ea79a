package lib.bridge.core.state;

import android.content.Context;
import android.content.Intent;

import lib.vpn.connection.ConnectionHandler;

/**
 * Process-wide state shared by the app and the VPN engine, set once by JalmeLorApplication.
 */
public final class Bridge {

    /**
     * True in a debug build: JalmeLorApplication copies it into every DebugFlags switch.
     */
    public static boolean debug;
    public static Context context;
    /**
     * The lib.vpn.connection.AppState of the process.
     */
    public static Object appState;
    public static ConnectionHandler connectionHandler;
    public static EventHandler eventHandler;
    public static StatusHandler statusHandler;
    /**
     * Opens the app's home screen, e.g. from the VPN notification.
     */
    public static Intent launchIntent;

    private Bridge() {
    }
}
