/*
 * Robolectric tests of ErrorDialogFragment, fed server error JSON over a signed-in
 * RegistrationActivity. @Before stores an email, the encrypted password the test server returns
 * for a new account, and a device under this device's id. show() displays the dialog, runs for 200
 * ms and returns its window's texts as one string. press() clicks a dialog button, and started()
 * waits for the next started activity and fails if there is none.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.ProfileStorage;

import org.junit.Before;
import org.junit.Test;

import start.AppTest;
import start.Host;

public class ErrorDialogTest extends AppTest {

    private FragmentActivity screen;

    @Before
    public void signedInScreen() {
        ClientProfile.storeUserEmail("dialog@test.invalid");
        ClientProfile.storeEncryptedPassword(api.addAccount("dialog@test.invalid", "secret1"));
        api.addDevice("dialog@test.invalid", ClientProfile.getDeviceID(), "Phone");
        screen = (FragmentActivity) Host.start(new Intent(Host.app(), RegistrationActivity.class)).get();
    }

    private String show(String json) {
        ErrorDialogFragment.showDialog(screen.getSupportFragmentManager(), json);
        Host.runFor(200);
        return Host.texts(((ErrorDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ErrorDialogFragment")).getDialog().getWindow().getDecorView()).toString();
    }

    private void press(int button) {
        ((ErrorDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment"))
                .getDialog().findViewById(button).performClick();
        Host.runFor(200);
    }

    private Intent started() {
        Intent next = Host.awaitStarted(10000);
        assertNotNull(next);
        return next;
    }

    /**
     * An empty ProfileResponse is stored as the last one before the 9905 response is shown. That
     * response brings the device-limit text naming the signed-in email and a manage-devices
     * neutral button, which opens the server's token page with menu_item=manage_devices.
     */
    @Test
    public void deviceLimitOffersManageDevicesOnTheTokenPage() {
        ProfileStorage.setLastProfileResponse(new ProfileResponse());
        String texts = show("{\"status\":\"fail\",\"code\":\"9905\"}");
        assertTrue(texts.contains(screen.getString(R.string.register_device_limit_reached_error_text, "dialog@test.invalid")));
        assertTrue(texts.contains(screen.getString(R.string.manage_devices_button_title)));
        press(R.id.error_neutral_button);
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(api.url()));
        assertTrue(page.getDataString().contains("token=") && page.getDataString().contains("menu_item=manage_devices"));
    }

    /**
     * A dialog entry of type url without a title still leaves the message and the confirm button,
     * and confirming removes the fragment.
     */
    @Test
    public void aDialogEntryWithoutTitleStillLetsTheUserCloseIt() {
        String texts = show("{\"status\":\"fail\",\"message\":\"Plan ended\",\"dialog\":[{\"type\":\"url\"}]}");
        assertTrue(texts, texts.contains("Plan ended") && texts.contains(screen.getString(R.string.error_dialog_confirm_button_title)));
        press(R.id.error_confirm_button);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment"));
    }

    /**
     * Confirming the 9908 response starts RegistrationActivity with FLAG_ACTIVITY_CLEAR_TASK and
     * finishes the current screen.
     */
    @Test
    public void sessionCodeSendsBackToRegistration() {
        show("{\"status\":\"fail\",\"code\":\"9908\",\"message\":\"Device removed\"}");
        press(R.id.error_confirm_button);
        Intent next = started();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    /**
     * The stored encrypted password is replaced with one the server does not accept. Confirming
     * the 0011 dialog then opens HomeActivity with GO_TO_HOME_EXTRA and leaves
     * PasswordChangeController's saved bundle flagged with an incorrect password.
     */
    @Test
    public void authorizationErrorVerifiesThePasswordAndReopensHome() {
        ClientProfile.storeEncryptedPassword("no-longer-valid");
        String texts = show("{\"status\":\"fail\",\"code\":\"0011\"}");
        assertTrue(texts.contains(screen.getString(R.string.error_authorization)));
        press(R.id.error_confirm_button);
        Intent home = started();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.GO_TO_HOME_EXTRA, false));
        assertNotNull(PasswordChangeController.savedBundle);
        assertTrue(PasswordChangeController.savedBundle.getBoolean("BUNDLE_KEY_INCORRECT_PASSWORD"));
    }
}
