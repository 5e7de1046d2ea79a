/*
 * Drives the registration screens through their views. An email step either moves on to the login
 * fragment or shows a dialog; the login step then takes a device name and passwords. Helpers type
 * into RegisterEdit fields, click the progress_button inside a compound button, and collect the
 * latest dialog's text. register is the shared path other screen tests use to get a signed-in
 * account and the intent that follows it. api seeds accounts, device limits and devices before a
 * step, so each server answer can be checked.
 */
package com.jalmelor.jalmelor.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import start.AppTest;
import start.Host;

public class RegistrationTest extends AppTest {

    /** Registration as the splash screen opens it. */
    static Activity openRegistration() {
        // Starts the activity directly, skipping the splash screen's routing.
        return Host.start(new Intent(Host.app(), RegistrationActivity.class)).get();
    }

    static void type(Activity screen, int registerEdit, String text) {
        ((RegisterEdit) screen.findViewById(registerEdit)).setText(text);
    }

    static void press(Activity screen, int progressButton) {
        // The id passed names a wrapper view; the click goes to its inner progress_button.
        screen.findViewById(progressButton).findViewById(R.id.progress_button).performClick();
    }

    static boolean showsLogin(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.registration_fragment_container) instanceof LoginFragment;
    }

    static String dialogText() {
        // Yields an empty string when no dialog has been shown, so contains checks just fail
        // instead of throwing.
        return ShadowDialog.getLatestDialog() == null ? ""
                : Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Signs a new account in on this device through the screens; returns the Home intent. */
    public static Intent register(String email) {
        Activity screen = openRegistration();
        type(screen, R.id.register_edit_email, email);
        press(screen, R.id.register_submit_button);
        // The email step waits on the server, so the test polls until the login fragment replaces
        // it.
        assertTrue(Host.runUntil(() -> showsLogin(screen), 10000));
        type(screen, R.id.login_device, "Test phone");
        type(screen, R.id.login_password, "secret1");
        type(screen, R.id.login_password_confirmation, "secret1");
        // Matching passwords and a device name are what a new account accepts. The next recorded
        // start is returned unchecked, so each caller asserts its class.
        press(screen, R.id.login_continue_button);
        Intent next = Host.awaitStarted(10000);
        assertNotNull(next);
        return next;
    }

    @Test
    public void newInstallReachesRegistration() {
        Host.launch();
        Intent next = Host.awaitStarted(10000);
        assertNotNull(next);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void invalidEmailIsRefused() {
        Activity screen = openRegistration();
        type(screen, R.id.register_edit_email, "not-an-email");
        press(screen, R.id.register_submit_button);
        Host.runFor(500);
        assertTrue(dialogText().contains(screen.getString(R.string.InvalidEmailErrorMessage)));
        // An email refused on the device leaves no user email stored.
        assertNull(ClientProfile.getStoredUserEmail());
    }

    @Test
    public void newEmailWithMatchingPasswordsReachesHome() {
        Intent home = register("new@test.invalid");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The account's devices must map this device's ID to the typed name.
        assertEquals("Test phone", api.devices("new@test.invalid").get(ClientProfile.getDeviceID()));
    }

    /** The email step for an existing account of the stand-in. */
    private Activity emailStep(String email, boolean reachesLogin) {
        Activity screen = openRegistration();
        type(screen, R.id.register_edit_email, email);
        press(screen, R.id.register_submit_button);
        if (reachesLogin) {
            assertTrue(Host.runUntil(() -> showsLogin(screen), 10000));
        }
        return screen;
    }

    @Test
    public void newDeviceOfAnAccountAtItsDeviceLimitIsStopped() {
        // A limit of 1 with another device already listed leaves no room for this one, so the
        // dialog naming the account appears and login never shows.
        api.addAccount("full@test.invalid", "right12");
        api.setDeviceLimit("full@test.invalid", 1);
        api.addDevice("full@test.invalid", "other-device", "Other phone");
        Activity screen = emailStep("full@test.invalid", false);
        String limit = screen.getString(R.string.register_device_limit_reached_error_text, "full@test.invalid");
        assertTrue(Host.runUntil(() -> dialogText().contains(limit), 10000));
        assertTrue(!showsLogin(screen));
    }

    @Test
    public void forgotPasswordAsksTheServerAndShowsItsAnswer() {
        api.addAccount("forgot@test.invalid", "right12");
        Activity screen = emailStep("forgot@test.invalid", true);
        android.widget.TextView link = screen.findViewById(R.id.register_forgot_password_link);
        android.text.Spanned text = (android.text.Spanned) link.getText();
        // Invokes the link's first span directly; the server's answer dialog must mention the
        // email.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        assertTrue(Host.runUntil(() -> dialogText().contains("forgot@test.invalid"), 10000));
    }

    @Test
    public void wrongPasswordOnAnExistingAccountIsRefusedAndCleared() {
        api.addAccount("known@test.invalid", "right12");
        Activity screen = emailStep("known@test.invalid", true);
        type(screen, R.id.login_device, "Test phone");
        type(screen, R.id.login_password, "wrong12");
        // Only the device and a wrong password are typed. The error must show, the password field
        // must be emptied, and no activity may start.
        press(screen, R.id.login_continue_button);
        assertTrue(Host.runUntil(() -> dialogText().contains(screen.getString(R.string.register_password_incorrect)), 10000));
        assertEquals("", ((RegisterEdit) screen.findViewById(R.id.login_password)).getText().toString());
        assertNull(Host.nextStartedActivity());
    }
}
