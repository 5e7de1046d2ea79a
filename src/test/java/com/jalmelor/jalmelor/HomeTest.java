/*
 * Exercises the Home screen after a full registration. It covers the activate and deactivate
 * button with its VPN consent result, a server refusal delivered as a new intent, drawer
 * navigation, the back-button rules, a deep link, the location permission and logout. Each test
 * gets its own account from a static counter, so no two tests in this class share an email. The
 * static helpers openHome, activate, clickRow and shown are reused by other screen tests to reach
 * Home and move around it.
 */
package com.jalmelor.jalmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.drawer.MenuRowItem;

import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.jalmelor.registration.RegistrationTest;
import com.jalmelor.pwf.hybrid.R;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import java.util.List;

import k5.ConnectionStateManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import start.AppTest;
import start.Host;

public class HomeTest extends AppTest {

    /**
     * Static, and bumped each time an instance is built; JUnit builds a new instance for each
     * test, so the first test gets suffix 1, the second suffix 2, and so on.
     */
    private static int accounts;
    private final String email = "home" + ++accounts + "@test.invalid";
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void signInAndOpenHome() {
        controller = openHome(email);
        home = controller.get();
    }

    /** Registers a new account and shows Home, past the coach marks. */
    @SuppressWarnings("unchecked")
    public static ActivityController<HomeActivity> openHome(String email) {
        // The unchecked cast holds because register returns the Home intent, so the controller
        // Host.start builds is for HomeActivity.
        ActivityController<HomeActivity> home = (ActivityController<HomeActivity>) Host.start(RegistrationTest.register(email));
        Host.runFor(500);
        // Every recorded start is drained, including the coach marks Home opens over itself, so
        // later nextStartedActivity calls return only what the test itself triggers.
        while (Host.nextStartedActivity() != null) {
            // the coach marks over Home
        }
        return home;
    }

