/*
 * Tests the hybrid Home screen end to end against the local API server. Each test registers or
 * opens a new account, drives Home's views with clicks and waits with Host.runUntil until the
 * server or the screen reaches the expected state. The instance counter gives every test its own
 * email. passwordPanel stores the password returned by the account change in newPassword for the
 * test that checks what was saved. openHome empties the queue of started activities, so a later
 * nextStartedActivity sees only what the test's own click started.
 */
package hybrid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountTest;
import app.dialog.PasswordChangeController;

import com.jalmelor.jalmelor.BuyActivity;
import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.jalmelor.registration.RegistrationTest;
import com.jalmelor.jalmelor.help.TipsProvider;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.SetServicesRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import settings.ServiceSettingsTest;

import start.AppTest;
import start.Host;

public class HybridHomeTest extends AppTest {

    /**
     * Shared by all instances. JUnit 4 builds a new instance for each test method, so the emails
     * run hybrid1, hybrid2 and so on.
     */
    private static int accounts;
    /** One account a test: the stand-in keeps the devices of earlier tests. */
    private final String email = "hybrid" + ++accounts + "@test.invalid";
    /**
     * Set only by passwordPanel and compared with the stored encrypted password after the panel
     * accepts the new one.
     */
    private String newPassword;

    /**
     * Starts the activity the intent names and runs 500 ms. It then throws away every activity
     * start queued so far, so assertions on Host.nextStartedActivity are not fooled by starts made
     * during launch.
     */
    private Activity openHome(Intent home) {
        Activity activity = Host.start(home).get();
        Host.runFor(500);
        // The empty body only consumes the queue; the loop ends at the first null.
        while (Host.nextStartedActivity() != null) {
            // the coach marks over Home
        }
        return activity;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no such view.
     */
    private String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void trialFooterCountsTheDaysAndBuyNowOpensTheOffers() {
        Activity home = openHome(RegistrationTest.register(email));
        // Right after registration the footer must show the trial format filled with "7".
        assertEquals(home.getString(R.string.footer_trial_ends, "7"), text(home, R.id.footer_text));
        home.findViewById(R.id.footer_button).performClick();
        // The Buy activity is the first queued start, because openHome emptied the queue.
        assertEquals(BuyActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startReportsTheAppVersionOnce() {
        openHome(RegistrationTest.register(email));
        // Polls up to 10 s for any report from this account and device, then checks the exact
        // value reported.
        assertTrue(Host.runUntil(() -> api.reportedVersion(email, ClientProfile.getDeviceID()) != null, 10000));
        assertEquals("1.0(1)", api.reportedVersion(email, ClientProfile.getDeviceID()));
    }

    @Test
    public void tappingTheTipsShowsATip() {
        Activity home = openHome(RegistrationTest.register(email));
        home.findViewById(R.id.hybrid_home_tips_layout).performClick();
        String tip = text(home, R.id.hybrid_home_tip_text);
        boolean known = false;
        for (TipsProvider.Tip t : new TipsProvider(home).getTips()) {
            // With |= a single match keeps known true; the loop does not stop early, so every tip
            // is compared.
            known |= t.getText().equals(tip);
        }
        assertTrue(known);
    }

    @Test
    public void adBlockingSwitchesOnTheServerAndBack() {
        Activity home = openHome(RegistrationTest.register(email));
        home.findViewById(R.id.hybrid_home_adb_suspender).performClick();
        assertTrue(Host.runUntil(() -> api.serviceActive(email, SetServicesRequest.AD_BLOCKING_SERVICE_ID), 10000));
        // Lets delayed main-looper work from the first response finish before the second click, so
        // the two toggles do not overlap.
        Host.runFor(300);
        home.findViewById(R.id.hybrid_home_adb_suspender).performClick();
        assertTrue(Host.runUntil(() -> !api.serviceActive(email, SetServicesRequest.AD_BLOCKING_SERVICE_ID), 10000));
    }

    /** Turns ad blocking on or off on the Service settings screen and goes back Home. */
    private void adBlocking(HomeActivity home, boolean on) {
        // Leaves Home for Service settings and returns through the menu row, so Home is shown
        // again with the server's new state.
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        ServiceSettingsTest.cell(home, R.id.service_settings_ad_blocking).findViewById(on ? R.id.ivSettingOn : R.id.ivSettingOff).performClick();
        // Waits until the server's flag equals the requested value, so the same wait serves both
        // on and off.
        assertTrue(Host.runUntil(() -> api.serviceActive(email, SetServicesRequest.AD_BLOCKING_SERVICE_ID) == on, 10000));
        Host.runFor(300);
        HomeTest.clickRow(home, R.string.left_menu_item_home);
    }

    @Test
    public void adBlockingTurnedOffWhileConnectedHidesItsFrame() {
        HomeActivity home = HomeTest.openHome(email).get();
        adBlocking(home, true);
        HomeTest.activate(home);
        // Ad blocking was turned on before activation, so the frame must be shown while connected.
        assertEquals(View.VISIBLE, home.findViewById(R.id.hybrid_home_adb_frame).getVisibility());
        adBlocking(home, false);
        assertEquals(View.GONE, home.findViewById(R.id.hybrid_home_adb_frame).getVisibility());
    }

    /**
     * The password was changed on another device: a screen's request is refused, OK on the error
     * dialog checks the password, and Home, opened again, shows the re-entry panel.
     */
    private Activity passwordPanel() throws Exception {
        // The controller is kept for the pause, newIntent and resume that follow; the activity
        // alone cannot take them.
        ActivityController<HomeActivity> controller = HomeTest.openHome(email);
        HomeActivity home = controller.get();
        newPassword = AccountTest.changePasswordElsewhere(email, "secret2");
        // Opening Usage sends a request with the old password, which the server refuses.
        HomeTest.clickRow(home, R.string.left_menu_item_usage);
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(home.getString(R.string.error_authorization)));
        dialog.findViewById(R.id.error_confirm_button).performClick();
        // Pressing OK must start an activity within 10 s; the intent it queues is delivered to the
        // running Home below.
        Intent next = Host.awaitStarted(10000);
        assertNotNull(next);
        // Home is singleTask: Android pauses the running Home, hands it the intent and resumes it.
        controller.pause().newIntent(next).resume();
        Host.runFor(300);
        // The header embeds today's date as full month name, two-digit day and four-digit year in
        // the default locale.
        assertEquals(home.getString(R.string.home_status_description_password_changed,
                new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(new Date())),
                text(home, R.id.hybrid_home_status_description_header));
        return home;
    }

    @Test
    public void passwordPanelForgotAsksTheServerForAReset() throws Exception {
        Activity home = passwordPanel();
        home.findViewById(R.id.hybrid_home_password_change_forgot_button).performClick();
        // The reset is confirmed by a dialog whose joined texts contain the account's email.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(email), 10000));
    }

    @Test
    public void passwordPanelTakesTheNewPassword() throws Exception {
        Activity home = passwordPanel();

        ((EditText) home.findViewById(R.id.hybrid_home_password_change_edit_text)).setText("secret2");
        // The click goes to the progress_button nested inside the continue button, not to the
        // outer view.
        home.findViewById(R.id.hybrid_home_password_change_continue_button).findViewById(R.id.progress_button).performClick();
        // The saved bundle is cleared once the panel has finished, so its null marks the end of
        // the password change.
        assertTrue(Host.runUntil(() -> PasswordChangeController.savedBundle == null, 10000));
        assertEquals(newPassword, ClientProfile.getStoredEncryptedPassword());
        Host.runFor(300);
        // Home shows a status again after the panel closes, so the header is no longer empty.
        assertFalse(text(home, R.id.hybrid_home_status_header).isEmpty());
        assertNull(PasswordChangeController.savedBundle);
    }
}
