/*
 * Covers the splash screen's routing, mainly the Wi-Fi log-in dialog it shows when the
 * connectivity check fails. wifiDialog makes api fail, launches the app, and waits for a newly
 * shown dialog that carries the Wi-Fi title. It then turns api back on, so whatever request each
 * button triggers next can succeed. The routing result is read from the next recorded activity
 * start.
 */
package com.jalmelor.jalmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalmelor.jalmelor.intro.IntroActivity;
import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.jalmelor.registration.RegistrationTest;
import com.jalmelor.pwf.hybrid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppTest;
import start.Host;

public class SplashTest extends AppTest {

    /** The splash screen with the connectivity check failing: its Wi-Fi log-in dialog. */
    private AlertDialog wifiDialog() {
        // Keeps the previous latest dialog so that a stale one from an earlier step is not taken
        // for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        api.setDown(true);
        Activity splash = Host.launch().get();
        String title = splash.getString(R.string.error_wifi_authorization_dialog_title);
        // All four conditions are needed: a dialog exists, it is new, it is showing, and its text
        // holds the Wi-Fi title rather than some other error.
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(title), 15000));
        api.setDown(false);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertOpens(Class<?> screen) {
        Intent next = Host.awaitStarted(15000);
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wifiLoginDialogOpensTheBrowserOnTheSetPage() {
        wifiDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(100);
        Intent browser = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The positive button must open ACTION_VIEW on exactly api.url().
        assertEquals(api.url(), browser.getDataString());
    }

    @Test
    public void wifiLoginDialogCancelRoutesAnyway() {
        wifiDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOpens(RegistrationActivity.class);
    }

    @Test
    public void wifiLoginDialogRetryChecksAgainAndRoutes() {
        wifiDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertOpens(RegistrationActivity.class);
    }

    @Test
    public void aSignedInUserGetsHomeWhenTheServerFailsTheProfile() {
        RegistrationTest.register("splash@test.invalid");
        AlertDialog dialog = wifiDialog();
        // api fails again before cancel, so the profile request that follows fails, yet a
        // signed-in user must still reach Home.
        api.setDown(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = Host.awaitStarted(20000);
        api.setDown(false);
        // api is restored before the assertion so a failure does not leave it down. Checking for
        // null inside the assertion turns a missing start into a mismatch instead of a
        // NullPointerException.
        assertEquals(HomeActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void introLeadsToRegistration() {
        Activity intro = Host.start(new Intent(Host.app(), IntroActivity.class)).get();
        intro.findViewById(R.id.intro_start_button).performClick();
        assertOpens(RegistrationActivity.class);
        // The start button must both route to registration and finish the intro, so back does not
        // return to it.
        assertTrue(intro.isFinishing());
    }
}
