/*
 * Shows the splash screen, then opens exactly one of the intro, registration or home screens.
 * onInit may start auto-connect; when the device has a network, it first runs a background
 * connectivity check, otherwise it routes at once. Routing without stored credentials picks intro
 * or registration from AccountState. With credentials it opens home directly when offline or when
 * the VPN is already connected, and otherwise fetches the profile and decides once at least 1.5 s
 * have passed since onStart. The navigated flag is shared by openScreen, the connectivity task and
 * the lifecycle methods, and it stops late callbacks from opening a second screen.
 */
package com.jalmelor.jalmelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.jalmelor.intro.IntroActivity;
import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.InitRequestHelper;
import com.jalmelor.services.app.ConnectivityChecker;
import com.jalmelor.services.app.DebugFlags;
import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.prefs.ServicesPreferenceStorage;
import com.jalmelor.services.services.GetServicesRequest;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.ErrorReporter;
import com.jalmelor.services.utilities.NetworkUtilities;
import com.jalmelor.services.utilities.ProfileStorage;
import com.jalmelor.services.utilities.PurchasesStorageHelper;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import k5.ConnectionStateManager;

import account.AccountState;

import n5.HomeCoachMarks;

import autoconnect.AutoConnectStarter;

import app.dialog.BaseActivity;

import logging.DebugLog;

