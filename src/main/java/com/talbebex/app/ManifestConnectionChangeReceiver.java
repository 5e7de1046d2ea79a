package com.talbebex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest-registered receiver for connection changes. It does nothing.
 */

public class ManifestConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Ignores every broadcast; connection changes are handled by the receiver that
     * JalmeLorApplication registers at runtime.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do here.
    }
}
