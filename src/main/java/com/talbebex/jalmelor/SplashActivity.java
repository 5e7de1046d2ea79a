/*
 * Runs the launch screen that decides where the app opens once onReady is called. On Wi-Fi, a
 * background task first checks network authorization and shows a browser, cancel or retry dialog
 * if that fails. Otherwise proceedToNextScreen opens the intro when no credentials are stored, or
 * the main screen when the session is active. If the session is inactive, it requests the profile,
 * and profileListener then stores it, starts WifiMonitor and opens the intro or main screen. The
 * splash stays up for at least 1500 ms after onStart. The finishing flag, set by back, onStop and
 * launchScreen and cleared in onStart, stops late callbacks from opening a screen or dialog. After
 * a passed authorization check with stored credentials, the task also refreshes services when the
 * last refresh is over a day old.
 */
package com.talbebex.jalmelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import core.app.prefs.AppPreferences;
import core.app.prefs.Preferences;
import core.app.ui.BaseActivity;
import core.app.ui.CancelClickListener;
import core.app.ui.OpenBrowserClickListener;
import core.app.ui.RetryClickListener;
import core.app.util.ProfileHolder;
import core.app.util.SessionState;
import core.app.wifi.AuthorizationChecker;
import core.app.wifi.WifiMonitor;
import core.extra.build.config.FeatureFlags;
import core.shared.platform.helper.tools.device.utils.DeviceUtils;

import com.talbebex.app.JalmeLorApplication;
import com.talbebex.jalmelor.intro.IntroActivity;
import com.talbebex.services.GetServicesRequest;
import com.talbebex.services.InitRequestHelper;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.utilities.ErrorReporter;
import com.jalmelor.pwf.hybrid.R;

