/*
 * Robolectric tests of the About and the Rate and share pages opened from the home screen's menu,
 * each on a home screen signed in with its own account from a static counter. open() checks that a
 * link starts TermsPolicyActivity, starts it and returns the texts on its window. chosen() checks
 * that a chooser was started and unwraps the intent it offers; assertSharesTheApp() expects that
 * intent to be a plain-text send of the share text.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.jalmelor.TermsPolicyActivity;
import com.jalmelor.pwf.hybrid.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.AppTest;
import start.Host;

public class AboutTest extends AppTest {

    private static int accounts;

    private HomeActivity home;

    @Before
    public void openHome() {
        home = HomeTest.openHome("about" + ++accounts + "@test.invalid").get();
    }

    /** The activity a link opens, started, and the texts it shows. */
    private List<String> open(int link) {
        home.findViewById(link).performClick();
        Intent intent = Host.nextStartedActivity();
        assertEquals(TermsPolicyActivity.class.getName(), intent.getComponent().getClassName());
        Activity document = Host.start(intent).get();
        // Runs the looper for 300 ms so the document's text is in place before the texts are
        // collected.
        Host.runFor(300);
        return Host.texts(document.getWindow().getDecorView());
    }

    /** The intent a chooser offers, after checking that a chooser was started. */
    private static Intent chosen() {
        Intent chooser = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSharesTheApp() {
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsAndThePolicy() {
        HomeTest.clickRow(home, R.string.left_menu_item_about);
        assertEquals("Version 1.0", ((TextView) home.findViewById(R.id.about_version)).getText().toString());

        List<String> terms = open(R.id.about_terms_link);
        assertTrue(terms.contains(home.getString(R.string.terms_title)));
        // The texts are joined with newlines, so the check below, which starts with a newline,
        // holds only when that sentence begins a line rather than the first text.
        String text = String.join("\n", terms);
        assertTrue(text, text.contains("JalmeLor terms of service"));
        assertTrue(text, text.contains("\nYou register with an email address"));

        List<String> policy = open(R.id.about_policy_link);
        assertTrue(policy.contains(home.getString(R.string.policy_title)));
        assertTrue(String.join("\n", policy).contains("JalmeLor privacy policy"));
    }

    /**
     * The sw600dp-land qualifiers select the tablet layout, whose menu has a combined About and
     * share row and whose About page has a share button.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onTabletsAboutAlsoShares() {
        HomeTest.clickRow(home, R.string.left_menu_item_about_and_share);
        // Only the end of the version text is compared on this layout.
        assertTrue(((TextView) home.findViewById(R.id.about_version)).getText().toString().endsWith("1.0"));
        home.findViewById(R.id.about_share_button).performClick();
        assertSharesTheApp();
    }

    @Test
    public void rateAndShareSendsTheShareIntent() {
        HomeTest.clickRow(home, R.string.left_menu_item_rate_and_share);
        home.findViewById(R.id.share_button).performClick();
        assertSharesTheApp();
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        HomeTest.clickRow(home, R.string.left_menu_item_rate_and_share);
        home.findViewById(R.id.rate_button).performClick();
        Intent page = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), page.getDataString());
    }

    @Test
    public void withoutAStoreRateSaysSo() {
        // With activity checks on, Robolectric refuses to start an intent that no activity
        // resolves, as on a device without a store; the app then shows the rate_no_store toast.
        shadowOf(Host.app()).checkActivities(true);
        HomeTest.clickRow(home, R.string.left_menu_item_rate_and_share);
        home.findViewById(R.id.rate_button).performClick();
        assertEquals(home.getString(R.string.rate_no_store), ShadowToast.getTextOfLatestToast());
    }
}
