/*
 * Runs requests through a RoboSpice SpiceManager bound to the app's Retrofit spice service and
 * checks what the listeners receive. getServices clears both result fields, runs a
 * GetServicesRequest with a DefaultRequestListener, and waits for either callback. The tests cover
 * the profile reply for an unknown email, a successful services fetch that is also persisted, and
 * three failure kinds. These are a server failure passed through, code 9901 while api is down, and
 * code 9900 when no network is active.
 */
package com.jalmelor.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalmelor.services.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetServicesResponse;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.junit.Before;
import org.junit.Test;

import start.AppTest;
import start.Host;

public class RequestLayerTest extends AppTest {

    private SpiceManager spiceManager;
    private BaseResponse failure;
    private GetServicesResponse success;

    @Before
    public void startSpiceManager() {
        // A fresh manager per test; RoboSpice needs start with a context before execute can run
        // requests.
        spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        spiceManager.start(Host.app());
    }

    private void getServices() {
        // Both fields are cleared so a wait cannot be met by the previous call's result.
        failure = null;
        success = null;
        spiceManager.execute(new GetServicesRequest(PWFServicesPreferencesStorage.getInstance()),
                new DefaultRequestListener<GetServicesResponse>() {
                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        failure = result;
                    }

                    @Override
                    public void onRequestStatusSuccess(GetServicesResponse response) {
                        success = response;
                    }
                });
        // Whichever callback fires first ends the wait; callers then read failure or success.
        assertTrue(Host.runUntil(() -> failure != null || success != null, 20000));
    }

    @Test
    public void profileOfANewAccountReachesItsListenerAsNotExisting() {
        ClientProfile.storeUserEmail("new@test.invalid");
        // An array holds the reply because the anonymous listener can only capture effectively
        // final locals.
        ProfileResponse[] reply = new ProfileResponse[1];
        spiceManager.execute(new ProfileRequestHelper.ProfileRequestOld(false),
                new ProfileRequestHelper.ProfilePendingRequestListener() {
                    @Override
                    public void onRequestSuccess(ProfileResponse profileResponse) {
                        reply[0] = profileResponse;
                    }
                });
        assertTrue(Host.runUntil(() -> reply[0] != null, 10000));
        // What registration reads: no failure, the new-account code, no devices yet.
        assertFalse("fail".equals(reply[0].getStatus()));
        assertEquals("0015", reply[0].getCode());
        assertTrue(reply[0].getDevlist().isEmpty());
        // A reply with these values must also be classed as needing registration.
        assertTrue(ProfileRequestHelper.needToRegister(reply[0]));
    }

    @Test
    public void servicesOfTheAccountAreFetchedAndStored() {
        ClientProfile.storeUserEmail("services@test.invalid");
        api.addAccount("services@test.invalid", "secret1");
        getServices();
        assertTrue(success.getService(SetServicesRequest.COMPRESSION_SERVICE_ID) != null);
        // The stored response is read back and compared by status, which shows the fetch was
        // saved.
        assertEquals(success.getStatus(), PWFServicesPreferencesStorage.getInstance().loadGetServicesResponse().getStatus());
    }

    @Test
    public void defaultListenerGivesTheServersFailureOr9900Or9901() {
        ClientProfile.storeUserEmail("nobody@test.invalid");
        getServices();
        // An email with no account fails on the server with code 0015, and the listener passes
        // that failure through unchanged.
        assertEquals("fail", failure.getStatus());
        assertEquals("0015", failure.getCode());

        api.setDown(true);
        // finally brings api back up even if the wait fails, so later tests do not start with a
        // failing server.
        try {
            getServices();
        } finally {
            api.setDown(false);
        }
        assertEquals("9901", failure.getCode());
        assertEquals(Host.app().getString(R.string.network_connection_error), failure.getMessage());

        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the failure is 9900 with its own message instead of 9901.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        getServices();
        assertEquals("9900", failure.getCode());
        assertEquals(Host.app().getString(R.string.InternetConnectivityError), failure.getMessage());
    }
}
