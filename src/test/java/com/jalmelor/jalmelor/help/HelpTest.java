/*
 * Tests the help panel that slides up over Home. Each test signs in a fresh account and keeps
 * Home's SlidingUpPanelLayout. Helpers read the fragment in fragment_help_container, click list
 * rows and press back, letting frames run so the panel settles before its state is read. The tests
 * walk from the root list into each topic list and into a single topic and back out, check that
 * the support link opens a mail chooser, and check that the help icon toggles the panel and
 * another drawer row collapses it.
 */
package com.jalmelor.jalmelor.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.ui.help.HelpTopicFragment;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.pwf.hybrid.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;

import start.AppTest;
import start.Host;

public class HelpTest extends AppTest {

    /**
     * Static counter bumped once per test, so each test registers an email no earlier test in this
     * class used.
     */
    private static int accounts;

    private HomeActivity home;
    private SlidingUpPanelLayout panel;

    @Before
    public void openHome() {
        home = HomeTest.openHome("help" + ++accounts + "@test.invalid").get();
        panel = home.findViewById(R.id.sliding_layout);
    }

    private Fragment helpScreen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_help_container);
    }

    private String text(int id) {
        return ((TextView) helpScreen().requireView().findViewById(id)).getText().toString();
    }

    private void choose(int list, int position) {
        ListView view = helpScreen().requireView().findViewById(list);
        // performItemClick needs a row view, so the adapter builds one for the position, and the
        // position also serves as the row id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        Host.runFor(300);
    }

    private void back() {
        home.onBackPressed();
        // The panel state is read right after these calls, so each lets 500 ms of frames pass
        // first.
        Host.frames(home, 500);
    }

    private void openHelp() {
        HomeTest.clickRow(home, R.string.left_menu_item_help);
        Host.frames(home, 500);
    }

    private void clickHelpIcon() {
        home.findViewById(R.id.help_image_layout).performClick();
        Host.frames(home, 500);
    }

    @Test
    public void helpOpensThePanelEachListATopicAndBackWalksOut() {
        openHelp();
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        int[] lists = {R.string.help_list_troubleshooting, R.string.help_list_faqs, R.string.help_list_tips};
        // Root rows 0, 1 and 2 must open the troubleshooting, FAQ and tips lists in that order,
        // and each back must return to HelpRootFragment.
        for (int i = 0; i < lists.length; i++) {
            choose(R.id.help_root_list, i);
            assertEquals(home.getString(lists[i]), text(R.id.help_list_title));
            back();
            assertTrue(helpScreen() instanceof HelpRootFragment);
        }
        // Row 1 is the FAQ list, so topic 2 must show the third entry of both the FAQ title and
        // text arrays.
        choose(R.id.help_root_list, 1);
        choose(R.id.help_topic_list, 2);
        assertTrue(helpScreen() instanceof HelpTopicFragment);
        assertEquals(home.getResources().getStringArray(R.array.help_faqs_titles)[2], text(R.id.help_topic_title));
        assertEquals(home.getResources().getStringArray(R.array.help_faqs_texts)[2], text(R.id.help_topic_text));

        // The topic's own back button goes up one level to the FAQ list. After that, the first
        // back reaches the root with the panel still open and the second collapses the panel.
        helpScreen().requireView().findViewById(R.id.help_back_button).performClick();
        Host.runFor(300);
        assertEquals(home.getString(R.string.help_list_faqs), text(R.id.help_list_title));
        back();
        assertTrue(helpScreen() instanceof HelpRootFragment);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        back();
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void contactSupportWritesToTheDictionarysAddress() {
        openHelp();
        TextView link = helpScreen().requireView().findViewById(R.id.help_root_support_email);
        Spanned text = (Spanned) link.getText();
        // Invokes the first clickable span directly, as a tap would. The result must be a chooser
        // that wraps an ACTION_SEND with exactly one recipient.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent chooser = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@jalmelor.invalid"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theHelpIconTogglesThePanelAndAnotherRowClosesIt() {
        clickHelpIcon();
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        clickHelpIcon();
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        // With help open, choosing another drawer row must collapse the panel.
        openHelp();
        HomeTest.clickRow(home, R.string.left_menu_item_about);
        Host.frames(home, 500);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
    }
}
