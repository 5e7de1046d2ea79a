package vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.services.InitRequestHelper;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;

import k5.ConnectionStateManager;

import org.junit.Test;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.VpnStateService;

import start.AppTest;
import start.Host;

public class VpnConnectorTest extends AppTest {

    @Test
    public void startConnectsWithTheServersAnswerAndStopDisables() {
        String email = "vpn@test.invalid";
        ClientProfile.storeUserEmail(email);
        ClientProfile.storeEncryptedPassword(api.addAccount(email, "secret1"));
        api.addDevice(email, ClientProfile.getDeviceID(), "Phone");
        SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        spiceManager.start(Host.app());
        boolean[] initDone = new boolean[1];
        spiceManager.execute(new InitRequestHelper.InitRequest(JalmeLorApplication.getInstance().getConfigHolder().getInitParams()),
                new InitRequestHelper.PendingInitRequestListener() {
                    @Override
                    public void onRequestSuccess(com.jalmelor.core.bean.InitBean initBean) {
                        initDone[0] = true;
                    }
                });
        assertTrue(Host.runUntil(() -> initDone[0], 10000));

        VpnConnector.getInstance().start(Host.app());
        assertTrue(Host.runUntil(ConnectionStateManager::isConnected, 10000));

        VpnProfile profile = Host.service(VpnStateService.class).getProfile();
        assertEquals(ClientProfile.getStoredServerIp(), profile.getGateway());
        assertTrue(profile.getUsername().length() > 0);

        new hybrid.VpnHelper(null).stop();
        assertTrue(Host.runUntil(() -> ConnectionStateManager.getState() == ConnectionStateManager.State.DISABLED, 5000));
    }
}
