/*
 * Sets up process-wide state when the app starts. onCreate stores the singleton and points the API
 * config at a URL from a system property. It then wires the static Bridge fields with the shared
 * AppState and new handlers, registers a security provider and starts a background StartupTask.
 * Last, it forces the DebugFlags fields to the bridge's debug value, registers one connection
 * receiver and runs AppInitializer. Other classes reach the app through getInstance, getAppContext
 * and the static appState, and these are only usable after onCreate has run; collectLogcat can be
 * called later to dump the log to the cache folder.
 */
package com.jalmelor.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import lib.base.common.data.store.local.prefs.AppPreferences;
import lib.base.startup.AppInitializer;
import lib.bridge.core.state.Bridge;
import lib.bridge.core.state.EventHandler;
import lib.bridge.core.state.StartupTask;
import lib.bridge.core.state.StatusHandler;
import lib.vpn.connection.AppState;
import lib.vpn.connection.ConnectionChangeReceiver;
import lib.vpn.connection.ConnectionHandler;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.NavigatorInjector;
import com.jalmelor.core.bean.FirstScreenNavigator;
import com.jalmelor.services.app.DebugFlags;
import com.jalmelor.services.app.JalmeLorLifeCycleHandler;
import com.jalmelor.services.services.spice.PWFSpiceServiceConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Security;

import org.strongswan.android.logic.StrongSwanApplication;

import timber.log.Timber;

import v5.VpnStateCallback;

public class JalmeLorApplication extends Application {

    /**
     * Assigned to Bridge.appState in onCreate, so both names refer to the same object.
     */
    public static AppState appState = new AppState();
    public static long lastSyncTime = 0;
    public static long connectionTimestamp = 0;
    /**
     * Set at the start of onCreate and null before then, so getAppContext throws
     * NullPointerException if called earlier.
     */
    public static JalmeLorApplication instance;
    /**
     * Hands HomeActivity what it needs, as the injector of the app's components.
     */
    public static final AppComponent appComponent =
            activity -> NavigatorInjector.setNavigator(activity, new FirstScreenNavigator());
    /**
     * One holder per application instance; getInitParams returns the same VpnStateCallback on
     * every call.
     */
    private final ConfigHolder configHolder = new ConfigHolder();

    public interface AppComponent {
        void inject(HomeActivity activity);
    }

    /**
     * What the init request reports back into.
     */
    public static class ConfigHolder {
        private final VpnStateCallback initParams = new VpnStateCallback();

        public VpnStateCallback getInitParams() {
            return initParams;
        }
    }

    public static JalmeLorApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public ConfigHolder getConfigHolder() {
        return configHolder;
    }

    /**
     * Writes this process's log to logcat.txt in the cache folder, for sending.
     */
    public void collectLogcat() {
        File file = new File(getCacheDir(), "logcat.txt");
        try {
            // logcat -d dumps the current buffer and exits, and -f writes it to the given file;
            // waitFor makes the caller wait until the file is complete.
            Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", file.getPath()}).waitFor();
        } catch (IOException | InterruptedException e) {
            Timber.e(e, "Can't collect logcat");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The jalmelor.api.url system property overrides the API base URL; the built-in default is
        // used when it is not set.
        PWFSpiceServiceConfig.init(System.getProperty("jalmelor.api.url", "https://mobileapi.service.example/"));
        registerActivityLifecycleCallbacks(new JalmeLorLifeCycleHandler(this));

        //
        // Setup Bridge
        //
        AppPreferences.isPartnerFlavor = "std".toUpperCase().contains("PARTNER");
        // The static Bridge fields are filled before the StartupTask starts below, so the task
        // sees them.
        Bridge.debug = false;
        Bridge.context = this;
        Bridge.appState = appState;
        Bridge.connectionHandler = new ConnectionHandler();
        Bridge.eventHandler = new EventHandler();
        Bridge.statusHandler = new StatusHandler();
        Context ctx = Bridge.context;

        //
        // Strongswan init
        //
        org.strongswan.android.security.LocalCertificateKeyStoreProvider localProvider = new org.strongswan.android.security.LocalCertificateKeyStoreProvider();
        // addProvider appends, so this provider ranks after every provider already installed.
        Security.addProvider(localProvider);
        StrongSwanApplication.setContext(ctx);
        StartupTask connTask = new StartupTask(null);
        // Runs on the shared thread pool, so it proceeds in parallel with the rest of onCreate.
        connTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Bridge.launchIntent = new Intent(this, HomeActivity.class);
        boolean isDebug = Bridge.debug;
        // Each DebugFlags field whose name starts with DEBUG is set by reflection to Bridge.debug,
        // false here; set(null, ...) only reaches static fields, and a field that can't take a
        // boolean throws, is logged and the loop moves on.
        for (Field f : DebugFlags.class.getDeclaredFields()) {
            try {
                if (f.getName().startsWith("DEBUG")) {
                    f.setAccessible(true);
                    f.set(null, isDebug);
                }
            } catch (Exception e) {
                Timber.e(e, "Can't set debug flags");
            }
        }

        final Context appCtx = getApplicationContext();

        // Register connection change receiver once
        if (!ConnectionChangeReceiver.registered) {
            ConnectionChangeReceiver.registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Registered on the application context, so it is tied to the process rather than to
            // an activity.
            appCtx.registerReceiver(new ConnectionChangeReceiver(), filter);
        }

        // Runs last, after Bridge, the startup task and the receiver are in place.
        AppInitializer.initialize(this);
    }
}
