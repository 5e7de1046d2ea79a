/*
 * Runs the sign-in and device registration flow: onCreate shows RegisterEmailFragment, and the
 * activity then makes the server calls that decide where the user goes next. requestProfile,
 * reached directly or through initAolApplication, loads the account profile and sets isOldDevice
 * and isNonExistingAccount. It then calls checkDeviceLimit, which shows an error, opens
 * SignInFragment, or calls registerDevice. registerDevice runs one background chain (encrypt
 * password, register or update the device, load profile and dictionary) and on success opens
 * HomeActivity. The loadingListener field is shared by all these callbacks, and a KeyboardWatcher
 * tells the current fragment when the soft keyboard appears or hides.
 */
package com.talbebex.jalmelor.registration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.brand.config.build.variant.features.flags.BrandFlags;
import app.common.base.context.ContextHolder;
import app.main.account.AccountStore;
import app.main.net.DeviceInfo;
import app.main.net.ProfileHolder;
import app.main.net.robospice.SpiceManager;
import app.main.net.robospice.exception.NoNetworkException;
import app.main.net.robospice.persistence.exception.SpiceException;
import app.main.net.robospice.request.CachedSpiceRequest;
import app.main.net.robospice.request.listener.RequestListener;
import app.main.net.robospice.request.retrofit.RetrofitSpiceRequest;
import app.main.services.ServicesParams;
import app.main.ui.BaseActivity;
import app.main.ui.ErrorDialogFragment;
import app.main.ui.registration.FrameLayoutProvider;
import app.main.ui.registration.KeyboardWatcher;
import app.main.ui.registration.RegisterEmailFragment;
import app.main.ui.registration.SignInFragment;

import com.google.gson.Gson;
import com.talbebex.jalmelor.HomeActivity;
import com.talbebex.services.AolApplicationInitRequest;
import com.talbebex.services.GetServicesRequest;
import com.talbebex.services.InitRequestHelper;
import com.talbebex.services.MobileService;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.AolApplicationInitResponse;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.DictionaryNewResponse;
import com.talbebex.services.pojo.EncryptPasswordResponse;
import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.utilities.ErrorReporter;
import com.jalmelor.pwf.hybrid.R;

import java.util.List;

public class RegistrationActivity extends BaseActivity implements FrameLayoutProvider {

    public static final int INITIAL_STATE = 0;

    /**
     * Last known keyboard state, so the watcher notifies the fragment only when visibility
     * actually changes, not on every layout pass.
     */
    public boolean keyboardVisible;
    /**
     * Set to true by requestProfile when this device's id is in the profile's device list.
     * registerDevice then calls devName instead of register, and the flag is also passed to the
     * device limit check.
     */
    public boolean isOldDevice;
    /**
     * True when the profile response code is "0015". It decides whether requestProfile stops with
     * an error or sends the user to sign-in.
     */
    public boolean isNonExistingAccount;
    public KeyboardWatcher keyboardWatcher;
    /**
     * Replaced on each registerDevice call. The initAolApplication and requestProfile callbacks
     * call hideLoading on it, so it has to be set before those callbacks run.
     */
    public LoadingListener loadingListener;

    /**
     * Implemented by the fragment passed to registerDevice. checkDeviceLimit passes the
     * RegisterEmailFragment it finds by tag.
     */
    public interface LoadingListener {
        void hideLoading();
        void showLoading();
    }

    /**
     * Fragments that implement this get onBack both when back is pressed with entries on the back
     * stack and when keyboard visibility changes.
     */
    public interface BackNavigable {
        void onBack();
    }

