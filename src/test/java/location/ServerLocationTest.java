/*
 * Checks that the server picked on the Server location screen is the gateway the VPN profile uses
 * on Activate, and that Automatic returns to the nearest server. The test stores Home in the home
 * field before row and activate read it. After each activation the VPN is switched off again, so
 * the next activation starts from DISABLED.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.HomeTest;
import com.jalmelor.pwf.hybrid.R;

import java.util.List;

import k5.ConnectionStateManager;

import org.junit.Test;
import org.strongswan.android.logic.VpnStateService;

import start.AppTest;
import start.Host;

public class ServerLocationTest extends AppTest {

    private HomeActivity home;

    /** The row of the server location list whose texts contain the text. */
    private View row(String text) {
        // Looks only inside the ServerSelectFragment's view. A missing fragment throws
        // NullPointerException; a fragment without a view makes requireView throw.
        ViewGroup list = home.getSupportFragmentManager().findFragmentByTag("ServerSelectFragment").requireView()
                .findViewById(R.id.server_location_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by substring of the row's joined texts, so the first row containing the text
            // wins.
            if (Host.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Activate on Home with the VPN consent granted; returns the host the VPN connected to; then Deactivate. */
    private String activate() {
        HomeTest.clickRow(home, R.string.left_menu_item_home);
        HomeTest.activate(home);
        // Read while still connected, before Deactivate replaces the state.
        String gateway = Host.service(VpnStateService.class).getProfile().getGateway();
        home.findViewById(R.id.hybrid_home_status_action_button).performClick();
        // Waits up to 5 s for DISABLED so the next activation is not made over a live connection.
        assertTrue(Host.runUntil(() -> ConnectionStateManager.getState() == ConnectionStateManager.State.DISABLED, 5000));
        return gateway;
    }

    @Test
    public void chosenLocationIsWhereActivateConnectsAndAutomaticGoesBackToTheNearest() {
        home = HomeTest.openHome("location@test.invalid").get();
        HomeTest.clickRow(home, R.string.left_menu_item_server_location);
        List<String> texts = Host.texts(home.findViewById(R.id.server_location_list));
        for (String server : new String[] {"New York", "Dallas", "London", "Frankfurt", "Tokyo"}) {
            assertTrue(texts.toString(), texts.toString().contains(server));
        }
        // The nearest entry is the formatted string with "New York", so that is the nearest server
        // here.
        assertTrue(texts.contains(home.getString(R.string.server_location_nearest, "New York")));

        row("Tokyo").performClick();
        Host.runFor(300);
        assertEquals("jp-tyo-1.vpn.invalid", activate());

        HomeTest.clickRow(home, R.string.left_menu_item_server_location);
        row(home.getString(R.string.server_location_automatic)).performClick();
        Host.runFor(300);
        // After Automatic, the gateway is the New York host again, not Tokyo's.
        assertEquals("us-ny-1.vpn.invalid", activate());
    }
}