public class SplashActivity extends BaseActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Screen ids understood only by openScreen; any other value makes it throw
	 * IllegalArgumentException.
	 */
	private final int INTRO_SCREEN = 1;
	private final int REGISTRATION_SCREEN = 2;
	private final int HOME_SCREEN = 3;
	private Handler handler;
	private AlertDialog wifiAuthDialog;
	/**
	 * Becomes true once a screen has been opened, or when the activity stops or back is pressed;
	 * onStart clears it again.
	 */
	private boolean navigated = false;
	/**
	 * Set in onStart; the profile callback measures the minimum splash time from here.
	 */
	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logEvent("OnCreate");
		setContentView(R.layout.activity_splash);
		handler = new Handler();

		if (getResources().getBoolean(com.jalmelor.services.R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			BaseActivity.applyOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        DebugLog.log("OnCreate oni");

	}

	@Override
	protected void onInit() {

		// Auto-connect starts independently of routing and does not delay the choice of the next
		// screen.
		if (AccountState.getInstance().isAutoConnectEnabled()) {
			new AutoConnectStarter().start(this);
		}

		// With no network the check is skipped; routing then sends users with stored credentials
		// straight home.
		if (NetworkUtilities.isNetworkConnected(JalmeLorApplication.getAppContext())) {
			new CheckConnectivityTask().execute();
		} else {
			routeToNextScreen();
		}
	}

	@Override
	protected void onStart() {
        DebugLog.log("OnCreate OnStart");
		super.onStart();
		// Clearing the flag here lets routing run again when the activity returns to the
		// foreground.
		navigated = false;
		startTime = System.currentTimeMillis();
	}


	@Override
	protected void onStop() {
		// Marking as navigated on stop drops delayed profile callbacks and task results that
		// arrive while the activity is in the background.
		navigated = true;
		dismissDialog(wifiAuthDialog);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		navigated = true;
	}

	/**
	 * Decides which screen follows the splash screen; loads the profile
	 * first when that is needed to decide.
	 */
	private void routeToNextScreen() {
		if (ProfileRequestHelper.noCredentialsStored()) {
			if (AccountState.getInstance().shouldShowIntro()) {
				openScreen(INTRO_SCREEN);
			} else {
				openScreen(REGISTRATION_SCREEN);
			}
		} else {
			// Only the online case without an active VPN connection waits for the profile; both
			// other cases open home immediately.
			if (!NetworkUtilities.isNetworkConnected(JalmeLorApplication.getAppContext())) {
				openScreen(HOME_SCREEN);
			} else if (VPNServersStorageHelper.isReallyConnected(JalmeLorApplication.getAppContext())) {
				openScreen(HOME_SCREEN);
			} else {
				fetchProfile();
			}
		}
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, SplashActivity.class);
	}

	/**
	 * Returns without effect once navigated is set. The new intent carries over the launching
	 * intent's extras, data and action, so the next screen receives what the splash screen got;
	 * the splash screen then finishes.
	 */
	private void openScreen(int activityID) {
		if (navigated) {
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


		if (activityID == INTRO_SCREEN) {
			// Only the intro route clears the stored purchase flags.
			PurchasesStorageHelper.clearPurchaseFlags();

			intent.setClass(this, IntroActivity.class);
		} else if (activityID == REGISTRATION_SCREEN) {
			intent.setClass(this, RegistrationActivity.class);
		} else if (activityID == HOME_SCREEN) {
			intent.setClass(this, HomeActivity.class);
		} else {
			throw new IllegalArgumentException("Unknown activity");
		}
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

		// Set before startActivity, so any later call, such as a delayed retry, returns early.
		navigated = true;
		startActivity(intent);
		finish();
	}

	private void dismissDialog(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// The field is cleared even when the argument is a different dialog, so showWifiAuthDialog
		// can build a new dialog next time.
		wifiAuthDialog = null;
	}

	private void fetchProfile() {
		// The outcome arrives in profileListener, which either retries, opens home, or decides
		// registration from the response.
		getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(true), profileListener);
	}

	private void refreshServices() {
		ServicesPreferenceStorage servicesPreferenceStorage = PWFServicesPreferencesStorage.getInstance();
		long lastUpdateTS = servicesPreferenceStorage.loadServicesUpdateTimestamp();
		long currentTS = System.currentTimeMillis();

		// Refresh at most once a day
		if ((currentTS - lastUpdateTS) > GetServicesRequest.SERVICES_STATE_LIFETIME) {
			getSpiceManager().execute(new GetServicesRequest(servicesPreferenceStorage),
					new GetServicesRequest.PendingServicesRequestListener());
		}
	}

	private final InitRequestHelper.PendingInitRequestListener pendingInitListener = new InitRequestHelper.PendingInitRequestListener();
	/**
	 * Listener for loading profile info
	 */
	private final ProfileRequestHelper.ProfilePendingRequestListener profileListener = new ProfileRequestHelper.ProfilePendingRequestListener() {
		@Override
		public void onRequestFailure(SpiceException exception) {
			// Only a missing network schedules a retry, rerunning the whole routing after 5 s;
			// on other failures home opens, as it does offline with stored credentials.
			if (exception instanceof NoNetworkException) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						routeToNextScreen();
					}
				}, 5000);
			} else {
				openScreen(HOME_SCREEN);
			}
			// The error is reported on both branches, after the retry or navigation has been
			// arranged.
			ErrorReporter.logVpnError(exception);
		}

		@Override
		public void onRequestSuccess(final ProfileResponse response) {
			// A null response neither stores anything nor schedules navigation.
			if (response != null) {
				ProfileStorage.setLastProfileResponse(response);
				// Keep the splash screen visible for at least 1.5 seconds
				long remainTime = 1500L - (System.currentTimeMillis() - startTime);
				if (DebugFlags.DEBUG_SPLASH_ACTIVITY) {
					Log.d(TAG, "Do we fit into splash screen delay? Remain time: " + remainTime + "ms");
				}
				long delay = remainTime < 0 ? 0 : remainTime;
				HomeCoachMarks.prepare(JalmeLorApplication.getAppContext());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The same intro-or-registration choice as in routeToNextScreen, here
						// driven by the fetched response rather than by stored credentials.
						if (ProfileRequestHelper.needToRegister(response)) {
							if (AccountState.getInstance().shouldShowIntro()) {
								openScreen(INTRO_SCREEN);
							} else {
								openScreen(REGISTRATION_SCREEN);
							}
						} else {
							openScreen(HOME_SCREEN);
						}
					}
				}, delay);
			}
		}
	};

	/**
	 * Runs the connectivity check off the UI thread; onPostExecute then reads connectivityFailed
	 * on the UI thread.
	 */
	private class CheckConnectivityTask extends AsyncTask<Void, Void, Void> {

		private boolean connectivityFailed;

		@Override
		protected Void doInBackground(Void... params) {
			// No check needed while already connected
			if (ConnectionStateManager.isConnected()) {
				return null;
			}

			// The task itself is both the lock held during the check and the object handed to the
			// checker.
			synchronized (this) {
				connectivityFailed = !ConnectivityChecker.checkConnectivitySync(this);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// A result arriving after navigation, a stop or a back press is ignored.
			if (navigated) {
				return;
			}
			if (connectivityFailed) {
				showWifiAuthDialog();
			} else {
				routeToNextScreen();
				// Services are refreshed only for users with stored credentials, after routing has
				// started.
				if (!ProfileRequestHelper.noCredentialsStored()) {
					refreshServices();
				}
			}
		}
	}

	private void showWifiAuthDialog() {
		// Only one dialog is shown at a time; a repeated failure while it is open adds nothing.
		if (wifiAuthDialog != null) {
			return;
		}

		wifiAuthDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.error_wifi_authorization_dialog_title))
				.setMessage(getString(R.string.error_wifi_authorization_dialog_text, getString(com.jalmelor.services.R.string.app_name)))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.dialog_open_browser), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL comes from the jalmelor.browser.url system property, with a
						// fixed fallback when that property is unset.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("jalmelor.browser.url", "https://www.google.com"))));
						dismissDialog(dialog);
					}
				}).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel continues the normal routing even though the connectivity check
						// failed.
						routeToNextScreen();
						dismissDialog(dialog);
					}
				}).setNeutralButton(getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// Retry starts a fresh check; dismissing clears the field, so a repeated
						// failure can show a new dialog.
						new CheckConnectivityTask().execute();
						dismissDialog(dialog);
					}
				}).create();

		// Together with setCancelable(false), this means only one of the three buttons can close
		// the dialog.
		wifiAuthDialog.setCanceledOnTouchOutside(false);
		wifiAuthDialog.show();
	}
}
