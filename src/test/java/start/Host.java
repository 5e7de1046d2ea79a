package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part that Android does for the app and Robolectric leaves out: binding the app's own
 * services, starting the activities that the app asks for, and letting the main looper and the
 * background work run. Used by the start and by the tests.
 */
public final class Host {

    private static final Map<String, ServiceController<? extends android.app.Service>> services = new HashMap<>();

    private Host() {
    }

    private static stub.api.ApiServer api;

    /**
     * Starts the API server stand-in once and points every host the app reaches at it.
     */
    public static synchronized stub.api.ApiServer startApi() throws java.io.IOException {
        if (api == null) {
            api = stub.api.ApiServer.start();
            System.setProperty("jalmelor.api.url", api.url());
            System.setProperty("jalmelor.captive.url", api.url() + "generate_204");
            System.setProperty("jalmelor.confirm.url", api.url() + "pwifi/confirm");
            System.setProperty("jalmelor.ping.host", "127.0.0.1");
            System.setProperty("jalmelor.browser.url", api.url());
        }
        return api;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates each service of the manifest, one instance each as Android keeps, and makes it
     * answer bindService.
     */
    public static void bindServices() throws PackageManager.NameNotFoundException {
        Application app = app();
        services.clear();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
            try {
                Class<? extends android.app.Service> type =
                        Class.forName(info.name).asSubclass(android.app.Service.class);
                Intent intent = new Intent(app, type);
                ServiceController<? extends android.app.Service> controller =
                        Robolectric.buildService(type, intent).create();
                services.put(info.name, controller);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, type), controller.get().onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Manifest names a missing service " + info.name, e);
            }
        }
    }

    /** The running instance of one of the app's services. */
    public static <T extends android.app.Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()).get());
    }

    /** The device's network is up with validated Internet, as WorkManager's constraints ask. */
    public static void networkUp() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Delivers the startService calls the app made to the services. */
    private static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ServiceController<? extends android.app.Service> controller =
                    services.get(intent.getComponent().getClassName());
            if (controller != null) {
                controller.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /** The launcher activity of the manifest, started as the home screen would start it. */
    public static ActivityController<? extends Activity> launch() {
        Application app = app();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity that an intent names and brings it to the front. */
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked for, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next activity the app asks for within the given time, or null. */
    public static Intent awaitStarted(long millis) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = nextStartedActivity()) != null, millis);
        return next[0];
    }

    /**
     * Runs the main looper and lets background threads work until the condition holds; false
     * when it still does not hold after the given time.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper, its delayed messages included, for the given time. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end, millis + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Lets an activity's window draw frames for the given time, as the display does; animations
     * that move on when drawn (a sliding panel settling) run. Robolectric draws no frames itself.
     */
    public static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A readable account of a screen: the activity, its shown fragments, dialog and texts. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    sb.append("\n  fragment ").append(f.getClass().getName());
                }
            }
        }
        sb.append("\n  texts ").append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n  dialog ").append(texts(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /** Draws a window's views into a PNG file. */
    public static void screenshot(View root, File file) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
