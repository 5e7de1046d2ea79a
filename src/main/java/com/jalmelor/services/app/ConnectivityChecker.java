/*
 * Runs as a background looper thread that, while enabled, wakes every 5 s and decides whether a
 * connectivity check is due. A check is due once shortly after startChecking, and again when the
 * screen comes back on after a long off period. A due check runs only when the system reports an
 * active network. It then starts captive-portal, ping and confirmation-URL probes on worker
 * threads, which notify the checker's own monitor, and waits up to 10 s for them. If every probe
 * fails, checking stops and the VPN service is asked to restart; callers must call start(), then
 * prepareHandler, then startChecking.
 */
package com.jalmelor.services.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import lib.bridge.core.state.Bridge;
import lib.vpn.connection.AppState;

import org.strongswan.android.logic.CharonVpnService;

/**
 * Periodically checks whether the device has internet connectivity and requests a VPN restart if it doesn't.
 */
public class ConnectivityChecker extends HandlerThread {
    private static final String TAG = ConnectivityChecker.class.getSimpleName();
    private static final boolean debug = false;
    private static final int PWF_SOCKET_TIMEOUT_MS = 5000;
    /**
     * Each probe target can be overridden with a system property; the default applies only when
     * the property is unset.
     */
    private static final String CAPTIVE_PORTAL_URL = System.getProperty("jalmelor.captive.url", "https://clients3.google.com/generate_204");
    private static final String PWF_URL = System.getProperty("jalmelor.confirm.url", "https://connectivity.jalmelor.com/pwifi/confirm");
    private static final String PING_TARGET = System.getProperty("jalmelor.ping.host", "8.8.8.8");
    /**
     * A screen-on counts as a new session only if the screen was off for more than 10 minutes
     * (600000 ms).
     */
    private static final int MIN_SCREEN_OFF_TIMEOUT_CHECK_MS = 10 * 60 * 1000; // ms
    /**
     * The screen-on check is deferred 20 s, so a quick on-off-on does not trigger one at once.
     */
    private static final int SCREEN_ON_OFF_ON_POSTPONE_DELAY_MS = 20 * 1000; // ms
    public static final int CONNECTIVITY_CHECK_DELAY_MILLIS = 5 * 1000; // ms
    /**
     * With CONNECTIVITY_CHECK_DELAY_MILLIS this sets the first timing: the first run comes 5 s
     * after startChecking, before the 9 s mark, so it skips; the second run, near 10 s, is past
     * the mark and performs the first check.
     */
    public static final int FIRST_CONNECTIVITY_CHECK_DELAY_MILLIS = 9 * 1000; // ms
    public static final int LOST_CONNECTIVITY_DELAY_SECS = 30; // s
    private static final int CAPTIVE_PORTAL_SOCKET_TIMEOUT_MS = 5000;
    /**
     * Upper bound on how long a run waits for probe results; probes still unfinished then count as
     * failed.
     */
    private static final int CHECK_WAIT_TIMEOUT_MS = 10 * 1000; // ms
    /**
     * Time the screen last went off, or the time checking started, used to measure how long the
     * screen stayed off.
     */
    private long lastScreenOn;
    private boolean wasScreenOn;
    private boolean isEnabled;
    /**
     * Both request times are absolute millisecond timestamps, with 0 meaning no pending request; a
     * request becomes due once the clock passes it and is cleared only when a check actually
     * starts.
     */
    private long screenConnectivityCheckRequestTime;
    private long firstConnectivityCheckRequestTime;

    /**
     * Handler on this thread's own looper; checkRunnable is posted to it, so checks run on this
     * thread and not on the caller's.
     */
    private Handler checkHandler;
    private CharonVpnService charonVpnService;

    public ConnectivityChecker(CharonVpnService charonVpnService) {
        super(TAG);
        this.charonVpnService = charonVpnService;
    }

    /**
     * Runs one probe on its own thread and publishes the outcome through a shared monitor object
     * that one waiter blocks on.
     */
    public abstract static class CheckThread extends Thread {
        private final Object syncObject;
        private boolean running = true;
        private boolean result = false;
        private boolean done = false;

        public CheckThread(Object syncObject) {
            this.syncObject = syncObject;
        }

