/*
 * Hosts the main drawer screen: one container holds the current content fragment, and drawer rows,
 * deep links, navigation events and intent extras all route through selectMenuItem to swap it.
 * Fragments are swapped by hiding the visible one and adding or showing the one registered under a
 * fixed tag; currentFragment always records the result. onCreate sends users without a stored
 * email to the first screen; otherwise it reads the product name, registers for VPN state changes
 * and shows the hybrid home fragment. The paused flag, kept by onResume and onPause, limits the
 * activating dialog to a visible activity. Request code 0 is used both for VPN preparation
 * (onActivityResult) and for the location permission (onRequestPermissionsResult).
 */
package com.jalmelor.jalmelor;

import app.drawer.BaseDrawerActivity;

import status.StatusAndUsageFragmentFactory;
import status.StatusFragmentFactory;
import status.UsageFragmentFactory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.core.bean.FirstScreenNavigator;
import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.InitRequestHelper;
import com.jalmelor.services.app.ApplicationVersionConfig;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.DictionaryNewResponse;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.ProfileStorage;
import com.jalmelor.services.utilities.VPNServersStorageHelper;

import util.DeepLinkAction;
import util.DeepLinkHandler;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import settings.ServiceSettingsFragment;

import location.ServerLocationFragment;

import hybrid.home.HybridHomeFragment;
import hybrid.VpnHelper;

import javax.inject.Inject;

import k5.ConnectionStateManager;
import vpn.VpnConnector;

import autoconnect.AutoConnectStarter;

import app.account.AccountFragment;

import app.dialog.AboutAndShareFragment;
import app.dialog.AboutFragment;
import fragments.ActivatingDialogFragment;
import app.dialog.ErrorDialogFragment;
import app.dialog.RateAndShareFragment;

import navigation.NavigationListener;
import navigation.NavigationTarget;

import logging.DebugLog;

public class HomeActivity extends BaseDrawerActivity implements ConnectionStateManager.ConnectionStateListener, NavigationListener {
    /**
     * Keys are prefixed with the class name so they stay distinct from other intents' keys.
     * SHOW_ERROR_ACTION triggers the error dialog in onResume, and ERROR_MESSAGE_JSON_KEY carries
     * that dialog's JSON.
     */
    public static final String SHOW_ERROR_ACTION = HomeActivity.class.getName() + "VPN_SHOW_ERROR";
    public static final String ERROR_MESSAGE_JSON_KEY = HomeActivity.class.getName() + "KEY_ERROR_MESSAGE_JSON";
    /**
     * GO_TO_HOME_EXTRA is read only in onNewIntent; START_VPN_EXTRA is read both in onCreate
     * (delayed start) and in onNewIntent (immediate start).
     */
    public static final String GO_TO_HOME_EXTRA = HomeActivity.class.getName() + ".EXTRA_GO_TO_HOME";
    public static final String START_VPN_EXTRA = HomeActivity.class.getName() + ".EXTRA_START_VPN";

    /**
     * Both swap methods compare the current fragment's tag and look existing fragments up by tag,
     * so each screen needs its own distinct tag.
     */
    private static final String FRAG_TAG_ABOUT = "AboutFragment";
    private static final String FRAG_TAG_ABOUT_AND_SHARE = "AboutAndShareFragment";
    private static final String FRAG_TAG_ACCOUNT = "AccountFragment";
    private static final String FRAG_TAG_RATE_AND_SHARE = "RateAndShareFragment";
    private static final String FRAG_TAG_SERVER_SELECT = "ServerSelectFragment";
    private static final String FRAG_TAG_SERVICE_SETTINGS = "ServiceSettingsFragment";
    private static final String FRAG_TAG_STATUS = "StatusFragment";
    private static final String FRAG_TAG_USAGE = "UsageFragment";
    private static final String FRAG_TAG_STATUS_AND_USAGE = "StatusAndUsageFragment";
    private static final String FRAG_TAG_HYBRID_FRAGMENT = "hybridFragment";
    private static final String FRAG_TAG_ACTIVATING_DIALOG = "ActivatingDialogFragment";