public class SplashActivity extends BaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Checked by launchScreen and the task's onPostExecute, so delayed runnables and task results
     * arriving after back, stop or an earlier launch do nothing.
     */
    public boolean finishing = false;
    public Handler handler;
    /**
     * Reset on every onStart; the profile success path measures the minimum splash time from here.
     */
    public long startTime;
    /**
     * Non-null only while the authorization dialog is shown, which keeps a second dialog from
     * stacking on top.
     */
    public AlertDialog dialog;

    {
        // Instantiated only for its construction; the instance is not kept.
        new InitRequestHelper.PendingInitRequestListener();
    }

    public final ProfileRequestHelper.ProfilePendingRequestListener profileListener =
            new ProfileRequestHelper.ProfilePendingRequestListener() {
                @Override
                public void onRequestFailure(b.d.j.o.g.b.b_2 exception) {
                    // Only this exception type schedules another pass through proceedToNextScreen
                    // after 5 seconds, which may issue a fresh profile request; every failure type
                    // is reported.
                    if (exception instanceof b.d.j.o.e.b_2) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                proceedToNextScreen();
                            }
                        }, 5000);
                    }
                    ErrorReporter.enqueueReport(exception);
                }

                @Override
                public void onRequestSuccess(final ProfileResponse response) {
                    // A null response is ignored and no screen is launched from this callback.
                    if (response != null) {
                        ProfileHolder.profile = response;
                        // Holds the splash to 1500 ms in total: a response 400 ms after onStart
                        // waits 1100 ms, while one after 2000 ms gives -500, clamped to 0.
                        long delay = 1500 - (System.currentTimeMillis() - startTime);
                        if (delay < 0) {
                            delay = 0;
                        }
                        WifiMonitor.start(JalmeLorApplication.instance);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // needToRegister on the fetched profile decides between intro and
                                // main.
                                launchScreen(ProfileRequestHelper.needToRegister(response)
                                        ? HOME_SCREEN_INTRO : HOME_SCREEN_MAIN);
                            }
                        }, delay);
                    }
                }
            };
    private static final int HOME_SCREEN_INTRO = 1;
    private static final int HOME_SCREEN_MAIN = 2;

    /**
     * The field is cleared even when the dialog interface is null.
     */
    public static void dismissDialog(SplashActivity activity, DialogInterface dialogInterface) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        activity.dialog = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Created on the main thread here, so the delayed launches from profileListener run there;
        // those callbacks assume onCreate has already run.
        handler = new Handler();

        // Tablets follow the sensor within landscape, and phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.lockOrientation(SplashActivity.this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public class WifiAuthCheckTask extends AsyncTask<Void, Void, Void> {
        public boolean authorizationFailed;

        public Void doInBackground(Void... data) {
            // When the feature flag disables the check, authorizationFailed stays false and the
            // flow continues as authorized.
            if (!FeatureFlags.isAuthCheckDisabled()) {
                synchronized (this) {
                    authorizationFailed = !AuthorizationChecker.isAuthorized(this);
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after the check; it bails out if the activity was backed out of
         * or stopped meanwhile.
         */
        public void onPostExecute(Void dummy) {
            if (finishing) {
                return;
            }

            if (authorizationFailed) {
                // The dialog is non-cancelable and ignores outside touches, so it closes only
                // through one of its three buttons.
                if (dialog == null) {
                    (dialog = new AlertDialog.Builder(SplashActivity.this)
                            .setTitle(getString(R.string.error_wifi_authorization_dialog_title))
                            .setMessage(getString(R.string.error_wifi_authorization_dialog_text,
                                    getString(R.string.app_name))).setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_open_browser),
                                    new OpenBrowserClickListener(SplashActivity.this))
                            .setNegativeButton(getString(R.string.dialog_cancel),
                                    new CancelClickListener(SplashActivity.this)).setNeutralButton(
                                    getString(R.string.dialog_retry),
                                    new RetryClickListener(SplashActivity.this)).create())
                            .setCanceledOnTouchOutside(false);
                    dialog.show();
                }

            } else {
                // Schedule the next screen (signup or open)
                proceedToNextScreen();

                // Initial service load and then daily updates; only once credentials are stored.
                if (!ProfileRequestHelper.noCredentialsStored()) {
                    Preferences preferences = AppPreferences.getInstance();
                    // A missing timestamp reads as 0, so the first run with credentials always
                    // passes the age check below.
                    long lastUpdate = ((AppPreferences) preferences).getSharedPreferences()
                            .getLong("SERVICES_STATE_TIMESTAMP_KEY", 0L);
                    // Refresh when the last update is older than one day.
                    if (System.currentTimeMillis() - lastUpdate > 86400000L) {
                        b.d.j.o.c_2 spiceManager = getSpiceManager();
                        GetServicesRequest request = new GetServicesRequest(preferences);
                        GetServicesRequest.PendingServicesRequestListener listener =
                                new GetServicesRequest.PendingServicesRequestListener();
                        // The request goes out with a fresh pending listener; this code does not
                        // write the timestamp itself.
                        spiceManager.b(new b.d.j.o.i.a_2<>(request, 0L), listener);
                    }
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so pending delayed launches or task results do not reopen a screen once
        // the user backs out.
        finishing = true;
    }

    public void onStart() {
        super.onStart();
        // Clearing the flag lets a restarted activity launch again after onStop set it.
        finishing = false;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onReady() {
        // Without Wi-Fi the authorization check is skipped entirely.
        if (DeviceUtils.isWifiConnected(JalmeLorApplication.instance)) {
            new WifiAuthCheckTask().execute();
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * Gives one of three outcomes: intro for no stored credentials, main for an active session,
     * otherwise a profile request whose result is handled by profileListener.
     */
    public final void proceedToNextScreen() {
        if (ProfileRequestHelper.noCredentialsStored()) {
            launchScreen(HOME_SCREEN_INTRO);
            return;
        }
        // Return value ignored.
        SessionState.isActive(JalmeLorApplication.instance);
        if (!SessionState.isActive(JalmeLorApplication.instance)) {
            // A ProfileRequest is passed with profileListener, whose callbacks carry the flow on
            // to launchScreen or a delayed retry.
            getSpiceManager()
                    .c(new ProfileRequestHelper.ProfileRequest(true), profileListener);
        } else {
            // Return value ignored.
            SessionState.isActive(JalmeLorApplication.instance);
            launchScreen(HOME_SCREEN_MAIN);
        }
    }


    /**
     * Forwards the incoming intent's extras, data and action to the next screen, so anything the
     * splash was opened with reaches it too.
     */
    public final void launchScreen(int which) {
        if (finishing) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Class c;
        if (which == HOME_SCREEN_INTRO) {
            c = IntroActivity.class;
            DeviceUtils.prepareIntro();
        } else {
            c = HomeActivity.class;
        }
        intent.setClass(this, c);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            if (getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }
            if (getIntent().getAction() != null) {
                intent.setAction(getIntent().getAction());
            }
        }
        // Set before starting the activity, so any later call from another path or delayed
        // runnable returns at the guard above.
        finishing = true;
        startActivity(intent);
        finish();

    }

    @Override
    public void onStop() {
        // Marks finishing and drops the dialog so nothing is shown or launched while stopped;
        // onStart clears the flag again.
        finishing = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        super.onStop();
    }
}
