package com.talbebex.jalmelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.base.common.data.store.local.prefs.AppPreferences;
import lib.vpn.connection.ConnectionChangeReceiver;

/**
 * Turns connection automatically when the phone has finished booting
 * */
public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Overwrites any earlier choice on every boot. apply() updates the in-memory value at once,
     * ahead of the disk write.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Turn on auto state by default
        AppPreferences.getPreferences().edit().putBoolean("AUTO_STATE_KEY", true).apply();

        // Apply the auto state on boot so it is automatically activated
        ConnectionChangeReceiver.applyAutoState(context);
    }
}
