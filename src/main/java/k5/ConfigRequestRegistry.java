/*
 * Holds a single UiRobospiceConfigRequestHelper, created when the class loads, and hands it out
 * typed as a listener for setup-connection config replies.
 */
package k5;

import com.jalmelor.services.app.UiRobospiceConfigRequestHelper;
import com.jalmelor.services.services.pojo.SetupConnectionResponse;

import vpn.ConfigRequestListener;

/**
 * Hands out the one config request helper of the process.
 */
public final class ConfigRequestRegistry {

    private static final UiRobospiceConfigRequestHelper INSTANCE = new UiRobospiceConfigRequestHelper();

    private ConfigRequestRegistry() {
    }

    public static ConfigRequestListener<SetupConnectionResponse> getInstance() {
        return INSTANCE;
    }
}
