package v5;

import lib.base.common.data.store.local.prefs.AppPreferences;

/**
 * On which networks the VPN is to protect the device: unsecured Wi-Fi unless the user changes it.
 */
public class ConnectionPolicy {

    public NetworkSettings getNetworkSettings() {
        return new NetworkSettings();
    }

    public static class NetworkSettings {
        public boolean isMobileEnabled() {
            return AppPreferences.getPreferences().getBoolean("auto_protect_mobile", false);
        }

        public boolean isSecuredWifiEnabled() {
            return AppPreferences.getPreferences().getBoolean("auto_protect_secured_wifi", false);
        }

        public boolean isUnsecuredWifiEnabled() {
            return AppPreferences.getPreferences().getBoolean("auto_protect_unsecured_wifi", true);
        }
    }
}
