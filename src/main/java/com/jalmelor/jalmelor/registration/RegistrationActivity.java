/*
 * Hosts the registration flow. It starts with the email fragment and checks the account profile on
 * the server. Then it either opens sign-in, registers or renames this device, or shows an error
 * dialog, and on success it opens the home screen. Fragments call submitEmail and
 * submitDeviceName, and each call stores its ProgressCallback in a shared field that later network
 * listeners use to hide progress. On AOL builds an app-init request runs before the profile check.
 * The oldDevice and nonExistingAccount flags set by the profile check steer later steps and are
 * kept across recreation through the saved-state bundle.
 */
package com.jalmelor.jalmelor.registration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.InitRequestHelper;
import com.jalmelor.services.app.ApplicationVersionConfig;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.services.AolApplicationInitRequest;
import com.jalmelor.services.services.GetServicesRequest;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.pojo.AolApplicationInitResponse;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.DictionaryNewResponse;
import com.jalmelor.services.services.pojo.EncryptPasswordResponse;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.DeviceInfoUtil;
import com.jalmelor.services.utilities.ErrorReporter;
import com.jalmelor.services.utilities.NetworkUtilities;
import com.jalmelor.services.utilities.ProfileStorage;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import keyboard.KeyboardVisibilityWatcher;
import keyboard.LayoutHost;

import java.util.List;

import app.dialog.BaseActivity;
import app.dialog.ErrorDialogFragment;

public class RegistrationActivity extends BaseActivity implements LayoutHost {

    private KeyboardVisibilityWatcher keyboardWatcher;
    /**
     * Holds the last reported keyboard visibility, so tooltips are cleared only when visibility
     * actually changes.
     */
    private boolean keyboardVisible;
    /**
     * True when the profile's device list contains this device's ID. It makes submitDeviceName
     * call devName instead of register, and it is passed to the device-limit check.
     */
    private boolean oldDevice;
    /**
     * True when the profile response carried code 0015. It drives the code override and the
     * sign-in branch in checkProfile.
     */
    private boolean nonExistingAccount;
    /**
     * Holds the callback of the latest submit. Every request listener calls hideProgress on it, so
     * it must be set before any request starts.
     */
    private ProgressCallback progressCallback;

    public void resetRegistration() {
        this.checkDeviceLimit();
        this.hideKeyboard();
    }

    @Override
    public FrameLayout getRootLayout() {
        return this.findViewById(R.id.registration_frame_layout);
    }

    public void checkDeviceLimit() {
        // There are three outcomes, tried in order. An exceeded limit shows an error. AOL builds
        // submit the device name at once, using the stored name or, when none is stored, the name
        // from DeviceInfoUtil. Other builds open sign-in.
        if (ProfileRequestHelper.isDeviceLimitExceeded(this.oldDevice)) {
            this.showDeviceLimitError();
        } else if (ApplicationVersionConfig.isAOL()) {
            this.submitDeviceName(ClientProfile.getStoredDeviceName() != null ? ClientProfile.getStoredDeviceName() : DeviceInfoUtil.getUserName(this), ClientProfile.getStoredUserEmail(), (RegisterEmailFragment) this.getSupportFragmentManager().findFragmentByTag("RegisterEmailFragment"));
        } else {
            this.showSignIn();
        }
    }

