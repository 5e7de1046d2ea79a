package f6;

import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.prefs.ServicesResponseNotFound;
import com.jalmelor.services.services.SetServicesRequest;

import v5.ConnectionPolicy;

/**
 * How the VPN protects: the networks it turns on for, and whether traffic is compressed (the
 * compression service as the server last reported it).
 */
public final class AutoConnectOptions {

    private AutoConnectOptions() {
    }

    public static ConnectionPolicy getConnectionPolicy() {
        return new ConnectionPolicy();
    }

    public static boolean isCompressionEnabled() {
        try {
            return PWFServicesPreferencesStorage.getInstance().loadGetServicesResponse()
                    .getService(SetServicesRequest.COMPRESSION_SERVICE_ID).getActive();
        } catch (ServicesResponseNotFound | NullPointerException e) {
            return false;
        }
    }
}
