/*
 * Robolectric tests open HomeActivity and use its side-menu rows to reach the status and usage
 * screens, then check what their cells show. Each test opens home for its own email, and the
 * helpers from HomeTest click the menu rows and find the fragment on screen. Usage tests first add
 * sessions to the `api` inherited from AppTest, then switch the scope buttons and read the total
 * for each period. Status tests drive the connection by sending back the VPN consent result or by
 * setting shadowed Wi-Fi services. Host.runUntil polls for asynchronous results until a timeout in
 * milliseconds runs out.
 */
package status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalmelor.jalmelor.CoachMarksActivity;
import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.talbebex.jalmelor.status.StatusCell;

import java.util.Date;
import java.util.List;

import k5.ConnectionStateManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import start.AppTest;
import start.Host;

public class StatusAndUsageTest extends AppTest {

    /**
     * Milliseconds in a day, 86,400,000; the 1000L makes the product a long, which seedSessions
     * needs because 100 * DAY (8,640,000,000) is past the int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Set by openHome, and every helper below reads it, so each test must call openHome first.
     */
    private HomeActivity home;

    private void openHome(String email) {
        home = HomeTest.openHome(email).get();
    }

    private void clickRow(int titleRes) {
        HomeTest.clickRow(home, titleRes);
    }

    private Fragment shown() {
        return HomeTest.shown(home);
    }

    /**
     * The view found must be a StatusCell, or the cast throws ClassCastException; an id that is
     * not present gives null and then a NullPointerException.
     */
    private String value(View screen, int id) {
        return ((StatusCell) screen.findViewById(id)).getValue();
    }

    /**
     * Clicks the scope button before reading the row inside the period's container, so the value
     * belongs to the scope just chosen; the scope stays selected after the call, and the child
     * count check at the end of the usage test relies on that.
     */
    private String total(View screen, int period, int row, boolean allDevices) {
        screen.findViewById(allDevices ? R.id.usage_scope_all_devices : R.id.usage_scope_this_device).performClick();
        return value(screen.findViewById(period), row);
    }

    /** This device's sessions 2 and 100 days ago, another device's 20 days ago. */
    private void seedSessions(String email) {
        long now = System.currentTimeMillis();
        api.addDevice(email, "tablet-2", "Tablet");
        // The third argument is the session length in seconds and the fourth its traffic, which
        // the usage screen shows in MB: 3600 s shows as "1 h 00 min" and 60 as "60.00 MB".
        api.addSession(email, ClientProfile.getDeviceID(), new Date(now - 2 * DAY), 3600, 60);
        api.addSession(email, "tablet-2", new Date(now - 20 * DAY), 1800, 30);
        api.addSession(email, ClientProfile.getDeviceID(), new Date(now - 100 * DAY), 7200, 120);
    }

    @Test
    public void statusFollowsActivateAndShowsDisconnectedAfterDeactivate() {
        openHome("status@test.invalid");
        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        // The action button asks for VPN consent first, so the consent intent is kept here and its
        // result is delivered later.
        Intent consent = shadowOf(home).getNextStartedActivity();
        clickRow(R.string.left_menu_item_status);
        View status = shown().getView();
        assertEquals("Disconnected", value(status, R.id.status_cell_connection));

        // The user grants the VPN consent; the status screen follows the connection.
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(Host.runUntil(() -> "Connected".equals(value(status, R.id.status_cell_connection)), 10000));
        assertEquals("New York", value(status, R.id.status_cell_server));
        assertEquals("United States", value(status, R.id.status_cell_server_location));
        assertEquals("127.0.0.1", value(status, R.id.status_cell_ip));
        assertEquals("Loopback", value(status, R.id.status_cell_location));

        clickRow(R.string.left_menu_item_home);
        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        // Waits for the connection state itself to reach DISABLED before going back to status, so
        // the screen is read only after the disconnect has finished.
        assertTrue(Host.runUntil(() -> ConnectionStateManager.getState() == ConnectionStateManager.State.DISABLED, 5000));
        clickRow(R.string.left_menu_item_status);
        assertEquals("Disconnected", value(status, R.id.status_cell_connection));
        assertEquals("Not connected", value(status, R.id.status_cell_server));

        // The location row opens the server list.
        status.findViewById(R.id.status_cell_server_location).performClick();
        // Runs 300 ms of scheduled work so the fragment change is done before its tag is read.
        Host.runFor(300);
        assertEquals("ServerSelectFragment", shown().getTag());
    }