    public void navigateToHome() {
        // The init and services requests are queued before finish. CLEAR_TOP makes an existing
        // HomeActivity in the task come forward with the activities above it closed.
        this.requestInit();
        this.loadServices();
        this.finish();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, HomeActivity.class);
        this.startActivity(intent);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns early.
        if (focusedView == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    public boolean isNonExistingAccount() {
        return this.nonExistingAccount;
    }

    public boolean isOldDevice() {
        return this.oldDevice;
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the activity closes normally. Otherwise the current fragment's
        // tooltips are cleared before the previous fragment is restored.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            this.clearFragmentErrors();
            this.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_registration);
        // Clears fragment tooltips whenever the keyboard switches between shown and hidden.
        // Repeated reports of the same state change nothing.
        this.keyboardWatcher = new KeyboardVisibilityWatcher(this) {

            private void onKeyboardVisibility(boolean visible) {
                if (visible != RegistrationActivity.this.keyboardVisible) {
                    RegistrationActivity.this.clearFragmentErrors();
                }
                RegistrationActivity.this.keyboardVisible = visible;
            }

            @Override
            protected void onKeyboardHidden() {
                this.onKeyboardVisibility(false);
            }

            @Override
            protected void onKeyboardShown(int keyboardHeight) {
                this.onKeyboardVisibility(true);
            }
        };
        this.keyboardWatcher.attach();
        this.keyboardWatcher.setEnabled(false);
        FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
        // checkDeviceLimit looks this fragment up by the tag RegisterEmailFragment. This add is
        // not put on the back stack, so pressing back from it closes the activity.
        tx.add(R.id.registration_fragment_container, new RegisterEmailFragment(), "RegisterEmailFragment");
        tx.commit();
        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }
        // Tablets are held in sensor landscape, and phones get portrait through
        // BaseActivity.applyOrientation.
        if (this.getResources().getBoolean(com.jalmelor.services.R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.applyOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The flags are restored only when the activity is recreated. On a first launch both stay
        // false.
        if (bundle != null) {
            this.oldDevice = bundle.getBoolean("isOldDevice", false);
            this.nonExistingAccount = bundle.getBoolean("isNonExistingAccount", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.keyboardWatcher.detach();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("isOldDevice", this.oldDevice);
        outState.putBoolean("isNonExistingAccount", this.nonExistingAccount);
    }

    public boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void showResponseError(BaseResponse response) {
        // The whole response is serialised to JSON, and the dialog is built from that string.
        ErrorDialogFragment.createWithJsonString(new Gson().toJson(response)).show(this.getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public void showErrorDialog(String message) {
        ErrorDialogFragment.createWithMessage(message).show(this.getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public void showDeviceLimitError() {
        // Builds a local fail response so the limit error goes through the same dialog path as
        // server errors. Its message embeds the stored email.
        BaseResponse response = new BaseResponse();
        response.setStatus("fail");
        response.setMessage(this.getApplicationContext().getString(R.string.home_device_limit_reached_error_text, ClientProfile.getStoredUserEmail()));
        response.setCode("9905");
        this.showResponseError(response);
    }

    public void showSignIn() {
        this.replaceFragment(new LoginFragment(), "SignInFragment");
    }

    public void submitEmail(String email, final ProgressCallback progressCallback) {
        // Checks run in order: network first, then email format. Either failure shows a dialog and
        // leaves progress and stored data untouched.
        if (!this.checkNetwork()) {
            return;
        }
        if (!this.isValidEmail(email)) {
            this.showErrorDialog(this.getString(R.string.InvalidEmailErrorMessage));
            return;
        }
        // The email is stored before any request, because the device-name requests and the
        // device-limit message read it back from ClientProfile.
        ClientProfile.storeUserEmail(email);
        this.progressCallback = progressCallback;
        progressCallback.showProgress();
        this.clearFragmentErrors();
        // AOL builds first run requestAolInit, which calls checkProfile only on success. Other
        // builds go straight to checkProfile.
        if (ApplicationVersionConfig.isAOL()) {
            this.requestAolInit();
        } else {
            this.checkProfile();
        }
    }

    public void submitDeviceName(String deviceName, final String password, final ProgressCallback progressCallback) {
        String value = deviceName;
        // An empty password returns silently, with no dialog and no progress shown.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        // A name made only of whitespace counts as empty.
        if (TextUtils.isEmpty(deviceName) || deviceName.trim().isEmpty()) {
            this.showErrorDialog(this.getString(R.string.NeedDeviceNameErrorMessage));
            return;
        }
        // The limit is 30 characters. A 35-character name is cut to its first 30 on AOL builds and
        // rejected with a dialog on other builds.
        if (deviceName.length() > 30) {
            // AOL builds shorten a long device name instead of rejecting it
            if (ApplicationVersionConfig.isAOL()) {
                value = deviceName.substring(0, 30);
            } else {
                this.showErrorDialog(this.getString(R.string.alert_device_name_length_error, new Object[]{30}));
                return;
            }
        }
        ClientProfile.storeDeviceName(value);
        this.progressCallback = progressCallback;
        progressCallback.showProgress();
        // All server calls below run in sequence inside one background request, and the listener
        // receives a single combined response.
        this.getSpiceManager().execute(new RetrofitSpiceRequest<BaseResponse, MobileService>(BaseResponse.class, MobileService.class){

            @Override
            public BaseResponse loadDataFromNetwork() {
                BaseResponse registerResponse;
                EncryptPasswordResponse encryptPasswordResponse = this.getService().encryptPassword(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), password);
                BaseResponse baseResponse = encryptPasswordResponse;
                // If the encrypt status is not success, the encrypt response is returned as is, so
                // its status and code reach the listener.
                if ("success".equals(baseResponse.getStatus())) {
                    ClientProfile.storeEncryptedPassword(encryptPasswordResponse.getEncryptedPassword());
                    // A device already listed on the account is renamed with devName, and a new
                    // device is registered.
                    if (RegistrationActivity.this.isOldDevice()) {
                        registerResponse = this.getService().devName(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), ClientProfile.getStoredDeviceName());
                    } else {
                        registerResponse = this.getService().register(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), ClientProfile.getStoredDeviceName());
                    }
                    // Code 0924 lets the flow continue even when the register status is not
                    // success. Any other non-success code returns that response.
                    if (!"success".equals(registerResponse.getStatus()) && !"0924".equals(registerResponse.getCode())) {
                        return registerResponse;
                    }
                    // The profile and dictionary are fetched and stored before success is
                    // reported. Their own statuses are not checked.
                    ProfileResponse profileResponse = this.getService().profile(ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), ClientProfile.getAppID(), ClientProfile.getLicenseNumber());
                    ProfileStorage.setLastProfileResponse(profileResponse);
                    DictionaryNewResponse dictionaryResponse = this.getService().dictionaryNew(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), "brand_params");
                    ClientProfile.setDictionary(new Gson().toJson(dictionaryResponse));
                    // A fresh success response replaces the encrypt response as the result.
                    baseResponse = new BaseResponse();
                    baseResponse.setStatus("success");
                }
                return baseResponse;
            }
        }, new RequestListener<BaseResponse>(){

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // handleRequestFailure hides progress and shows a connectivity dialog, and then
                // the exception is logged.
                RegistrationActivity.this.handleRequestFailure(spiceException);
                ErrorReporter.logVpnError(spiceException);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                if ("success".equals(response.getStatus())) {
                    RegistrationActivity.this.progressCallback.hideProgress();
                    RegistrationActivity.this.navigateToHome();
                } else {
                    Fragment fragment;
                    // Codes 0914 and 0011 get the incorrect-password message only while
                    // LoginFragment is the current fragment, whose password fields are also
                    // cleared. Otherwise the server response itself is shown.
                    if (("0914".equals(response.getCode()) || "0011".equals(response.getCode())) && (fragment = RegistrationActivity.this.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container)) instanceof LoginFragment) {
                        ((LoginFragment)fragment).clearPasswordFields();
                        RegistrationActivity.this.showErrorDialog(RegistrationActivity.this.getString(R.string.register_password_incorrect));
                        RegistrationActivity.this.progressCallback.hideProgress();
                        return;
                    }
                    RegistrationActivity.this.showResponseError(response);
                    RegistrationActivity.this.progressCallback.hideProgress();
                }
            }
        });
    }

    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.registration_fragment_container, fragment, tag);
        // The transaction goes on the back stack without a name, so onBackPressed can pop back to
        // the previous fragment.
        tx.addToBackStack(null);
        tx.commit();
    }

    private void clearFragmentErrors() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        // Only fragments implementing ToolTipClearable are affected. Any other fragment, or no
        // fragment, is ignored.
        if (fragment instanceof ToolTipClearable) {
            ((ToolTipClearable) fragment).clearToolTip();
        }
    }

    private void checkProfile() {
        ProfileRequestHelper.ProfilePendingRequestListener listener = new ProfileRequestHelper.ProfilePendingRequestListener(){

            // For an account that does not exist yet, the error code is replaced before it is shown
            private void applyCodeOverride(ProfileResponse response) {
                // For a non-existing account, AOL builds show code 9915 and other builds an empty
                // code. For existing accounts the response is left unchanged.
                if (RegistrationActivity.this.isNonExistingAccount()) {
                    if (ApplicationVersionConfig.isAOL()) {
                        response.setCode("9915");
                    } else {
                        response.setCode("");
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                RegistrationActivity.this.handleRequestFailure(spiceException);
                ErrorReporter.logVpnError(spiceException);
            }

            @Override
            public void onRequestSuccess(ProfileResponse response) {
                // A fail status stops the flow at once, before any flag or preference changes.
                if (response.getStatus().equals("fail")) {
                    RegistrationActivity.this.showResponseError(response);
                    RegistrationActivity.this.progressCallback.hideProgress();
                    return;
                }
                // has_password is saved to the default shared preferences for every response that
                // is not a fail.
                PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this).edit().putBoolean("has_password", response.getHas_password()).apply();
                RegistrationActivity.this.nonExistingAccount = "0015".equals(response.getCode());
                // oldDevice is reset on each profile check and set again only if the device list
                // contains this device.
                RegistrationActivity.this.oldDevice = false;
                // Subscription builds stop on any non-success status. Other builds stop only when
                // they are not from the store and the account does not exist.
                if (ApplicationVersionConfig.isSubscription()) {
                    if (!"success".equals(response.getStatus())) {
                        this.applyCodeOverride(response);
                        RegistrationActivity.this.showResponseError(response);
                        RegistrationActivity.this.progressCallback.hideProgress();
                        return;
                    }
                } else if (!RegistrationActivity.this.getResources().getBoolean(R.bool.is_from_store) && RegistrationActivity.this.isNonExistingAccount()) {
                    this.applyCodeOverride(response);
                    RegistrationActivity.this.showResponseError(response);
                    RegistrationActivity.this.progressCallback.hideProgress();
                    return;
                }
                List<ProfileResponse.Device> oldDevices = response.getDevlist();
                // At the first matching device ID, its stored name is reused, oldDevice is set and
                // checkDeviceLimit decides the next step.
                if (oldDevices.size() > 0) {
                    String currentDeviceID = ClientProfile.getDeviceID();
                    for (ProfileResponse.Device oldDevice : oldDevices) {
                        if (!oldDevice.getDevId().equals(currentDeviceID)) continue;
                        RegistrationActivity.this.oldDevice = true;
                        ClientProfile.storeDeviceName(oldDevice.getDeviceName());
                        RegistrationActivity.this.progressCallback.hideProgress();
                        RegistrationActivity.this.checkDeviceLimit();
                        return;
                    }
                }
                // Builds that are neither subscription nor AOL open sign-in for a new account, or
                // otherwise restart through resetRegistration. The remaining builds clear the
                // device name and restart.
                if (!ApplicationVersionConfig.isSubscription() && !ApplicationVersionConfig.isAOL()) {
                    if (RegistrationActivity.this.isNonExistingAccount()) {
                        ClientProfile.clearDeviceName();
                        RegistrationActivity.this.showSignIn();
                        RegistrationActivity.this.progressCallback.hideProgress();
                    } else {
                        RegistrationActivity.this.resetRegistration();
                        RegistrationActivity.this.progressCallback.hideProgress();
                    }
                    return;
                }
                ClientProfile.clearDeviceName();
                RegistrationActivity.this.progressCallback.hideProgress();
                RegistrationActivity.this.resetRegistration();
            }
        };
        this.getSpiceManager().execute(new ProfileRequestHelper.ProfileRequestOld(false), listener);
    }

    private boolean checkNetwork() {
        // Connectivity is checked against the application instance rather than this activity.
        boolean connected = NetworkUtilities.isNetworkConnected(JalmeLorApplication.getInstance());
        if (!connected) {
            this.showErrorDialog(this.getString(R.string.InternetConnectivityError));
        }
        return connected;
    }

    private void handleRequestFailure(SpiceException spiceException) {
        // This relies on progressCallback having been set by a submit. NoNetworkException maps to
        // code 9900 and any other exception to 9901.
        this.progressCallback.hideProgress();
        BaseResponse response = new BaseResponse();
        if (spiceException instanceof NoNetworkException) {
            response.setMessage(this.getString(R.string.InternetConnectivityError));
            response.setCode("9900");
            this.showResponseError(response);
        } else {
            response.setMessage(this.getString(R.string.network_connection_error));
            response.setCode("9901");
            this.showResponseError(response);
        }
    }

    private void requestAolInit() {
        this.getSpiceManager().execute(new AolApplicationInitRequest(), new RequestListener<AolApplicationInitResponse>(){

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure here shows a plain message dialog instead of going through
                // handleRequestFailure, and it is not logged.
                RegistrationActivity.this.showErrorDialog(RegistrationActivity.this.getString(R.string.network_connection_error));
                RegistrationActivity.this.progressCallback.hideProgress();
            }

            @Override
            public void onRequestSuccess(AolApplicationInitResponse result) {
                if ("success".equals(result.getStatus())) {
                    // The app ID and program are stored before checkProfile runs. A non-success
                    // status ends the flow with the server's status message.
                    ClientProfile.storeAppId(result.getAppId());
                    AolApplicationInitRequest.setAolProgram(result.getProgram());
                    RegistrationActivity.this.checkProfile();
                } else {
                    RegistrationActivity.this.progressCallback.hideProgress();
                    RegistrationActivity.this.showErrorDialog(result.getStatusmsg());
                }
            }
        });
    }

    private void loadServices() {
        this.getSpiceManager().execute(new GetServicesRequest(PWFServicesPreferencesStorage.getInstance()), new GetServicesRequest.PendingServicesRequestListener());
    }

    private void requestInit() {
        this.getSpiceManager().execute(new InitRequestHelper.InitRequest(((JalmeLorApplication) this.getApplication()).getConfigHolder().getInitParams()), new InitRequestHelper.PendingInitRequestListener());
    }

    /**
     * Implemented by fragments whose tooltips the activity clears on keyboard changes, back
     * presses and email submits.
     */
    public static interface ToolTipClearable {
        public void clearToolTip();
    }

    /**
     * Implemented by fragments that lock their input while a request runs. The activity keeps only
     * the most recent one.
     */
    public static interface ProgressCallback {
        public void showProgress();

        public void hideProgress();
    }
}