    @Inject
    FirstScreenNavigator firstScreenNavigator;
    /**
     * The fragment visible in R.id.fragment_container; each swap hides it first and then reassigns
     * it, and onBackPressed reads its tag to decide whether the user is on home.
     */
    private Fragment currentFragment;
    /**
     * Starts true, so the onVpnStateChanged call made inside onCreate cannot show the dialog
     * before the first onResume.
     */
    private boolean paused = true;
    /**
     * Set by the first back press on home and cleared 2000 ms later; only a second press inside
     * that window leaves the activity.
     */
    private boolean exitPending = false;
    private String productName;
    private DeepLinkHandler deepLinkHandler;
    private VpnHelper vpnHelper;

    /**
     * Replaces the intent with a bare one after onResume has handled it, so the error action is
     * not shown again on the next resume.
     */
    private void resetIntent() {
        setIntent(new Intent(getApplicationContext(), HomeActivity.class));
    }

    /**
     * Stops the VPN and starts the auto-connect starter with the application context, then
     * finishAffinity closes every activity of this task.
     */
    private void closeApp() {
        vpnHelper.stop();

        new AutoConnectStarter().start(getApplicationContext());
        finishAffinity();
    }

    private void clearExitPending() {
        exitPending = false;
    }

    /**
     * The prepare call uses request code 0, so its result returns to onActivityResult case 0,
     * which starts the connector only on RESULT_OK.
     */
    private void startVpnConnection() {
        VPNServersStorageHelper.setIsReallyConnected(JalmeLorApplication.getAppContext(), true);
        VpnConnector.getInstance().prepare(HomeActivity.this, 0);
    }