    @Test
    public void statusShowsAWifiMissingFromTheScansAsUnsecured() {
        openHome("wifi@test.invalid");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        // The active network is connected Wi-Fi with SSID "Home", but the only scan result is
        // "Cafe" with WPA2, so the connected network has no scan entry to take its security from;
        // the security cell is expected to show none_text.
        ScanResult other = new ScanResult();
        other.SSID = "Cafe";
        other.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(List.of(other));

        clickRow(R.string.left_menu_item_status);
        assertEquals(home.getString(R.string.none_text), value(shown().getView(), R.id.status_cell_network_security));
    }

    @Test
    public void statusCoachMarksShowOnTheFirstVisitOnly() {
        openHome("marks@test.invalid");
        clickRow(R.string.left_menu_item_status);
        // The first visit to status starts CoachMarksActivity, and the test starts that intent
        // itself to check the screen's text and close button.
        Intent marks = Host.nextStartedActivity();
        assertEquals(CoachMarksActivity.class.getName(), marks.getComponent().getClassName());
        Activity screen = Host.start(marks).get();
        assertTrue(Host.texts(screen.findViewById(android.R.id.content))
                .contains(screen.getString(R.string.coachmarks_location_message)));
        screen.findViewById(R.id.coachmarks_close).performClick();
        assertTrue(screen.isFinishing());

        clickRow(R.string.left_menu_item_home);
        // After leaving and coming back to status, the test expects no activity to be started.
        clickRow(R.string.left_menu_item_status);
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void usageShowsThisDeviceAndAllDevicesPerPeriod() {
        openHome("usage@test.invalid");
        seedSessions("usage@test.invalid");
        clickRow(R.string.left_menu_item_usage);
        View usage = shown().getView();
        // Waits until the session list has two rows; these are this device's sessions from 2 and
        // 100 days ago, which shows the default scope is this device.
        assertTrue(Host.runUntil(() -> ((ViewGroup) usage.findViewById(R.id.usage_sessions)).getChildCount() == 2, 10000));

        // For this device only, the week holds the 2-day session (60 MB, 3600 s); the month adds
        // nothing because the 20-day session belongs to the tablet; six months adds the 100-day
        // session, 60 + 120 = 180 MB.
        assertEquals("60.00 MB", total(usage, R.id.usage_week, R.id.usage_traffic, false));
        assertEquals("1 h 00 min", total(usage, R.id.usage_week, R.id.usage_duration, false));
        assertEquals("15.00 MB", total(usage, R.id.usage_week, R.id.usage_savings, false));
        assertEquals("60.00 MB", total(usage, R.id.usage_month, R.id.usage_traffic, false));
        assertEquals("180.00 MB", total(usage, R.id.usage_six_months, R.id.usage_traffic, false));
        // For all devices, the month adds the tablet's 30 MB (60 + 30 = 90), and six months holds
        // all three sessions (60 + 30 + 120 = 210).
        assertEquals("90.00 MB", total(usage, R.id.usage_month, R.id.usage_traffic, true));
        assertEquals("210.00 MB", total(usage, R.id.usage_six_months, R.id.usage_traffic, true));
        // The last total call left the scope on all devices, so the list now shows all three
        // sessions.
        assertEquals(3, ((ViewGroup) usage.findViewById(R.id.usage_sessions)).getChildCount());
    }

    @Test
    public void usageShowsTheNetworkErrorWhenTheServerIsDown() {
        openHome("down@test.invalid");
        // The finally block clears the down flag even when the assertion fails.
        api.setDown(true);
        try {
            clickRow(R.string.left_menu_item_usage);
            String error = home.getString(R.string.network_connection_error);
            // Passes once the latest dialog's texts contain the network error; while no dialog
            // exists it just keeps polling.
            assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && Host.texts(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error), 10000));
        } finally {
            api.setDown(false);
        }
    }

    /**
     * The sw600dp qualifier selects the tablet resources, where a single menu row shows status and
     * usage in one fragment.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsStatusAndUsageTogether() {
        openHome("tablet@test.invalid");
        seedSessions("tablet@test.invalid");
        clickRow(R.string.left_menu_item_status_and_usage);
        assertEquals("StatusAndUsageFragment", shown().getTag());
        assertEquals(CoachMarksActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        View both = shown().getView();
        // 180 MB is this device's six-month total, so without any scope click the combined screen
        // also starts on this device.
        assertTrue(Host.runUntil(() -> "180.00 MB".equals(value(both.findViewById(R.id.usage_six_months), R.id.usage_traffic)), 10000));
        assertEquals("Disconnected", value(both, R.id.status_cell_connection));
    }
}
