/*
 * Robolectric tests of the account screen, reached from the home screen's menu, against the test
 * server held in api. Each instance signs in with its own address from a static counter, so no two
 * tests share an account. @Before leaves the account screen open, with the coach-marks intent it
 * started saved. Tests change the account on the server, then call comeBack(), which cycles the
 * activity through its lifecycle and waits until a newly fetched profile is stored. Only then do
 * they check the cells or the offers screen.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.jalmelor.BuyActivity;
import com.jalmelor.jalmelor.CoachMarksActivity;
import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.jalmelor.account.AccountCellView;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.ProfileStorage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.AppTest;
import start.Host;

public class AccountTest extends AppTest {

    private static int accounts;
    /**
     * Milliseconds in a day, 86,400,000, computed as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final String email = "trial" + ++accounts + "@test.invalid";
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private Intent coachMarks;

    @Before
    public void openAccount() {
        controller = HomeTest.openHome(email);
        home = controller.get();
        HomeTest.clickRow(home, R.string.left_menu_item_manage_account);
        // The first visit to this screen starts the coach marks, and the coach-marks test reads
        // this saved intent.
        coachMarks = Host.nextStartedActivity();
    }

    private String value(int cell) {
        return ((AccountCellView) home.findViewById(cell)).getValue();
    }

    /** Taps a row with an arrow as a user does, and returns what the app then starts. */
    private Intent tap(int cell) {
        // Clicks the row's cell_account_layout child rather than the cell view itself, then waits
        // for the activity the click starts.
        home.findViewById(cell).findViewById(R.id.cell_account_layout).performClick();
        return Host.awaitStarted(5000);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8; try-with-resources closes the stream even when
        // reading throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The password is changed on another device; returns the new one, encrypted as the server keeps it. */
    public static String changePasswordElsewhere(String email, String password) throws Exception {
        // First the server encrypts the new password, then the change is made with the app's
        // stored encrypted password as the old one. Afterwards that stored value no longer
        // matches, so requests the app signs with it are refused, which the refusal tests rely on.
        String next = com.google.gson.JsonParser.parseString(fetch(api.url() + "mobile/licMobile?act=encrypt_password&email="
                + email + "&password=" + password)).getAsJsonObject().get("encrypted_password").getAsString();
        fetch(api.url() + "mobile/licMobile?act=change_password&email=" + email + "&encrypted_password="
                + ClientProfile.getStoredEncryptedPassword() + "&encrypted_new_password=" + next);
        return next;
    }

    /** Buy now on the account screen, and the offers screen it opens. */
    private Activity openOffers() {
        home.findViewById(R.id.account_action_button).performClick();
        Intent buy = Host.nextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        return Host.start(buy).get();
    }

    /** The user leaves the app and comes back: the screen fetches the profile again. */
    private void comeBack() {
        // Kept for a reference comparison: the wait ends only when a different response object is
        // stored, even if its content is the same.
        ProfileResponse before = ProfileStorage.getLastProfileResponse();
        // Pause, stop, restart and resume stand for leaving the app and returning; the assertion
        // below shows that the return makes the screen fetch the profile again.
        controller.pause().stop().restart().resume();
        assertTrue(Host.runUntil(() -> ProfileStorage.getLastProfileResponse() != before, 5000));
        Host.runFor(300);
    }

    /** The offers screen once the stand-in has changed the plan and the app has fetched it. */
    private Activity offersFor(Runnable plan) {
        // The plan is changed first so that the fetch in comeBack() sees it; the offers screen is
        // started afresh after that.
        plan.run();
        comeBack();
        return Host.start(new Intent(home, BuyActivity.class)).get();
    }

    private static String title(Activity buy) {
        return ((TextView) buy.findViewById(R.id.buy_expired_title)).getText().toString();
    }

    @Test
    public void trialAccountShowsEmailDaysLeftAndDevices() {
        assertEquals(email, value(R.id.account_cell_email));
        assertEquals("Trial", value(R.id.account_cell_type));
        assertEquals(home.getString(R.string.account_cell_time_left_trial),
                ((AccountCellView) home.findViewById(R.id.account_cell_time_left)).getName());
        assertEquals("7 days", value(R.id.account_cell_time_left));
        assertEquals("5", value(R.id.account_cell_authorized));
        assertEquals("1", value(R.id.account_cell_registered));
    }

    @Test
    public void accountCoachMarksShowOnTheFirstVisitOnly() {
        assertEquals(CoachMarksActivity.class.getName(), coachMarks.getComponent().getClassName());
        assertEquals("COACH_MARKS_ACCOUNT", coachMarks.getStringExtra("COACH_MARKS_SCREEN_KEY"));
        HomeTest.clickRow(home, R.string.left_menu_item_home);
        HomeTest.clickRow(home, R.string.left_menu_item_manage_account);
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void manageDevicesOpensTheTokenPageWithItsMenuItem() throws Exception {
        Intent page = tap(R.id.account_cell_manage_devices);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getDataString();
        // \Q and \E make the server URL match literally, dots included, while \w+ accepts any
        // token. Fetching the URL then checks that the server accepts the token and lists the
        // device.
        assertTrue(url, url.matches("\\Q" + api.url() + "devices?token=\\E\\w+&menu_item=manage_devices"));
        assertTrue(fetch(url).contains("Test phone"));
        assertEquals(View.GONE, home.findViewById(R.id.account_progressBar).getVisibility());
    }

    @Test
    public void manageAccountOpensTheDictionaryPageSignedIn() throws Exception {
        String url = tap(R.id.status_cell_manage_account).getDataString();
        // The page URL signs in by query, carrying the email and the encrypted password; the page
        // shows the email as its heading.
        assertTrue(url, url.startsWith(api.url() + "account?email=" + email + "&encrypted_password="));
        assertTrue(fetch(url).contains("<h1>" + email + "</h1>"));
    }

    /**
     * With the password changed elsewhere, the change-password row's request is refused: the error
     * dialog appears, no page opens and the progress bar is hidden again.
     */
    @Test
    public void aPageRefusedByTheServerShowsTheErrorDialog() throws Exception {
        changePasswordElsewhere(email, "secret2");
        // Clicked directly, not through tap(), because tap() waits for a started activity and none
        // comes here.
        home.findViewById(R.id.status_cell_change_password).findViewById(R.id.cell_account_layout).performClick();
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.error_authorization)));
        assertNull(Host.nextStartedActivity());
        assertEquals(View.GONE, home.findViewById(R.id.account_progressBar).getVisibility());
    }

    /**
     * A refused profile fetch stores a response with status fail. Even so, the email still shows,
     * the time-left cell is hidden and BuyActivity does not finish on opening.
     */
    @Test
    public void aRefusedProfileStillShowsTheAccountAndTheOffers() throws Exception {
        changePasswordElsewhere(email, "secret2");
        comeBack();
        assertEquals("fail", ProfileStorage.getLastProfileResponse().getStatus());
        assertEquals(email, value(R.id.account_cell_email));
        assertEquals(View.GONE, home.findViewById(R.id.account_cell_time_left).getVisibility());
        assertFalse(Host.start(new Intent(home, BuyActivity.class)).get().isFinishing());
    }

    /**
     * Walks one account through four changes, refetching after each. The plan with code 0 shows
     * data left and hides the buy button. The plan with code 1 ending in 30 days shows days left
     * and the raised device limit. A trial end set afterwards shows 3 days, 5 devices as for a new
     * trial, and the buy button again. The plan with code 1 ending in 400 days hides the time-left
     * cell.
     */
    @Test
    public void accountDetailsFollowThePlan() {
        api.setPlan(email, 0, new Date());
        comeBack();
        assertEquals(home.getString(R.string.account_cell_data_left),
                ((AccountCellView) home.findViewById(R.id.account_cell_time_left)).getName());
        assertEquals("2048.00 MB", value(R.id.account_cell_time_left));
        assertEquals(View.GONE, home.findViewById(R.id.account_action_button_layout).getVisibility());

        // The extra hour, 3,600,000 ms, keeps the time left above 30 whole days at the moment the
        // app reads it, so the expected day count holds while the test runs.
        api.setPlan(email, 1, new Date(System.currentTimeMillis() + 30 * DAY + 3600_000));
        api.setDeviceLimit(email, 1000);
        comeBack();
        assertEquals(home.getString(R.string.account_cell_time_left_subscription),
                ((AccountCellView) home.findViewById(R.id.account_cell_time_left)).getName());
        assertEquals("30 days", value(R.id.account_cell_time_left));
        assertEquals("1000", value(R.id.account_cell_authorized));

        api.setTrialEnd(email, new Date(System.currentTimeMillis() + 3 * DAY + 3600_000));
        comeBack();
        assertEquals("3 days", value(R.id.account_cell_time_left));
        assertEquals("5", value(R.id.account_cell_authorized));
        assertEquals(View.VISIBLE, home.findViewById(R.id.account_action_button_layout).getVisibility());

        api.setPlan(email, 1, new Date(System.currentTimeMillis() + 400 * DAY));
        comeBack();
        assertEquals(View.GONE, home.findViewById(R.id.account_cell_time_left).getVisibility());
    }

    /**
     * A new trial's offers screen names the 7 days left and shows both the subscription and the
     * pay-as-you-go sections.
     */
    @Test
    public void buyNowOpensTheOffersForATrial() {
        Activity buy = openOffers();
        assertEquals("Your free trial ends in 7 days", title(buy));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.buy_subscription_layout).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.buy_paygo_layout).getVisibility());
    }

    /**
     * Picking a price ends with the purchase-not-completed dialog. The screen stays open, no
     * MONTHLY_SUBSCRIPTION_KEY preference is written, and after a refetch the account is still a
     * trial.
     */
    @Test
    public void choosingAnOfferLeavesTheAccountUnpaidAndSaysSo() {
        Activity buy = openOffers();
        buy.findViewById(R.id.buy_monthly_1_devices_price).performClick();
        Host.runFor(300);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(buy.getString(R.string.buy_purchase_not_completed)));
        assertFalse(buy.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(buy).contains("MONTHLY_SUBSCRIPTION_KEY"));
        comeBack();
        assertEquals("Trial", value(R.id.account_cell_type));
    }

    @Test
    public void notNowReturns() {
        Activity buy = openOffers();
        TextView notNow = buy.findViewById(R.id.buy_not_now_link);
        assertTrue(notNow.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) notNow.getText();
        // Calls the first ClickableSpan's onClick directly, as LinkMovementMethod would on a tap;
        // the screen then finishes with RESULT_CANCELED.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notNow);
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
    }

    /**
     * Opens one fresh offers screen for each case: a trial that ended a day ago, a trial with half
     * a day left, the data plan with the subscription section hidden, a subscription ending at a
     * fixed timestamp so the formatted end is exact, and a subscription that ended a day ago.
     */
    @Test
    public void offersAndTitleFollowTheProfile() {
        assertEquals("Your free trial has ended",
                title(offersFor(() -> api.setTrialEnd(email, new Date(System.currentTimeMillis() - DAY)))));
        assertEquals("Your free trial ends today",
                title(offersFor(() -> api.setTrialEnd(email, new Date(System.currentTimeMillis() + DAY / 2)))));
        Activity paygo = offersFor(() -> api.setPlan(email, 0, new Date()));
        assertEquals("You have 2048MB of 2048MB left", title(paygo));
        assertEquals(View.GONE, paygo.findViewById(R.id.buy_subscription_layout).getVisibility());
        assertEquals("Your subscription ends at 3:07pm on 01/02/35",
                title(offersFor(() -> api.setPlan(email, 1, new Date(2051363220000L)))));
        assertEquals("Your subscription has ended",
                title(offersFor(() -> api.setPlan(email, 1, new Date(System.currentTimeMillis() - DAY)))));
    }
}
