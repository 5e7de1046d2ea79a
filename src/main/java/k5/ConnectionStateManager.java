package k5;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the VPN connection as the screens see it. Each change is told to the listeners on
 * the main thread and sent as the local broadcast ACTION_STATE_CHANGED.
 */
public final class ConnectionStateManager {

    public static final String ACTION_STATE_CHANGED = "com.jalmelor.vpn.ACTION_STATE_CHANGED";
    /**
     * Asks the VPN connection to check itself, e.g. after the account's password changed.
     */
    public static final String ACTION_CHECK_CONNECTION = "com.jalmelor.vpn.ACTION_CHECK_CONNECTION";

    public enum State {
        /** Off. */
        DISABLED,
        /** Asking the server for a connection (setup_connection). */
        REQUEST_CONFIG,
        /** The engine is connecting with the server's answer. */
        CONNECTING,
        CONNECTED,
        /** Connecting again after a lost connection. */
        RESTARTING,
        DISCONNECTING
    }

    public interface ConnectionStateListener {
        void onVpnStateChanged();
    }

    /**
     * When the current connection came up (System.currentTimeMillis()), for the footer timer.
     */
    public static long connectedSince;

    private static volatile State state = State.DISABLED;
    private static final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<>();

    private ConnectionStateManager() {
    }

    public static State getState() {
        return state;
    }

    public static boolean isConnected() {
        return state == State.CONNECTED;
    }

    public static void addListener(ConnectionStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConnectionStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Moves to a new state; the same state again tells nobody.
     */
    public static void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == State.CONNECTED) {
            connectedSince = System.currentTimeMillis();
        }
        Runnable notify = () -> {
            for (ConnectionStateListener listener : listeners) {
                listener.onVpnStateChanged();
            }
            LocalBroadcastManager.getInstance(AppContextHolder.get())
                    .sendBroadcast(new Intent(ACTION_STATE_CHANGED));
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