    /**
     * Static so that request listeners can call it with the outer activity. It hides loading
     * first, then builds a response the server never sent: a NoNetworkException gives the
     * connectivity message with code "9900", and any other failure gives the generic message with
     * "9901".
     */
    public static void showNetworkError(RegistrationActivity activity, SpiceException spiceException) {
        activity.loadingListener.hideLoading();

        BaseResponse baseResponse = new BaseResponse();
        String code;
        if (spiceException instanceof NoNetworkException) {
            baseResponse.setMessage(activity.getString(R.string.InternetConnectivityError));
            code = "9900";
        } else {
            baseResponse.setMessage(activity.getString(R.string.network_connection_error));
            code = "9901";
        }

        baseResponse.setCode(code);

        activity.showResponseError(baseResponse);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        keyboardWatcher = new KeyboardWatcher(this) {
            @Override
            public void onKeyboardHidden() {
                // Notifies only on a visible-to-hidden change. Repeated hidden layout passes leave
                // the fragment alone.
                if (keyboardVisible) {
                    notifyCurrentFragment();
                }

                keyboardVisible = false;
            }

            @Override
            public void onKeyboardShown(int i) {
                // Notifies only on a hidden-to-shown change. The keyboard height argument is not
                // used here.
                if (true != keyboardVisible) {
                    notifyCurrentFragment();
                }

                keyboardVisible = true;
            }
        };
        // Watch the content view's layout to detect the soft keyboard
        if (!keyboardWatcher.attached) {
            // Listens on the android.R.id.content view. The attached flag stops the same listener
            // from being registered twice, and onDestroy reads it to decide whether to unregister.
            keyboardWatcher.rootView = (ViewGroup) findViewById(android.R.id.content);
            keyboardWatcher.rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardWatcher.layoutListener);
            keyboardWatcher.attached = true;
        }
        keyboardWatcher.adjustLayout = false;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The "RegisterEmailFragment" tag is how checkDeviceLimit finds this fragment later. The
        // fragment is not put on the back stack, so pressing back while it shows leaves the
        // activity.
        fragmentTransaction.add(R.id.registration_fragment_container, new RegisterEmailFragment(), "RegisterEmailFragment");
        fragmentTransaction.commit();

        if(getActionBar() != null)
            getActionBar().hide();

        // Tablets are held in sensor landscape and phones in portrait.
        if(getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.setScreenOrientation(this, Configuration.ORIENTATION_PORTRAIT);
        }

