/*
 * Checks that logVpnError sends an exception to the server: after storing an email, it waits for
 * the server's error log to grow and checks that the new entry carries the exception's message.
 */
package com.jalmelor.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.utilities.ErrorReporter;

import org.junit.Test;

import start.AppTest;
import start.Host;

public class ErrorReportTest extends AppTest {

    @Test
    public void reportedErrorReachesTheServer() {
        ClientProfile.storeUserEmail("errors@test.invalid");
        // Counting first ignores errors logged earlier; the entry at index before is the first new
        // one.
        int before = api.loggedErrors().size();
        ErrorReporter.logVpnError(new IllegalStateException("tunnel lost"));
        assertTrue(Host.runUntil(() -> api.loggedErrors().size() > before, 20000));
        assertTrue(api.loggedErrors().get(before).toString().contains("tunnel lost"));
    }
}
