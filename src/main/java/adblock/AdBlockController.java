package adblock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.services.SetServicesRequest;

import java.util.Collections;

import k5.AppContextHolder;
import k5.ConnectionStateManager;

/**
 * Ad blocking (service 100000 of the account): its status from the cached services and the VPN
 * state, and the request that suspends or restores it.
 */
public final class AdBlockController {
    private static final String SUSPENDED_KEY = "ADB_SUSPENDED_KEY";

    private AdBlockController() {
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
    }

    public static AdBlockState getState() {
        if (PWFServicesPreferencesStorage.getInstance().isAdBlocking()) {
            return new AdBlockState(ConnectionStateManager.isConnected() ? AdBlockStatus.ACTIVE : AdBlockStatus.SETTINGS_DEFINED);
        }
        return new AdBlockState(preferences().getBoolean(SUSPENDED_KEY, false) ? AdBlockStatus.SUSPENDED : AdBlockStatus.DISABLED);
    }

    /**
     * Ad blocking is on (ACTIVE or SETTINGS_DEFINED).
     */
    public static boolean isOn() {
        AdBlockStatus status = getState().getStatus();
        return status == AdBlockStatus.ACTIVE || status == AdBlockStatus.SETTINGS_DEFINED;
    }

    /**
     * Sets the service on or off; the request then reloads the cached services.
     */
    public static SetServicesRequest createSwitchRequest(boolean on) {
        String service = SetServicesRequest.createServiceName(SetServicesRequest.AD_BLOCKING_SERVICE_ID) + "=" + (on ? "on" : "off");
        return new SetServicesRequest(Collections.singletonList(service), PWFServicesPreferencesStorage.getInstance());
    }

    /**
     * Records that the user suspended ad blocking (true) or restored it (false).
     */
    public static void setSuspended(boolean suspended) {
        preferences().edit().putBoolean(SUSPENDED_KEY, suspended).apply();
    }
}