        @Override
        public void run() {
            // result is written before done is set under the monitor, so a waiter that sees done
            // also sees the result. If performCheck throws, done stays false, and a waiter is then
            // released only by another probe or by the timeout.
            try {
                result = performCheck();
                synchronized (syncObject) {
                    done = true;
                    // Once the waiter has stopped waiting and cleared running, a probe that ends
                    // late no longer calls notify.
                    if (running) {
                        syncObject.notify();
                    }
                }
            } catch (Exception ex) {
                if (debug) {
                    Log.w(TAG, "Error during connectivity check");
                }
            }
        }

        public abstract boolean performCheck();

        public boolean isResult() {
            return result;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * Succeeds only on an HTTP 204 reply; with redirects turned off, a portal's redirect or login
     * page returns another code and counts as no connectivity.
     */
    public static class CaptivePortalCheckThread extends CheckThread {
        public CaptivePortalCheckThread(Object syncObject) {
            super(syncObject);
        }

        @Override
        public boolean performCheck() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = withServerIP(CAPTIVE_PORTAL_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(CAPTIVE_PORTAL_SOCKET_TIMEOUT_MS);
                urlConnection.setReadTimeout(CAPTIVE_PORTAL_SOCKET_TIMEOUT_MS);
                urlConnection.setUseCaches(false);
                // getInputStream sends the request; an error status or a network failure throws
                // IOException, which yields false.
                urlConnection.getInputStream();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    return true;
                }
            } catch (IOException e) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return false;
        }
    }

    /**
     * Runs the system ping for a single packet, where exit code 0 means a reply came back. waitFor
     * blocks this probe thread until ping exits, and any failure to run it yields false.
     */
    public static class PingCheckThread extends CheckThread {
        public PingCheckThread(Object syncObject) {
            super(syncObject);
        }

        @Override
        public boolean performCheck() {
            boolean result = false;
            Runtime runtime = Runtime.getRuntime();
            try {
                Process ping = runtime.exec("/system/bin/ping -c 1 " + PING_TARGET);
                int error = ping.waitFor();
                ping.destroy();
                if (error == 0) {
                    result = true;
                }
            } catch (Exception ex) {
            }
            return result;
        }
    }

    /**
     * Succeeds only on HTTP 200 with a first body line containing "confirmed"; any other status, a
     * redirect or an I/O error yields false.
     */
    public static class PwfConnectivityCheckThread extends CheckThread {
        public PwfConnectivityCheckThread(Object syncObject) {
            super(syncObject);
        }

