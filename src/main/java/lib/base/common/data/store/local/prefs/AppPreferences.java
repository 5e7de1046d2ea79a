package lib.base.common.data.store.local.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import k5.AppContextHolder;

/**
 * The app's default preferences, and the flavour switch set at start-up.
 */
public final class AppPreferences {

    public static boolean isPartnerFlavor;

    private AppPreferences() {
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
    }
}