    /**
     * Stops the VPN and clears the stored profile, then opens the splash screen in a cleared task
     * and finishes this activity.
     */
    private void logout() {
        vpnHelper.stop();
        ClientProfile.clear();

        Intent intent = SplashActivity.createIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Callback given to DeepLinkHandler; only BACK_TO_APP has an effect, opening the account
     * screen.
     */
    private void handleBackToApp(DeepLinkAction action) {
        if (action == DeepLinkAction.BACK_TO_APP) {
            selectMenuItem(R.drawable.ic_menu_manageaccount);
        }
    }

    /**
     * Runs the init request with the application's config parameters; selectMenuItem sends it each
     * time the server location screen is chosen.
     */
    private void sendInitRequest() {
        getSpiceManager().execute(
                new InitRequestHelper.InitRequest(((JalmeLorApplication) getApplication()).getConfigHolder().getInitParams()),
                new InitRequestHelper.PendingInitRequestListener());
    }

    private void sendLogcat() {
        final JalmeLorApplication app = (JalmeLorApplication) getApplication();
        app.collectLogcat();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Logcat");
        intent.putExtra(Intent.EXTRA_TEXT, "My device logcat output.");
        throw null;
    }

    /**
     * isPremiumUser is true only if trial is not 1, account type is not 0 and left days is set and
     * above 365. Example: trial 0, type 2, left days 400 gives true; left days 365 gives false.
     * The mark is recorded as shown before the coach marks screen starts.
     */
    private void showCoachMarks(String marks_type) {
        if (CoachMarksActivity.shouldShow(this, marks_type)) {
            ProfileResponse profile = ProfileStorage.getLastProfileResponse();
            boolean isPremiumUser = !(Integer.valueOf(1).equals(profile.getTrial()) || Integer.valueOf(0).equals(profile.getAccount_type()) || profile.getLeft_days() == null || profile.getLeft_days() <= 365);
            CoachMarksActivity.markShown(this, marks_type);
            startActivity(CoachMarksActivity.createIntent(marks_type, isPremiumUser, this));
        }
    }

    /**
     * Does nothing when the current fragment already has the target tag. Otherwise it clears the
     * whole back stack, hides the current fragment and either shows the existing tagged fragment
     * or adds the new one. When an existing fragment is reused, the factory-built instance is
     * discarded.
     */
    private void switchFragment(Fragment currentFragment, Fragment newFragment, String fragmentTag) {
        if (currentFragment.getTag().equals(fragmentTag)) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.hide(currentFragment);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // A tagged fragment of a different class than the new one does not count as a match, so a
        // second fragment is added under the same tag.
        if ((fragment == null) || (fragment.getClass() != newFragment.getClass())) {
            transaction.add(R.id.fragment_container, newFragment, fragmentTag);
        } else {
            newFragment = fragment;
            transaction.show(fragment);
        }
        transaction.commit();
        this.currentFragment = newFragment;
    }

    /**
     * Works like switchFragment, but it only builds a fragment when none of this class exists
     * under the tag, via Fragment.instantiate, which needs a public no-argument constructor. The
     * tag comparison also tolerates a current fragment that has no tag.
     */
    private void replaceFragmentByClass(Fragment currentFragment, Class<?> fragmentClass, String fragmentTag) {
        if (fragmentTag.equals(currentFragment.getTag())) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.hide(currentFragment);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if ((fragment == null) || (fragment.getClass() != fragmentClass)) {
            fragment = Fragment.instantiate(this, fragmentClass.getName());
            transaction.add(R.id.fragment_container, fragment, fragmentTag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        this.currentFragment = fragment;
    }

    /**
     * Returns false when there is no intent or the intent has no extras, even if it carries a data
     * URI. Otherwise it dispatches the data URI and returns true only when one is present. The
     * result of handleLink is not used.
     */
    public boolean handleDeepLink() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return false;
        } else {
            DebugLog.info("checkDeepLink, i.getExtras(): %s", intent.getExtras());
        }
        Uri uri = intent.getData();
        DebugLog.info("checkDeepLink, uri: %s", uri);
        if (uri != null) {
            String link = uri.toString();
            DebugLog.info("checkDeepLink, link: %s", link);
            handleLink(link);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty string dispatches nothing and returns false.
     */
    public boolean handleLink(String stringUri) {
        if (!TextUtils.isEmpty(stringUri)) {
            deepLinkHandler.handle(stringUri, this::handleBackToApp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always adds a fresh instance without hiding anything, so it is only called when the
     * container is empty, from onCreate without saved state.
     */
    public void showHybridFragment() {
        HybridHomeFragment hybridHomeFragment = new HybridHomeFragment();
        currentFragment = hybridHomeFragment;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, hybridHomeFragment, FRAG_TAG_HYBRID_FRAGMENT)
                .commit();
    }

    /**
     * Central router for drawer items and programmatic navigation. If the sliding panel is
     * expanded it is collapsed first for any item except help. Example: with the panel expanded,
     * tapping help returns at once and the panel stays open. Each branch sets the toolbar title
     * and then swaps the fragment.
     */
    public void selectMenuItem(int menuDrawableId) {
        SlidingUpPanelLayout slidingPanelLayout = findViewById(R.id.sliding_layout);
        if ((slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
            // the help button leaves the expanded panel untouched
            if (menuDrawableId == R.drawable.ic_menu_help)
                return;
            collapsePanel();
        }
        switch (menuDrawableId) {
            case R.drawable.ic_menu_home:
                showTitle(productName);
                replaceFragmentByClass(currentFragment, HybridHomeFragment.class, FRAG_TAG_HYBRID_FRAGMENT);
                break;
            case R.drawable.ic_menu_help:
                showTitle(productName);
                slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            case R.drawable.ic_menu_status:
                showTitle(getString(R.string.left_menu_item_status));
                switchFragment(currentFragment, StatusFragmentFactory.create(), FRAG_TAG_STATUS);
                showCoachMarks("COACH_MARKS_STATUS");
                break;
            case R.drawable.ic_menu_usage:
                // On tablets the isTablet resource picks the combined status-and-usage screen and
                // its coach marks; phones get usage alone.
                if (getResources().getBoolean(com.jalmelor.services.R.bool.isTablet)) {
                    showTitle(getString(R.string.left_menu_item_status_and_usage));
                    switchFragment(currentFragment, StatusAndUsageFragmentFactory.create(), FRAG_TAG_STATUS_AND_USAGE);
                    showCoachMarks("COACH_MARKS_STATUS");
                } else {
                    showTitle(getString(R.string.left_menu_item_usage));
                    switchFragment(currentFragment, UsageFragmentFactory.create(), FRAG_TAG_USAGE);
                }
                break;
            case R.drawable.ic_menu_serverlocation:
                showTitle(getString(R.string.left_menu_item_server_location));
                sendInitRequest();
                replaceFragmentByClass(currentFragment, ServerLocationFragment.class, FRAG_TAG_SERVER_SELECT);
                break;
            case R.drawable.ic_menu_servicesettings:
                showTitle(getString(R.string.left_menu_item_service_settings));
                replaceFragmentByClass(currentFragment, ServiceSettingsFragment.class, FRAG_TAG_SERVICE_SETTINGS);
                break;
            case R.drawable.ic_menu_manageaccount:
                showTitle(getString(R.string.left_menu_item_manage_account));
                replaceFragmentByClass(currentFragment, AccountFragment.class, FRAG_TAG_ACCOUNT);
                if(!ApplicationVersionConfig.isAOL()) {
                    showCoachMarks("COACH_MARKS_ACCOUNT");
                }
                break;
            case R.drawable.ic_menu_about:
                if (getResources().getBoolean(com.jalmelor.services.R.bool.isTablet)) {
                    showTitle(getString(R.string.left_menu_item_about_and_share));
                    replaceFragmentByClass(currentFragment, AboutAndShareFragment.class, FRAG_TAG_ABOUT_AND_SHARE);
                } else {
                    showTitle(getString(R.string.left_menu_item_about));
                    replaceFragmentByClass(currentFragment, AboutFragment.class, FRAG_TAG_ABOUT);
                }
                break;
            // Logout and close change neither title nor fragment, because both leave this
            // activity.
            case R.drawable.ic_menu_logout:
                logout();
                break;
            case R.drawable.ic_menu_rateshare:
                showTitle(getString(R.string.left_menu_item_rate_and_share));
                replaceFragmentByClass(currentFragment, RateAndShareFragment.class, FRAG_TAG_RATE_AND_SHARE);
                break;
            case R.drawable.ic_menu_close:
                closeApp();
                break;
        }
    }

    /**
     * Only works with fine location granted; otherwise it returns false and onCreate requests the
     * permission. It prefers GPS, then network, then passive. Example: GPS null and network
     * present gives the network fix. A null result is stored too, and the return value is true
     * whenever the permission is granted.
     */
    public boolean storeLastLocation() {
        boolean isLocationSaved = false;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            Location location = gpsLocation == null ? networkLocation != null ? networkLocation : passiveLocation : gpsLocation;

            ClientProfile.storeLocation(location);
            isLocationSaved = true;
        }
        return isLocationSaved;
    }

    /**
     * Rows with a drawable go through selectMenuItem; rows without one are matched by title, and
     * only the logcat row is handled.
     */
    @Override
    protected void onRowClicked(int title, Integer drawableRes) {
        if (drawableRes != null) {
            selectMenuItem(drawableRes);
        } else if (title == R.string.left_menu_item_logcat) {
            sendLogcat();
        }
    }

    /**
     * Shows the activating dialog only while resumed and while the state is REQUEST_CONFIG or
     * CONNECTING; every other state is ignored here.
     */
    @Override
    public void onVpnStateChanged() {
        if (!paused && (ConnectionStateManager.getState() == ConnectionStateManager.State.REQUEST_CONFIG || ConnectionStateManager.getState() == ConnectionStateManager.State.CONNECTING)) {
            DebugLog.debug("show activating dialog for state: %s", ConnectionStateManager.getState());
            ActivatingDialogFragment.showDialog(getSupportFragmentManager(), FRAG_TAG_ACTIVATING_DIALOG);
        }
    }

    /**
     * Only SERVER_LOCATION is mapped; every other target is ignored.
     */
    @Override
    public void onNavigate(NavigationTarget target) {
        switch (target) {
            case SERVER_LOCATION:
                selectMenuItem(R.drawable.ic_menu_serverlocation);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 0 matches VpnConnector.prepare(this, 0) in startVpnConnection and onNewIntent.
            case 0:
                DebugLog.info("onActivityResult, PREPARE_VPN_SERVICE");
                if (resultCode == RESULT_OK) {
                    VpnConnector.getInstance().start(this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The sliding panel gets the back press first. From any screen other than hybrid home, back
     * returns to home. On home, exit needs two presses within 2000 ms, and the first press shows a
     * toast.
     */
    @Override
    public void onBackPressed() {
        if (handleBackForPanel()) {
            return;
        }

        if (!FRAG_TAG_HYBRID_FRAGMENT.equals(currentFragment.getTag())) {
            selectMenuItem(R.drawable.ic_menu_home);
        } else {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, getString(R.string.home_click_to_exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(this::clearExitPending, 2000);
            }
        }
    }

    /**
     * Injection runs first because firstScreenNavigator is used right after it. Without a
     * non-blank stored email, the first screen opens and the method returns, leaving vpnHelper,
     * deepLinkHandler and the listener registration unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        JalmeLorApplication.appComponent.inject(this);
        firstScreenNavigator.attach(this);
        firstScreenNavigator.setTargetActivity(RegistrationActivity.class);
        super.onCreate(savedInstanceState);

        String storedEmail = ClientProfile.getStoredUserEmail();
        if (storedEmail == null || storedEmail.isBlank()) {
            firstScreenNavigator.openFirstScreen();
            return;
        }

        vpnHelper = new VpnHelper(this);

        if (!storeLastLocation()) {
            // Request code 0 is answered in onRequestPermissionsResult, which stores the location
            // once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        // productName comes from the stored dictionary JSON and stays null when the dictionary has
        // no value; showTitle receives it as is.
        DictionaryNewResponse dictionary = new Gson().fromJson(ClientProfile.getDictionary(), DictionaryNewResponse.class);
        productName = dictionary.getValue() == null ? null : dictionary.getValue().getProductName();

        if (getResources().getBoolean(com.jalmelor.services.R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            applyOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent().getBooleanExtra(START_VPN_EXTRA, false)) {
            // Starts the VPN 1000 ms later on the main looper rather than immediately inside
            // onCreate.
            new Handler(getMainLooper()).postDelayed(HomeActivity.this::startVpnConnection, 1000);
        }

        deepLinkHandler = new DeepLinkHandler();

        // Registered here and removed in onDestroy; the direct call then checks the current state
        // once, which cannot show the dialog yet because paused is still true.
        ConnectionStateManager.addListener(this);
        onVpnStateChanged();
        showCoachMarks("COACH_MARKS_HOME");
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                // After recreation the fragment manager has restored the container, so the current
                // fragment is taken from it. The early return skips deep link handling and the
                // title.
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return;
            } else {
                showHybridFragment();
            }
        }
        handleDeepLink();
        showTitle(productName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionStateManager.removeListener(this);
    }

    /**
     * setIntent comes first so that handleDeepLink and the next onResume read this intent instead
     * of the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.verbose("OnCreate OnNI");
        setIntent(intent);
        DebugLog.info("onNewIntent");
        boolean goToHome = intent.getBooleanExtra(GO_TO_HOME_EXTRA, false);
        if (goToHome) {
            DebugLog.info("onNewIntent, EXTRA_GO_TO_HOME");
            selectMenuItem(R.drawable.ic_menu_home);
        }
        boolean startVPN = intent.getBooleanExtra(START_VPN_EXTRA, false);
        if (startVPN) {
            DebugLog.info("onNewIntent, EXTRA_START_VPN");
            // Same steps as startVpnConnection, but run without the 1000 ms delay.
            VPNServersStorageHelper.setIsReallyConnected(JalmeLorApplication.getAppContext(), true);
            VpnConnector.getInstance().prepare(HomeActivity.this, 0);
        }
        handleDeepLink();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Code 0 is the location request from onCreate; the location is stored only when
                // exactly that one permission was granted.
                if (permissions.length == 1 && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storeLastLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The error dialog is shown at most once per intent, because resetIntent replaces the intent
     * afterwards. Intents relaunched from recents carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and
     * are neither shown nor reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (getIntent() != null && !isLaunchedFromHistory(getIntent().getFlags())) {
            if (SHOW_ERROR_ACTION.equals(getIntent().getAction())) {
                String errorMessageJson = getIntent().getStringExtra(ERROR_MESSAGE_JSON_KEY);
                ErrorDialogFragment.createWithJsonAndMessage(errorMessageJson, getString(R.string.unknown_server_or_invalid_response_error_text)).show(getSupportFragmentManager(), "ErrorDialogFragment");
            }
            resetIntent();
        }
    }

    private boolean isLaunchedFromHistory(int flags) {
        return (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }
}