        @Override
        public boolean performCheck() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = withServerIP(PWF_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(PWF_SOCKET_TIMEOUT_MS);
                urlConnection.setReadTimeout(PWF_SOCKET_TIMEOUT_MS);
                urlConnection.setUseCaches(false);
                InputStream in = urlConnection.getInputStream();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = reader.readLine();
                    return line.contains("confirmed");
                }
            } catch (IOException e) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return false;
        }
    }

    /**
     * The caller must hold sync's monitor, or wait() throws IllegalMonitorStateException. The
     * first check to succeed ends the wait, or the last to fail. A check still running then counts
     * as false.
     */
    public static boolean checkConnectivitySync(Object sync) {
        CaptivePortalCheckThread captivePortalThread = new CaptivePortalCheckThread(sync);
        PwfConnectivityCheckThread pwfConnectivityCheckThread = new PwfConnectivityCheckThread(sync);
        captivePortalThread.start();
        pwfConnectivityCheckThread.start();
        // wait for finish
        try {
            waitForChecks(sync, captivePortalThread, pwfConnectivityCheckThread);
        } catch (InterruptedException e) {
        }
        // Clearing running keeps probes that finish after this point from notifying sync.
        captivePortalThread.setRunning(false);
        pwfConnectivityCheckThread.setRunning(false);

        return captivePortalThread.isResult() || pwfConnectivityCheckThread.isResult();
    }

    /**
     * Waits on sync, whose monitor the caller holds, until one check succeeds, all have ended or
     * CHECK_WAIT_TIMEOUT_MS has passed.
     */
    private static void waitForChecks(Object sync, CheckThread... checks) throws InterruptedException {
        // The deadline is absolute, and each wait uses the time left, at least 1 ms, since wait(0)
        // would block with no limit. For example, a wake-up at 3 s waits again for 7000 ms. A
        // spurious wake-up just loops back after rechecking the probes.
        long end = System.currentTimeMillis() + CHECK_WAIT_TIMEOUT_MS;
        boolean answered = false;
        while (!answered && System.currentTimeMillis() < end) {
            sync.wait(Math.max(1, end - System.currentTimeMillis()));
            answered = true;
            // Any probe that has succeeded ends the wait at once; otherwise the wait ends only
            // when every probe reports done.
            for (CheckThread check : checks) {
                if (check.result) {
                    return;
                }
                answered &= check.done;
            }
        }
    }

    /**
     * The URL with its host name resolved to an address, as the checks connect to. An https URL
     * keeps its name, which its certificate is checked against.
     */
    private static URL withServerIP(String url) throws IOException {
        URL named = new URL(url);
        if ("https".equals(named.getProtocol())) {
            return named;
        }
        // A non-https URL has its host swapped for the resolved address, keeping the protocol, the
        // port (-1 meaning the default) and the path with its query.
        return new URL(named.getProtocol(), getServerIPForURL(named.getHost()), named.getPort(), named.getFile());
    }

    /**
     * Resolves the name, or parses a literal address. An IPv6 address is bracketed so it can stand
     * as a URL host, and a failed lookup throws UnknownHostException, which the probe turns into
     * false.
     */
    private static String getServerIPForURL(String serverName) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(serverName);
        if (inetAddress instanceof Inet6Address) {
            return "[" + inetAddress.getHostAddress() + "]";
        } else {
            return inetAddress.getHostAddress();
        }
    }


    /**
     * True when the system has an active network that is connected or connecting; with no active
     * network, getActiveNetworkInfo gives null and this returns false.
     */
    public boolean hasPhysicalConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                charonVpnService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void prepareHandler() {
        // getLooper gives null before start() and otherwise blocks until the looper exists, so
        // call this after start() and before startChecking.
        checkHandler = new Handler(getLooper());
    }

    /**
     * Does nothing while already enabled. Otherwise it resets the screen-off baseline, sets the
     * first check 9 s out and schedules the first run 5 s out.
     */
    public synchronized void startChecking() {
        if (isEnabled) {
            return;
        }
        lastScreenOn = System.currentTimeMillis();
        firstConnectivityCheckRequestTime = System.currentTimeMillis() + FIRST_CONNECTIVITY_CHECK_DELAY_MILLIS;
        checkHandler.postDelayed(checkRunnable, CONNECTIVITY_CHECK_DELAY_MILLIS);
        isEnabled = true;
    }

    /**
     * Removes a pending run. A pending screen-on request time is kept and may fire after the next
     * startChecking.
     */
    public synchronized void stopChecking() {
        if (!isEnabled) {
            return;
        }
        checkHandler.removeCallbacks(checkRunnable);
        isEnabled = false;
    }

    public synchronized void updateScreenState(boolean screenOn) {
        if (!isEnabled) {
            return;
        }
        long time = System.currentTimeMillis();
        // Example: screen off at t and on at t + 11 min gives 660000 ms > 600000 ms, so a check is
        // requested for t + 11 min 20 s, and the next run after that performs it; on again after
        // only 5 minutes requests nothing. wasScreenOn starts false, so the first screen-on counts
        // if more than 10 minutes have passed since startChecking.
        boolean firstScreenOnRequest = !wasScreenOn && screenOn
                && time - lastScreenOn > MIN_SCREEN_OFF_TIMEOUT_CHECK_MS;
        if (firstScreenOnRequest) {
            screenConnectivityCheckRequestTime = time + SCREEN_ON_OFF_ON_POSTPONE_DELAY_MS;
            if (debug) {
                Log.w(TAG, "Starting Screen-On check in " + SCREEN_ON_OFF_ON_POSTPONE_DELAY_MS);
            }
        }
        // Only the on-to-off transition records the off time; repeated off reports leave it
        // unchanged.
        if (wasScreenOn && !screenOn) {
            lastScreenOn = time;
            if (debug) {
                Log.w(TAG, "ScreenOff: lastScreenOn=" + lastScreenOn);
            }
        }
        wasScreenOn = screenOn;
    }

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Holds the checker's monitor for the whole run. waitForChecks waits on this same
            // monitor, which releases it so updateScreenState and stopChecking can run meanwhile,
            // and the probes notify it.
            synchronized (ConnectivityChecker.this) {
                boolean hasScreenOnRequest = screenConnectivityCheckRequestTime != 0
                        && System.currentTimeMillis() > screenConnectivityCheckRequestTime;
                if (hasScreenOnRequest) {
                    if (debug) {
                        Log.w(TAG, "We have screen-on check");
                    }
                }

                boolean hasFirstConnectivityCheckRequest = firstConnectivityCheckRequestTime != 0
                        && System.currentTimeMillis() > firstConnectivityCheckRequestTime;
                if (hasFirstConnectivityCheckRequest) {
                    if (debug) {
                        Log.w(TAG, "We have first connectivity check");
                    }
                }


                boolean needToCheckConnectivity = hasFirstConnectivityCheckRequest || hasScreenOnRequest;
                if (debug) {
                    Log.w(TAG, "Need to check connectivity: " + needToCheckConnectivity);
                }
                // Without an active network, due requests stay pending and are retried on every
                // run until a network comes up.
                if (needToCheckConnectivity && hasPhysicalConnectivity()) {
                    // Cleared before probing, so one request yields one check whatever the
                    // outcome.
                    screenConnectivityCheckRequestTime = 0;
                    firstConnectivityCheckRequestTime = 0;
                    if (debug) {
                        Log.i(TAG, "Starting connectivity check");
                    }

                    CaptivePortalCheckThread captivePortalThread = new CaptivePortalCheckThread(ConnectivityChecker.this);
                    PingCheckThread pingCheckThread = new PingCheckThread(ConnectivityChecker.this);
                    PwfConnectivityCheckThread pwfConnectivityCheckThread = new PwfConnectivityCheckThread(ConnectivityChecker.this);
                    captivePortalThread.start();
                    pingCheckThread.start();
                    pwfConnectivityCheckThread.start();
                    // wait for result
                    try {
                        waitForChecks(ConnectivityChecker.this, captivePortalThread, pingCheckThread, pwfConnectivityCheckThread);
                    } catch (InterruptedException e) {
                        if (debug) {
                            Log.w(TAG, "Wait for connectivity check interrupted", e);
                        }
                    }
                    captivePortalThread.setRunning(false);
                    pingCheckThread.setRunning(false);
                    pwfConnectivityCheckThread.setRunning(false);

                    boolean captivePortalOk = captivePortalThread.isResult();
                    boolean pingOk = pingCheckThread.isResult();
                    boolean pwfOk = pwfConnectivityCheckThread.isResult();

                    if (debug) {
                        Log.w(TAG, "Checks performed: P=" + captivePortalOk + "PI=" + pingOk + ", G=" + pwfOk);
                    }

                    // A single successful probe is enough to count as connected.
                    if (captivePortalOk || pingOk || pwfOk) {
                        if (debug) {
                            Log.w(TAG, "At least one check indicates that we have physical connectivity");
                        }
                        // Only a success on the first check after start clears the excluded servers.
                        if (hasFirstConnectivityCheckRequest) {
                            ((AppState) Bridge.appState).excludedServers.clear();
                        }
                    } else {
                        if (debug) {
                            Log.w(TAG, "Both checks indicate that we have no physical connectivity");
                        }
                        // Stopping here leaves no queued run behind while the restart is
                        // requested, and the return below skips the repost.
                        stopChecking();
                        // On the first check after start, the current server's name is added to
                        // the excluded servers before the restart.
                        if (hasFirstConnectivityCheckRequest) {
                            Log.w(TAG, "No physical connectivity at start, restarting VPN");
                            AppState state = (AppState) Bridge.appState;
                            String serverName = state.currentServer.getName();
                            state.excludedServers.add(serverName);
                            charonVpnService.requestRestart();
                        } else {
                            Log.w(TAG, "No physical connectivity during run, restarting VPN");
                            charonVpnService.requestRestart();
                        }
                        return;
                    }

                } else {
                    if (debug) {
                        Log.w(TAG, "Skipping connectivity check");
                    }
                }

                // Reposted only after a check ends or is skipped, so runs are 5 s apart plus any
                // check time, and not once stopChecking() ran during the wait.
                if (isEnabled) {
                    checkHandler.postDelayed(checkRunnable, CONNECTIVITY_CHECK_DELAY_MILLIS);
                }
            }
        }
    };
}
