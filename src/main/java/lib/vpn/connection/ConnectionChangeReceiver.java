package lib.vpn.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import account.AccountState;

import autoconnect.AutoConnectStarter;

/**
 * Applies the auto-protection state whenever the network changes. JalmeLorApplication registers
 * it once per process.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static boolean registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        applyAutoState(context);
    }

    /**
     * With auto-protection on, protects the current network as its rules say.
     */
    public static void applyAutoState(Context context) {
        if (AccountState.getInstance().isAutoConnectEnabled()) {
            new AutoConnectStarter().start(context);
        }
    }
}
