/*
 * Drives a paid purchase end to end. It registers an account, opens Home and walks from the
 * account screen to the offers intent, then starts the purchase screen with BillingService's
 * static paid field set through reflection. It checks that the purchase finishes with RESULT_OK
 * and stores the monthly subscription preference. It then hands that result back to the stopped
 * Home and waits for the account cells to show a subscription for three devices. The @After hook
 * puts the field back, because a static value would otherwise carry into later tests in the same
 * process.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.jalmelor.account.AccountCellView;
import com.jalmelor.pwf.hybrid.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import start.AppTest;
import start.Host;

public class PaidPurchaseTest extends AppTest {

    /** The stand-in answers unpaid; only this test turns its paid field, and turns it back. */
    private static void setPaid(boolean value) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, so the test fails
        // at once; the null target works only because the field is static.
        Field paid = BillingService.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, value);
    }

    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    @Test
    public void aPaidPurchaseReachesTheServerAndTheAccountScreenShowsIt() throws Exception {
        ActivityController<HomeActivity> controller = HomeTest.openHome("paid@test.invalid");
        HomeActivity home = controller.get();
        HomeTest.clickRow(home, R.string.left_menu_item_manage_account);
        // Drains the start recorded by the account row, so the next call returns the offers intent
        // that the action button starts.
        Host.nextStartedActivity();
        home.findViewById(R.id.account_action_button).performClick();
        Intent offers = Host.nextStartedActivity();
        // Home is paused and stopped while the purchase screen is in front, so that restart below
        // can replay its return.
        controller.pause().stop();

        setPaid(true);
        Activity buy = Host.start(offers).get();
        buy.findViewById(R.id.buy_monthly_3_devices_price).performClick();
        assertTrue(Host.runUntil(buy::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(buy).getBoolean("MONTHLY_SUBSCRIPTION_KEY", false));

        // The order restart, receiveResult, resume follows Android, which delivers
        // onActivityResult before onResume when an activity comes back to the front.
        controller.restart();
        shadowOf(home).receiveResult(offers, Activity.RESULT_OK, null);
        controller.resume();
        AccountCellView type = home.findViewById(R.id.account_cell_type);
        assertTrue(Host.runUntil(() -> "Subscription".equals(type.getValue()), 5000));
        assertEquals("3", ((AccountCellView) home.findViewById(R.id.account_cell_authorized)).getValue());
        assertEquals(View.GONE, home.findViewById(R.id.account_action_button_layout).getVisibility());
    }
}