    /** Activate on Home, the system's VPN consent granted, until it is connected. */
    public static void activate(HomeActivity home) {
        // The first click starts the system VPN consent screen. Feeding RESULT_OK back for that
        // exact intent plays the user granting it; then the connection state is polled and a short
        // run lets Home catch up.
        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(Host.runUntil(ConnectionStateManager::isConnected, 10000));
        Host.runFor(300);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void clickRow(int titleRes) {
        clickRow(home, titleRes);
    }

    /** Clicks the drawer row with this title. */
    public static void clickRow(HomeActivity home, int titleRes) {
        // Finds the row by its title resource rather than by position, so the drawer's order does
        // not matter. Items that are not MenuRowItem, or that carry another title, are skipped.
        MaterialDrawerSliderView slider = home.findViewById(R.id.left_menu);
        List<IDrawerItem<?>> items = slider.getItemAdapter().getAdapterItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MenuRowItem && ((MenuRowItem) items.get(i)).getTitleRes() == titleRes) {
                // Calls the drawer's click listener directly, with a null view and the row's
                // adapter index.
                slider.getOnDrawerItemClickListener().invoke(null, items.get(i), i);
                Host.runFor(300);
                return;
            }
        }
        // The failure message resolves the title text instead of showing a numeric id.
        throw new AssertionError("no drawer row " + home.getString(titleRes));
    }

    private Fragment shown() {
        return shown(home);
    }

    /** The fragment Home's container shows (the others are hidden). */
    public static Fragment shown(HomeActivity home) {
        // Home keeps several fragments added to fragment_container and hides the inactive ones, so
        // the id alone would not tell which one is on screen. The first visible one is returned,
        // or null if all are hidden.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void activateTurnsEncryptionOnWithTheTimerAndDeactivateTurnsItOff() {
        assertFalse(text(R.id.hybrid_home_status_header).isEmpty());
        assertEquals(home.getString(R.string.home_status_activate_encryption_button_title), text(R.id.hybrid_home_status_action_button));

        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        // The user grants the system's VPN consent.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Running the main looper adds the activating dialog before it is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("ActivatingDialogFragment"));
        assertTrue(Host.runUntil(ConnectionStateManager::isConnected, 10000));
        Host.runFor(200);
        // The dialog must be gone shortly after the state reaches connected.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("ActivatingDialogFragment"));
        // A further 1500 ms gives the footer timer time to show a value before its text is
        // checked.
        Host.runFor(1500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.footer_time).getVisibility());
        assertFalse(text(R.id.footer_time).isEmpty());
        assertEquals(home.getString(R.string.home_status_deactivate_encryption_button_title), text(R.id.hybrid_home_status_action_button));

        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        // Deactivation is asynchronous, so the state is polled until it reaches DISABLED.
        assertTrue(Host.runUntil(() -> ConnectionStateManager.getState() == ConnectionStateManager.State.DISABLED, 5000));
    }

    @Test
    public void activateRefusedByTheServerShowsItsMessageOnHome() {
        // A trial end one day in the past makes the server refuse activation. The refusal arrives
        // as a started Home intent with SHOW_ERROR_ACTION, not as a dialog on the running screen.
        api.setTrialEnd(email, new java.util.Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent started = Host.awaitStarted(10000);
        assertNotNull(started);
        assertEquals(HomeActivity.SHOW_ERROR_ACTION, started.getAction());

        // Home is singleTask: Android pauses the running Home, hands it the intent and resumes it.
        controller.pause().newIntent(started).resume();
        Host.runFor(300);
        // Gathers every text in the dialog's view tree, so both the message and the Manage account
        // button are checked; the same string serves as the assertion message.
        String dialog = Host.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains("The trial of " + email + " has ended.") && dialog.contains("Manage account"));
        assertEquals(ConnectionStateManager.State.DISABLED, ConnectionStateManager.getState());
    }

    @Test
    public void drawerOpensEachRow() {
        int[] rows = {R.string.left_menu_item_status, R.string.left_menu_item_usage, R.string.left_menu_item_service_settings,
                R.string.left_menu_item_server_location, R.string.left_menu_item_manage_account, R.string.left_menu_item_about,
                R.string.left_menu_item_rate_and_share};
        for (int row : rows) {
            // Each click must bring up a fragment different from the one shown before it. A row
            // that opens nothing, or reopens the same screen, fails here.
            Fragment before = shown();
            clickRow(row);
            assertNotNull(shown());
            assertTrue(shown() != before);
        }
        clickRow(R.string.left_menu_item_home);
        assertTrue(shown() instanceof hybrid.home.HybridHomeFragment);
        // Close app must finish the activity itself, not just switch the fragment.
        clickRow(R.string.left_menu_item_close_app);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backReturnsHomeAndTwoBacksOnHomeExit() {
        clickRow(R.string.left_menu_item_about);
        // The first back from a drawer screen returns to the Home fragment. On Home, the next back
        // only shows the exit toast and leaves the activity running; the one after that finishes
        // it.
        home.onBackPressed();
        Host.runFor(200);
        assertTrue(shown() instanceof hybrid.home.HybridHomeFragment);
        home.onBackPressed();
        assertEquals(home.getString(R.string.home_click_to_exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backToAppLinkOpensTheAccount() {
        // The link carries a browser application-id extra, as a browser returning to the app
        // would. onNewIntent is called directly because Home is already showing.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("jalmelor://back_to_app"), Host.app(), HomeActivity.class)
                .putExtra("com.android.browser.application_id", "browser");
        home.onNewIntent(link);
        Host.runFor(300);
        assertTrue(shown() instanceof app.account.AccountFragment);
    }

    @Test
    public void grantedLocationIsStoredForTheServerChoice() {
        // Home asks for fine location when it starts. Granting through the shadow does not call
        // the permission callback, so the test plants a network fix, grants, and then calls
        // onRequestPermissionsResult by hand.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.4);
        shadowOf((android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // LAT is stored as a float, so 48.2 is compared with a 0.001 tolerance; -1 is the value
        // returned if LAT was never written.
        assertEquals(48.2f, Host.app().getSharedPreferences("TALBEBEX_PREFS", 0).getFloat("LAT", -1), 0.001f);
    }

    @Test
    public void logoutReturnsToRegistration() {
        clickRow(R.string.left_menu_item_logout);
        // Logout starts the splash screen. Robolectric only records starts, so the test starts it
        // by hand and checks that, with the account gone, it routes to registration.
        Intent splash = Host.nextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Host.start(splash);
        Intent next = Host.awaitStarted(10000);
        assertNotNull(next);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
    }
}
