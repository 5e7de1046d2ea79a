/*
 * Tests the Service settings screen inside Home against the local API server. It covers each
 * service row matching the server, turning ad blocking on, a refused change rolling back, the
 * networks choice being persisted, and titles surviving the help panel. Each test gets its own
 * account from the instance counter. The lookups search only the ServiceSettingsFragment's view,
 * and HybridHomeTest uses the public cell lookup as well.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.dialog.ErrorDialogFragment;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.SetServicesRequest;
import com.talbebex.jalmelor.services.ServiceCellView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import start.AppTest;
import start.Host;

import v5.ConnectionPolicy;

public class ServiceSettingsTest extends AppTest {

    /**
     * JUnit 4 makes one instance per test method, so each test's email is services1, services2 and
     * so on.
     */
    private static int accounts;
    /** One account a test: the stand-in keeps the devices of earlier tests. */
    private final String email = "services" + ++accounts + "@test.invalid";

    /** A view of the Service settings screen (Home's hidden screens have views of the same ids). */
    private static <T extends View> T view(HomeActivity home, int id) {
        // The type T comes from the caller's target type without a check, so a wrong type fails at
        // the caller with ClassCastException.
        return home.getSupportFragmentManager().findFragmentByTag("ServiceSettingsFragment").requireView().findViewById(id);
    }

    /**
     * Public so that other screens' tests can flip a service row the same way.
     */
    public static ServiceCellView cell(HomeActivity home, int id) {
        return view(home, id);
    }

    @Test
    public void showsEachServiceAsTheServerHoldsItAndTurnsAdBlockingOn() {
        HomeActivity home = HomeTest.openHome(email).get();
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        int[] cells = {R.id.service_settings_compression, R.id.service_settings_ad_blocking,
                R.id.service_settings_encryption, R.id.service_settings_video_optimization};
        for (int id : cells) {
            // Each row's checked state must equal the server's flag for that row's service id.
            assertEquals(api.serviceActive(email, cell(home, id).getServiceId()), cell(home, id).getChecked());
        }
        assertFalse(((TextView) view(home, R.id.service_settings_status_header)).getText().toString().isEmpty());

        ServiceCellView adBlocking = cell(home, R.id.service_settings_ad_blocking);
        // A new account starts with ad blocking off, which the click below relies on.
        assertFalse(adBlocking.getChecked());
        adBlocking.findViewById(R.id.ivSettingOn).performClick();
        assertTrue(Host.runUntil(() -> api.serviceActive(email, SetServicesRequest.AD_BLOCKING_SERVICE_ID), 10000));
        Host.runFor(300);
        // Shown again from the services the request read back.
        HomeTest.clickRow(home, R.string.left_menu_item_home);
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        assertTrue(cell(home, R.id.service_settings_ad_blocking).getChecked());
    }

    @Test
    public void refusedChangeRestoresTheRowAndShowsTheError() {
        HomeActivity home = HomeTest.openHome(email).get();
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        // The server no longer knows the account this device is signed in with.
        ClientProfile.storeUserEmail("gone@test.invalid");
        ServiceCellView adBlocking = cell(home, R.id.service_settings_ad_blocking);
        adBlocking.findViewById(R.id.ivSettingOn).performClick();
        // instanceof is false on null, so this waits until the error fragment has been added.
        assertTrue(Host.runUntil(() -> home.getSupportFragmentManager()
                .findFragmentByTag("ErrorDialogFragment") instanceof ErrorDialogFragment, 10000));
        Host.runFor(300);
        // The row must fall back to off after the refusal, even though it was clicked on.
        assertFalse(adBlocking.getChecked());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("There is no account for gone@test.invalid."));
    }

    @Test
    public void networksChoiceIsWhatAutoProtectionReads() {
        HomeActivity home = HomeTest.openHome(email).get();
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        // Opens the networks dialog, which is a list AlertDialog.
        view(home, R.id.hintClickableArea).performClick();
        Host.runFor(300);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Host.runFor(300);
        // A new ConnectionPolicy reads the stored choice, so this checks that the choice was saved
        // and not only shown.
        ConnectionPolicy.NetworkSettings settings = new ConnectionPolicy().getNetworkSettings();
        assertTrue(settings.isMobileEnabled() && settings.isSecuredWifiEnabled() && settings.isUnsecuredWifiEnabled());
        assertEquals(home.getString(R.string.service_settings_networks_all),
                ((TextView) view(home, R.id.tvValue)).getText().toString());
    }

    @Test
    public void bothScreensKeepTheirTitlesWhenTheHelpPanelCloses() {
        HomeActivity home = HomeTest.openHome(email).get();
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        // Visiting Server location and coming back leaves both screens' fragments in Home before
        // the help checks.
        HomeTest.clickRow(home, R.string.left_menu_item_server_location);
        HomeTest.clickRow(home, R.string.left_menu_item_service_settings);
        assertEquals(home.getString(R.string.left_menu_item_service_settings), titleAfterHelp(home));
        HomeTest.clickRow(home, R.string.left_menu_item_server_location);
        assertEquals(home.getString(R.string.left_menu_item_server_location), titleAfterHelp(home));
    }

    /** Opens and closes the help panel from the action bar, then reads the title. */
    private static String titleAfterHelp(HomeActivity home) {
        // Two passes: the first click opens the help panel and the second closes it.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.help_image_layout).performClick();
            // The panel slides as it is drawn.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            for (int frame = 0; frame < 20; frame++) {
                Host.runFor(50);
                home.getWindow().getDecorView().draw(new Canvas(bitmap));
            }
        }
        // Read after the close, which is when a wrong title would show.
        return ((TextView) home.findViewById(R.id.actionBarTitleTextView)).getText().toString();
    }
}
