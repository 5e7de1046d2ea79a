/*
 * Robolectric tests start the VPN through VpnConnector and check the states ConnectionStateManager
 * reports, the profile handed to the engine's VpnStateService, and the error path for an account
 * over its device limit. signIn prepares each test: it stores credentials, registers the device on
 * the `api` from AppTest, and runs the init request to completion. Only after that does it attach
 * a listener and a local broadcast receiver that record every state change. Other tests drive the
 * auto state through a connectivity broadcast and through the boot receiver.
 */
package vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.core.bean.InitBean;
import com.jalmelor.services.InitRequestHelper;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.talbebex.jalmelor.BootCompletedReceiver;

import java.util.ArrayList;
import java.util.List;

import account.AccountState;

import k5.ConnectionStateManager;
import k5.ConnectionStateManager.State;

import org.junit.Test;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.VpnStateService;

import start.AppTest;
import start.Host;

public class VpnConnectorTest extends AppTest {

    /**
     * Each state ConnectionStateManager reports after signIn, in order; states from the init
     * request are not recorded because the listener is added last.
     */
    private final List<State> heard = new ArrayList<>();
    /**
     * Counts local ACTION_STATE_CHANGED broadcasts; comparing this with heard's size shows whether
     * each state change sent one broadcast.
     */
    private int broadcasts;

    /** A registered account on the stand-in, signed in on this device, with the server list. */
    private void signIn(String email) {
        ClientProfile.storeUserEmail(email);
        ClientProfile.storeEncryptedPassword(api.addAccount(email, "secret1"));
        api.addDevice(email, ClientProfile.getDeviceID(), "Phone");
        SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        spiceManager.start(Host.app());
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; only a success sets it, so a failed init leaves it false and the wait below
        // fails after 10,000 ms.
        boolean[] done = new boolean[1];
        spiceManager.execute(new InitRequestHelper.InitRequest(JalmeLorApplication.getInstance().getConfigHolder().getInitParams()),
                new InitRequestHelper.PendingInitRequestListener() {
                    @Override
                    public void onRequestSuccess(InitBean initBean) {
                        done[0] = true;
                    }
                });
        assertTrue(Host.runUntil(() -> done[0], 10000));
        ConnectionStateManager.addListener(() -> heard.add(ConnectionStateManager.getState()));
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(ConnectionStateManager.ACTION_STATE_CHANGED));
    }

    @Test
    public void startConnectsWithTheServersAnswerAndStopDisables() {
        signIn("vpn@test.invalid");

        VpnConnector.getInstance().start(Host.app());
        assertTrue(Host.runUntil(ConnectionStateManager::isConnected, 10000));

        // The engine reports CONNECTED only when the profile has a gateway, user name and
        // password, so the checks below confirm the profile was built from the server's answer.
        VpnProfile profile = Host.service(VpnStateService.class).getProfile();
        assertEquals(ClientProfile.getStoredServerIp(), profile.getGateway());
        assertTrue(profile.getUsername().length() > 0 && profile.getPassword().length() > 0);
        // The test expects exactly these three changes and one broadcast for each, with
        // REQUEST_CONFIG first, while the app waits for the server.
        assertEquals(List.of(State.REQUEST_CONFIG, State.CONNECTING, State.CONNECTED), heard);
        assertEquals(3, broadcasts);

        // Stops through the hybrid VpnHelper instead of VpnConnector, then checks that DISABLED is
        // also the last state recorded.
        new hybrid.VpnHelper(null).stop();
        assertTrue(Host.runUntil(() -> ConnectionStateManager.getState() == State.DISABLED, 5000));
        assertEquals(State.DISABLED, heard.get(heard.size() - 1));
    }

    @Test
    public void theFirstConnectivityCheckKeepsTheConnectionOnAWorkingNetwork() {
        signIn("check@test.invalid");
        VpnConnector.getInstance().start(Host.app());
        assertTrue(Host.runUntil(ConnectionStateManager::isConnected, 10000));
        // The first check runs 10 s after connecting, then a restart would reach the main looper.
        // Its ping probe fails at once on this machine.
        Host.runFor(10000);
        // The extra second runs whatever the check posted to the main looper; a restart would add
        // CONNECTING to heard, so an unchanged list shows the connection was kept.
        Host.runFor(1000);
        assertEquals(List.of(State.REQUEST_CONFIG, State.CONNECTING, State.CONNECTED), heard);
    }

    @Test
    public void anAccountOverItsDeviceLimitIsRefusedBeforeConnecting() {
        signIn("limit@test.invalid");
        // With this device from signIn plus tablet-2, the account has two devices against a limit
        // of one.
        api.addDevice("limit@test.invalid", "tablet-2", "Tablet");
        api.setDeviceLimit("limit@test.invalid", 1);

        VpnConnector.getInstance().start(Host.app());
        // The refusal reaches the user as a started HomeActivity intent rather than a state
        // change, and CONNECTED is never recorded.
        Intent home = Host.awaitStarted(10000);
        assertEquals(com.jalmelor.jalmelor.HomeActivity.SHOW_ERROR_ACTION, home.getAction());
        assertTrue(home.getStringExtra(com.jalmelor.jalmelor.HomeActivity.ERROR_MESSAGE_JSON_KEY).contains("\"9905\""));
        assertFalse(heard.contains(State.CONNECTED));
    }

    @Test
    public void autoStateProtectsANetworkItIsSetForWhenTheNetworkChanges() {
        signIn("auto@test.invalid");
        // When VpnService.prepare returns null, consent is already granted, so no consent activity
        // is needed to connect.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // Turns on the auto state and protection on mobile networks, which matches the TYPE_MOBILE
        // network set above; commit writes synchronously, before the broadcast is sent.
        lib.base.common.data.store.local.prefs.AppPreferences.getPreferences().edit()
                .putBoolean("AUTO_STATE_KEY", true).putBoolean("auto_protect_mobile", true).commit();

        // The connectivity broadcast is the only trigger, so connecting must come from the app
        // reacting to it.
        Host.app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.runUntil(ConnectionStateManager::isConnected, 10000));
    }

    @Test
    public void bootTurnsTheAutoStateOn() {
        // Checked as off first, so the true value afterwards comes from the receiver.
        assertFalse(AccountState.getInstance().isAutoConnectEnabled());
        new BootCompletedReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AccountState.getInstance().isAutoConnectEnabled());
    }
}
