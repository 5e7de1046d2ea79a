/*
 * Holds the JUnit lifecycle shared by the app tests. Once per test class it asks Host for the API
 * server, which Host starts only the first time in the JVM. Before each test it brings the network
 * up and binds the manifest's services. After each test it disconnects the VPN and writes static
 * fields back by reflection, so no singleton, listener or cached response carries into the next
 * test.
 */
package start;

import androidx.work.impl.WorkManagerImpl;

import com.jalmelor.services.app.UiRobospiceConfigRequestHelper;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.jalmelor.services.utilities.ProfileStorage;
import com.octo.android.robospice.SpiceManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import k5.ConfigRequestRegistry;
import k5.ConnectionStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.api.ApiServer;

import vpn.VpnConnector;
import vpn.VpnManager;

/**
 * Base of the tests that run the app: the API server stand-in runs on this machine with every
 * host setting of the app pointed at it, the app's services answer as on a device, and the
 * process-wide state is reset after each test as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so every test of a subclass talks to the same server and can query its state.
     */
    protected static ApiServer api;

    @BeforeClass
    public static void startApi() throws IOException {
        api = Host.startApi();
    }

    @Before
    public void bindServices() throws Exception {
        Host.networkUp();
        Host.bindServices();
    }

    @After
    public void resetProcess() throws Exception {
        // Disconnects before the connection field is cleared; the 100 ms run lets the disconnect's
        // main-looper callbacks finish first.
        VpnManager.getVpnConnection().disconnect();
        Host.runFor(100);
        set(VpnManager.class, null, "reconnectStrategy", null);
        set(VpnManager.class, null, "vpnConnection", null);
        set(VpnConnector.class, VpnConnector.getInstance(), "attached", false);
        set(UiRobospiceConfigRequestHelper.class, ConfigRequestRegistry.getInstance(), "spiceManager",
                new SpiceManager(PwfRetrofitSpiceService.class));
        set(ConnectionStateManager.class, null, "state", ConnectionStateManager.State.DISABLED);
        ((List<?>) get(ConnectionStateManager.class, "listeners")).clear();
        set(ProfileStorage.class, null, "lastProfileResponse", new com.jalmelor.services.services.pojo.ProfileResponse());
        set(com.jalmelor.services.prefs.PWFServicesPreferencesStorage.class, null, "INSTANCE", null);
        set(com.jalmelor.services.services.GetServicesRequest.class, null, "mGetServicesResponse", null);
        // These two are accessible fields, so they are set directly instead of by reflection.
        app.dialog.PasswordChangeController.savedBundle = null;
        lib.vpn.connection.ConnectionChangeReceiver.registered = false;
        set(WorkManagerImpl.class, null, "sDefaultInstance", null);
        set(WorkManagerImpl.class, null, "sDelegatedInstance", null);
    }

    /**
     * Reads static fields only, since it passes null as the target. A renamed field makes
     * getDeclaredField throw and fails the teardown.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * The target is null for static fields and the singleton instance for the two instance fields
     * above.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
