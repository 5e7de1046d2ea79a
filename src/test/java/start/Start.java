/*
 * Runs the app outside a test suite and records each screen it reaches. main starts the API
 * server, runs the Run class through JUnitCore, prints the trace of each failure and exits with 0
 * or 1. Run launches the manifest's launcher activity, then repeatedly waits for the next activity
 * that names a component. It reports the current screen and starts the next one, until nothing new
 * starts within the settle time or the screen cap is reached.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric as Android would (the Application of the manifest,
 * then its launcher activity, then each screen the app opens), lets it run until it settles,
 * prints each screen's activity, fragments and texts and saves a PNG of each under
 * target/screens/.
 */
public final class Start {

    /**
     * Caps the walk so an app that keeps opening screens still ends.
     */
    private static final int MAX_SCREENS = 12;
    private static final long SETTLE_MILLIS = 8000;

    public static void main(String[] args) throws Exception {
        Host.startApi();
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, so the PNGs show the screens.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void run() throws Exception {
            Host.networkUp();
            Host.bindServices();
            Activity screen = Host.launch().get();
            for (int n = 1; n <= MAX_SCREENS; n++) {
                final Intent[] next = new Intent[1];
                // The lambda stores each intent it polls; only one naming a component ends the
                // wait, and the wait lasts at most 8 s.
                Host.runUntil(() -> (next[0] = Host.nextStartedActivity()) != null
                        && next[0].getComponent() != null, SETTLE_MILLIS);
                report(n, screen);
                // No start within the settle time means the app has stopped moving between
                // screens.
                if (next[0] == null) {
                    System.out.println("settled");
                    return;
                }
                screen = Host.start(next[0]).get();
            }
        }

        private static void report(int n, Activity screen) throws Exception {
            System.out.println("screen " + n + ": " + Host.describe(screen));
            // For the third screen being HomeActivity this gives target/screens/03-HomeActivity,
            // with .png or -dialog.png added.
            String name = String.format("target/screens/%02d-%s", n, screen.getClass().getSimpleName());
            Host.screenshot(screen.getWindow().getDecorView(), new File(name + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog still showing is saved, since the latest dialog may already be closed.
            if (dialog != null && dialog.isShowing()) {
                Host.screenshot(dialog.getWindow().getDecorView(), new File(name + "-dialog.png"));
            }
        }
    }
}