        // Restores the flags that onSaveInstanceState wrote. The key strings must match in both
        // places, and each defaults to false.
        if (savedInstanceState != null) {
            isOldDevice = savedInstanceState.getBoolean("isOldDevice", false);
            isNonExistingAccount = savedInstanceState.getBoolean("isNonExistingAccount", false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the global layout listener only if onCreate attached it, so the view tree keeps
        // no reference to this destroyed activity.
        KeyboardWatcher watcher = keyboardWatcher;
        if (watcher.attached) {
            watcher.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher.layoutListener);
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public FrameLayout getFrameLayout() {
        return (FrameLayout) findViewById(R.id.registration_frame_layout);
    }

    /**
     * Looks up the fragment now in the container. Fragments that don't implement BackNavigable are
     * skipped without error.
     */
    public final void notifyCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        if (currentFragment instanceof BackNavigable) {
            ((BackNavigable) currentFragment).onBack();
        }
    }

    public boolean isValidEmail(CharSequence email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * The response is turned into JSON with Gson because the dialog factory takes a string. Both
     * error dialogs use the same fragment tag.
     */
    public void showResponseError(BaseResponse result) {
        ErrorDialogFragment.newInstanceFromResponse(new Gson().toJson(result))
                .show(getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public void showErrorMessage(String message) {
        ErrorDialogFragment.newInstance(message).show(getSupportFragmentManager(), "ErrorDialogFragment");
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack only the initial email fragment is showing, so default handling
        // closes the activity. Otherwise the current fragment is told before it is popped, for
        // example going from SignInFragment back to RegisterEmailFragment.
        int count = getSupportFragmentManager().getBackStackEntryCount();

        if (count == 0) {
            super.onBackPressed();
        } else {
            notifyCurrentFragment();
            getSupportFragmentManager().popBackStack();
        }
    }

    public void checkDeviceLimit() {
        // The result depends on isOldDevice, so requestProfile sets that flag before it calls this
        // method.
        boolean deviceLimitExceeded = ProfileRequestHelper.isDeviceLimitExceeded(isOldDevice);
        if (deviceLimitExceeded) {
            BaseResponse baseResponse = new BaseResponse();
            // When the limit is reached, a local "fail" response with code "9905" is shown, and
            // its message includes the stored email.
            baseResponse.setStatus("fail");
            String msg = getApplicationContext().getString(
                    R.string.home_device_limit_reached_error_text,
                    AccountStore.getEmail());
            baseResponse.setMessage(msg);
            baseResponse.setCode("9905");

            showResponseError(baseResponse);
        } else if (!BrandFlags.autoRegistration) {
            showSignInFragment();
        } else {
            // With auto registration, the device is registered at once and the email fragment
            // found by tag acts as the loading listener. The saved device name comes first and
            // DeviceInfo supplies one otherwise. The stored email is the second argument, so an
            // empty email makes registerDevice return without doing anything.
            RegisterEmailFragment emailFragment = (RegisterEmailFragment)
                    getSupportFragmentManager().findFragmentByTag("RegisterEmailFragment");
            String deviceName = AccountStore.getDeviceName() != null ?
                    AccountStore.getDeviceName() :
                    DeviceInfo.getDeviceName(this);
            registerDevice(deviceName, AccountStore.getEmail(), emailFragment);
        }
    }

    public void hideKeyboardAndCheck() {
        // The check runs before the keyboard is hidden. If no view has focus, the keyboard is left
        // as it is.
        checkDeviceLimit();

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSignInFragment() {
        SignInFragment loginFragment = new SignInFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace plus addToBackStack means back pops SignInFragment and shows the previous
        // fragment again.
        fragmentTransaction.replace(R.id.registration_fragment_container, loginFragment, "SignInFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void registerDevice(String deviceName, final String password, final LoadingListener loadingListener) {
        // An empty password returns silently with no dialog or loading. A blank or whitespace-only
        // name shows an error. A name over 30 characters is rejected unless auto registration is
        // on, in which case it is cut: a 35-character name keeps its first 30.
        if (TextUtils.isEmpty(password)) {
            return;
        } else if (TextUtils.isEmpty(deviceName) || deviceName.trim().isEmpty()) {
            showErrorMessage(getString(R.string.NeedDeviceNameErrorMessage));
            return;
        } else if (deviceName.length() > 30) {
            if (!BrandFlags.autoRegistration) {
                showErrorMessage(getString(R.string.alert_device_name_length_error,
                        30));

                return;
            } else {
                deviceName = deviceName.substring(0, 30);
            }
        }

        // Saved before the request is built because loadDataFromNetwork reads the name back from
        // AccountStore, not from this parameter.
        AccountStore.setDeviceName(deviceName);

        // Kept in the field so the success and failure callbacks, which may run later, hide the
        // same loading indicator that was shown here.
        this.loadingListener = loadingListener;
        loadingListener.showLoading();

        RetrofitSpiceRequest<BaseResponse, MobileService> passwordRequest =
                new RetrofitSpiceRequest<BaseResponse, MobileService>(BaseResponse.class, MobileService.class) {
            @Override
            public BaseResponse loadDataFromNetwork() {
                MobileService mobileService = getService();
                EncryptPasswordResponse encryptPasswordResponse = mobileService.encryptPassword(AccountStore.getAppId(), AccountStore.getEmail(), password);
                BaseResponse response = encryptPasswordResponse;
                if ("success".equals(response.getStatus())) {
                    AccountStore.setEncryptedPassword(encryptPasswordResponse.getEncryptedPassword());
                    // Devices already in the profile's device list go through devName, and others
                    // through register. Both read the encrypted password that was just saved.
                    if (isOldDevice) {
                        response = mobileService.devName(AccountStore.getAppId(), AccountStore.getEmail(),
                                AccountStore.getEncryptedPassword(), AccountStore.getDeviceId(), AccountStore.getDeviceName());
                    } else {
                        response = mobileService.register(AccountStore.getAppId(), AccountStore.getEmail(),
                                AccountStore.getEncryptedPassword(), AccountStore.getDeviceId(), AccountStore.getDeviceName());
                    }
                    // Code "0924" is handled the same as a success status, so the profile and
                    // dictionary still load.
                    if ("success".equals(response.getStatus()) || "0924".equals(response.getCode())) {
                        // The profile goes into the static ProfileHolder. The license number comes
                        // from TALBEBEX_PREFS and is null if that key was never written.
                        ProfileHolder.profile = mobileService.profile(
                                AccountStore.getEmail(),
                                AccountStore.getEncryptedPassword(),
                                AccountStore.getDeviceId(),
                                AccountStore.getAppId(),
                                ContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", 0).
                                        getString("LICENSE_NUMBER", null)
                        );

                        // The "brand_params" dictionary is serialised with Gson and stored under
                        // "dictionary" in the same preferences file.
                        DictionaryNewResponse response1 = mobileService.dictionaryNew(AccountStore.getAppId(), AccountStore.getEmail(), "brand_params");
                        String gsonDict = new Gson().toJson(response1);
                        ContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", 0).
                                edit().
                                putString("dictionary", gsonDict).
                                apply();

                        // Replaced with a new success response, so the listener checks only the
                        // status and sees no codes left from the earlier calls.
                        response = new BaseResponse();
                        response.setStatus("success");
                    }
                }

                return response;
            }
        };

        SpiceManager spiceManager = getSpiceManager();
        spiceManager.execute(new CachedSpiceRequest<>(passwordRequest, 0L), new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                BaseResponse baseResponse = (BaseResponse) result;
                // On success, the init and services requests are queued with pending listeners
                // before the activity finishes. HomeActivity is then started with CLEAR_TOP.
                if ("success".equals(baseResponse.getStatus())) {
                    RegistrationActivity.this.loadingListener.hideLoading();

                    SpiceManager initSpiceManager = getSpiceManager();
                    initSpiceManager.execute(new CachedSpiceRequest<>(new InitRequestHelper.InitRequest(), 0L),
                            new InitRequestHelper.PendingInitRequestListener());
                    SpiceManager servicesSpiceManager = getSpiceManager();
                    servicesSpiceManager.execute(new CachedSpiceRequest<>(new GetServicesRequest(ServicesParams.get()), 0L),
                            new GetServicesRequest.PendingServicesRequestListener());

                    finish();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(RegistrationActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    // Codes "0914" or "0011" count as a wrong password only when SignInFragment is
                    // showing. The password field is cleared and focused again, and the user gets
                    // the incorrect-password message. Any other failure shows the server response
                    // as it is.
                    if (("0914".equals(baseResponse.getCode()) || "0011".equals(baseResponse.getCode()))
                            && getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container) instanceof SignInFragment) {
                        SignInFragment fragment = (SignInFragment) getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
                        RegisterEdit passwordEditText =
                                (RegisterEdit) fragment.getView().findViewById(R.id.login_password);
                        passwordEditText.setText("");
                        passwordEditText.focusEditText();
                        showErrorMessage(getString(R.string.register_password_incorrect));
                    } else {
                        showResponseError(baseResponse);
                    }
                    RegistrationActivity.this.loadingListener.hideLoading();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The failure is shown as a local network error (which also hides loading), and
                // the exception is queued for error reporting.
                RegistrationActivity.showNetworkError(RegistrationActivity.this, spiceException);
                ErrorReporter.enqueueReport(spiceException);
            }
        });
    }

    /**
     * Gets an app id from the server and saves it under "prefs_app_id_key" together with the
     * program. It then chains into requestProfile without hiding loading, because that callback
     * hides it later.
     */
    public final void initAolApplication() {
        AolApplicationInitRequest applicationInitRequest = new AolApplicationInitRequest();
        SpiceManager spiceManager = getSpiceManager();
        spiceManager.execute(new CachedSpiceRequest<>(applicationInitRequest, 0L), new RequestListener() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showErrorMessage(getString(R.string.network_connection_error));
                loadingListener.hideLoading();
            }

            @Override
            public void onRequestSuccess(Object result) {
                AolApplicationInitResponse response = (AolApplicationInitResponse) result;
                if ("success".equals(response.getStatus())) {
                    String appId = response.getAppId();
                    ContextHolder.context.getSharedPreferences("TALBEBEX_PREFS", 0).
                            edit().
                            putString("prefs_app_id_key", appId).
                            apply();
                    AolApplicationInitRequest.setAolProgram(response.getProgram());

                    requestProfile();
                } else {
                    loadingListener.hideLoading();
                    showErrorMessage(response.getStatusmsg());
                }
            }
        });
    }

    public final void requestProfile() {
        ProfileRequestHelper.ProfilePendingRequestListener profileListener =
                new ProfileRequestHelper.ProfilePendingRequestListener() {
                    @Override
                    public void onRequestSuccess(ProfileResponse result) {
                        // A "fail" status shows the response as it came from the server and stops
                        // before any flag or preference is changed.
                        if(result.getStatus().equals("fail")) {
                            showResponseError(result);
                            loadingListener.hideLoading();
                            return;
                        }

                        // Records whether the account has a password in the default shared
                        // preferences, which is a separate file from TALBEBEX_PREFS.
                        PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this)
                                .edit()
                                .putBoolean("has_password", result.getHas_password())
                                .apply();

                        isNonExistingAccount = "0015".equals(result.getCode());
                        // Reset before the device list is scanned, so a true value from an earlier
                        // profile call can't carry over to a new account.
                        isOldDevice = false;

                        // Partner builds stop on any non-success status. For a missing account the
                        // code is replaced before the dialog: "9915" under auto registration, and
                        // empty otherwise.
                        if (BrandFlags.isPartnerBuild()) {
                            if (!"success".equals(result.getStatus())) {
                                if (isNonExistingAccount) {
                                    result.setCode(BrandFlags.autoRegistration ? "9915" : "");
                                }
                                showResponseError(result);
                                loadingListener.hideLoading();
                                return;
                            }
                        } else if (!getResources().getBoolean(R.bool.is_from_store) &&
                                isNonExistingAccount) {
                            if (isNonExistingAccount) {
                                result.setCode(BrandFlags.autoRegistration ? "9915" : "");
                            }

                            showResponseError(result);
                            loadingListener.hideLoading();
                            return;
                        }

                        // A device id match marks the device as old and adopts the server's name
                        // for it. The method then goes straight to checkDeviceLimit and skips the
                        // new-device branches below.
                        List<ProfileResponse.Device> devList = result.getDevlist();
                        if (devList.size() > 0) {
                            String devId = AccountStore.getDeviceId();
                            for (ProfileResponse.Device dev : devList) {
                                if (dev.getDevId().equals(devId)) {
                                    isOldDevice = true;
                                    AccountStore.setDeviceName(dev.getDeviceName());
                                    loadingListener.hideLoading();
                                    checkDeviceLimit();
                                    return;
                                }
                            }
                        }

                        // The device was not found. Partner or auto-registration builds clear the
                        // account store and run the check. An existing account runs the check with
                        // its data kept. A missing account is cleared and sent to sign-in.
                        if (BrandFlags.isPartnerBuild() || BrandFlags.autoRegistration) {
                            AccountStore.clear();
                            loadingListener.hideLoading();
                            hideKeyboardAndCheck();
                        } else if (!isNonExistingAccount) {
                            hideKeyboardAndCheck();
                            loadingListener.hideLoading();
                        } else {
                            AccountStore.clear();
                            showSignInFragment();
                            loadingListener.hideLoading();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showNetworkError(RegistrationActivity.this, spiceException);
                        ErrorReporter.enqueueReport(spiceException);
                    }
                };

        SpiceManager spiceManager = getSpiceManager();
        spiceManager.execute(new CachedSpiceRequest<>(new ProfileRequestHelper.ProfileRequestOld(false), 0L),
                profileListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both flags so a recreated activity keeps the device and account results without
        // asking for the profile again.
        outState.putBoolean("isOldDevice", isOldDevice);
        outState.putBoolean("isNonExistingAccount", isNonExistingAccount);
    }
}
