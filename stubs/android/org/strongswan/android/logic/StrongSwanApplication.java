/*
 * Stand-in for the strongSwan VPN engine (org.strongswan.android), which is a device-level service
 * with native code that can't run here: the app's own Application hands it the context.
 */
package org.strongswan.android.logic;

import android.content.Context;

public class StrongSwanApplication {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        StrongSwanApplication.context = context;
    }
}
