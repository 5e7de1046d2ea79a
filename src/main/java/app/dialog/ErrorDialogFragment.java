/*
 * Shows a non-cancelable error dialog built from a JSON error object, a fallback message, or both,
 * and acts on the flags it records once the dialog closes. Static factories put the JSON string,
 * the default message and an optional title into the fragment arguments. onCreateDialog inflates
 * the layout, and bindViews parses the JSON, picks the message, decides which of three buttons
 * appear and stores flags in fields. onStart attaches the deferred neutral-button listener and
 * centers the view in its window ancestors. On dismissal, a session-error code clears stored
 * purchase and profile data and restarts at registration, while an authorization-error code
 * re-verifies the stored password and may reopen the home screen with a bundle for
 * PasswordChangeController.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.jalmelor.HomeActivity;
import com.jalmelor.jalmelor.PressableButton;
import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.services.GetDeviceControlPageRequest;
import com.jalmelor.services.app.ApplicationVersionConfig;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;
import com.jalmelor.services.services.pojo.VerifyPasswordResponse;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.jalmelor.services.utilities.ProfileStorage;
import com.jalmelor.services.utilities.PurchasesStorageHelper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import fonts.FontUtil;
import k5.ConnectionStateManager;
import logging.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ErrorDialogFragment extends DialogFragment {

    /**
     * When true, bindViews hides the failure icon and shows the app name as the title; a "title"
     * argument still overrides it because it is applied afterwards.
     */
    private boolean useAppTitle;

    /**
     * Listener for the neutral button as chosen in bindViews; it is attached in onStart rather
     * than when chosen, and stays null when no branch shows that button.
     */
    private View.OnClickListener neutralClickListener;

    private PressableButton neutralButton;
    /**
     * Set only in the fallback branch of bindViews from a session-error code; that branch is
     * skipped when authorizationFailed is true, so one binding does not set both flags.
     */
    private boolean clearProfileOnDismiss;
    /**
     * Set from code 0011 in bindViews; on dismissal it triggers password re-verification unless
     * clearProfileOnDismiss takes precedence.
     */
    private boolean authorizationFailed;
    /**
     * Written as a side effect of isRetryableError and isAolUserNotFound, which run only through
     * the short-circuited checks in bindViews; these two flags select the try-again and register
     * button pair.
     */
    private boolean retryableError;
    private boolean aolUserNotFound;
    /**
     * Application context captured in onCreate and used by the toast and by openHome, which can
     * run after the fragment has been dismissed.
     */
    private Context appContext;
    /**
     * Inflated root kept for centerInParents in onStart, after it has been attached to the dialog
     * window.
     */
    private View dialogView;

    /**
     * Prefers "message", then "statusmsg", then the default: {"statusmsg":"A","message":"B"}
     * yields B, {"statusmsg":"A"} yields A, and an object with neither key yields defaultMessage.
     */
    private String extractMessage(JSONObject jsonObject, String defaultMessage) {
        String errorMessage = getStringOrDefault(jsonObject, defaultMessage,
                "statusmsg");
        return getStringOrDefault(jsonObject, errorMessage,
                "message");
    }

    /**
     * Runs from onDismiss after an authorization error. Its own SpiceManager is started on the
     * application context, so the request is not tied to this fragment; the failure and success
     * paths call shouldStop when they finish.
     */
    private void verifyPasswordAndOpenHome() {
        final SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        spiceManager.start(JalmeLorApplication.getAppContext());

        RetrofitSpiceRequest<VerifyPasswordResponse, MobileService> request =
                new RetrofitSpiceRequest<VerifyPasswordResponse, MobileService>(VerifyPasswordResponse.class,
                        MobileService.class) {
                    @Override
                    public VerifyPasswordResponse loadDataFromNetwork() {
                        // Credentials come from ClientProfile storage, not from the error JSON.
                        return getService().verifyPassword(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(), ClientProfile.getStoredEncryptedPassword());
                    }
                };

        spiceManager.execute(request, new PendingRequestListener<VerifyPasswordResponse>() {

            private void openHome() {
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK; afterwards a local ACTION_CHECK_CONNECTION broadcast
                    // requests a connection check.
                    Intent intent = new Intent(appContext.getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(HomeActivity.GO_TO_HOME_EXTRA, true);
                    appContext.startActivity(intent);
                    Intent connectionCheckerIntent = new Intent(ConnectionStateManager.ACTION_CHECK_CONNECTION);
                    LocalBroadcastManager.getInstance(JalmeLorApplication.getAppContext()).sendBroadcast(connectionCheckerIntent);
            }

            @Override
            public void onRequestNotFound() {
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                spiceManager.shouldStop();
            }

            @Override
            public void onRequestSuccess(VerifyPasswordResponse verifyPasswordResponse) {
                // Only a non-success status is acted on. A successful verification, or a failure
                // with any code other than 2010 or 2011, just stops the manager without opening
                // home.
                if (!"success".equalsIgnoreCase(verifyPasswordResponse.getStatus())) {
                    if ("2010".equals(verifyPasswordResponse.getCode())) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("BUNDLE_KEY_CHANGED_PASSWORD", true);
                        long timeStamp = verifyPasswordResponse.getPasswdtime();
                        // getPasswdtime is treated as seconds since the epoch, and multiplying by
                        // the long 1000L gives the milliseconds Date expects (1500 becomes
                        // 1,500,000 ms). The pattern then gives a full month name, a two-digit day
                        // and a four-digit year in the default locale.
                        Date date = new Date(timeStamp * 1000L);
                        String formattedDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(date);
                        bundle.putString("BUNDLE_KEY_CHANGED_DATE", formattedDate);

                        // The bundle is handed over through the static
                        // PasswordChangeController.savedBundle, so it is set before home is
                        // opened.
                        PasswordChangeController.savedBundle = bundle;
                        openHome();
                    } else {
                        if ("2011".equals(verifyPasswordResponse.getCode())) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("BUNDLE_KEY_INCORRECT_PASSWORD", true);
                            PasswordChangeController.savedBundle = bundle;
                            openHome();
                        }
                    }
                }
                spiceManager.shouldStop();
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole task so that registration becomes its root, and
     * the hosting activity is finished as well; getActivity() must still be non-null when this
     * runs from onDismiss.
     */
    private void openRegistration() {
        Intent intentRegistration = new Intent(getActivity().getApplicationContext(),
                RegistrationActivity.class);
        intentRegistration.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intentRegistration);
        getActivity().finish();
    }

    /**
     * Returns def when the object has no "code" key; otherwise it returns true only for the exact
     * string 0011, so a present code overrides def either way.
     */
    private boolean isAuthorizationError(JSONObject jsonObject, boolean def) {
        boolean result = def;
        if (jsonObject.has("code")) {
            String code = jsonObject.optString("code");
            result = "0011".equals(code);
        }
        return result;
    }

    /**
     * Same pattern for the codes 0915 and 0012, but the result is also stored in retryableError,
     * which the button selection in bindViews reads later.
     */
    private boolean isRetryableError(JSONObject jsonObject, boolean def) {
        boolean result = def;
        if (jsonObject.has("code")) {
            String code = jsonObject.optString("code");
            result = "0915".equals(code) || "0012".equals(code);
        }
        retryableError = result;
        return result;
    }

    /**
     * Same pattern for 9908, 0015 and 0014; the result feeds clearProfileOnDismiss.
     */
    private boolean isSessionError(JSONObject jsonObject, boolean defaultValue) {
        boolean result = defaultValue;
        if (jsonObject.has("code")) {
            String code = jsonObject.optString("code");
            result = "9908".equals(code) || "0015".equals(code) || "0014".equals(code);
        }
        return result;
    }

    /**
     * Same pattern for 9915, with the result stored in aolUserNotFound for the later button
     * selection.
     */
    private boolean isAolUserNotFound(JSONObject jsonObject, boolean defaultValue) {
        boolean result = defaultValue;
        if (jsonObject.has("code")) {
            String code = jsonObject.optString("code");
            result = "9915".equals(code);
        }
        aolUserNotFound = result;
        return result;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onDialogCancelClick(View view) {
        dismiss();
    }

    /**
     * Called only for the types url and email. A url opens the value with ACTION_VIEW; an email
     * opens a chooser for a mailto SENDTO intent addressed to the value. Any other type does
     * nothing.
     */
    private void openDialogLink(String type, String value, View view) {
        if (type.equalsIgnoreCase("url")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(value));
            startActivity(intent);
        } else if (type.equalsIgnoreCase("email")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", value, null));
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    private void onTryAgainClick(View view) {
        dismiss();
    }

    /**
     * Dismisses first, then opens the register-link string resource in a viewer.
     */
    private void onRegisterLinkClick(View view) {
        dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(com.jalmelor.pwf.hybrid.R.string.network_error_register_link)));
        startActivity(intent);
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    /**
     * Passes no JSON, so bindViews reaches its last branch and shows defaultErrorMessage with a
     * single confirm button.
     */
    public static ErrorDialogFragment createWithMessage(String defaultErrorMessage) {
        return createWithJsonObject(null, defaultErrorMessage);
    }

    public static ErrorDialogFragment createWithJsonObject(JSONObject jsonObject,
                                                           String defaultErrorMessage) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // The JSON is stored as a string in the arguments so that it survives fragment recreation;
        // null stays null, and bindViews then skips parsing.
        args.putString("jsonObject", jsonObject == null ? null : jsonObject.toString());
        args.putString("defaultErrorMessage", defaultErrorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    public static ErrorDialogFragment createWithJsonString(String jsonObjectStr) {
        return createWithJsonAndMessage(jsonObjectStr, null);
    }

    public static ErrorDialogFragment createWithJsonAndMessage(String jsonObjectStr, String defaultErrorMessage) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("jsonObject", jsonObjectStr);
        args.putString("defaultErrorMessage", defaultErrorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like createWithJsonString, under the given title.
     */
    public static ErrorDialogFragment createWithJsonAndTitle(String jsonObjectStr, String title) {
        ErrorDialogFragment fragment = createWithJsonString(jsonObjectStr);
        // Adds the "title" key to the bundle just created; bindViews applies it after the
        // useAppTitle choice, so it wins.
        fragment.getArguments().putString("title", title);
        return fragment;
    }

    /**
     * Order matters here: the code checks run first and, through short-circuit evaluation, decide
     * which side-effect flags get written, and the button branches read those flags later. Branch
     * precedence is code 9905, then a non-empty "dialog" array, then the try-again pair, then a
     * lone confirm button.
     */
    private void bindViews(View view, String jsonStr, String defaultErrorMessage) {
        TextView messageView = view.findViewById(com.jalmelor.services.R.id.message);
        FontUtil.applyMessageFont(appContext, messageView);
        TextView titleText = view.findViewById(com.jalmelor.pwf.hybrid.R.id.title_text);
        FontUtil.applyTitleFont(appContext, titleText);
        PressableButton leftButton = view.findViewById(com.jalmelor.pwf.hybrid.R.id.error_cancel_button);
        neutralButton = view.findViewById(com.jalmelor.pwf.hybrid.R.id.error_neutral_button);
        PressableButton fullButton = view.findViewById(com.jalmelor.pwf.hybrid.R.id.error_confirm_button);

        String errorMessage = defaultErrorMessage;
        if (useAppTitle) {
            view.findViewById(com.jalmelor.pwf.hybrid.R.id.title_icon_failed).setVisibility(View.GONE);
            titleText.setText(com.jalmelor.services.R.string.app_name);
        }
        if (getArguments().getString("title") != null) {
            titleText.setText(getArguments().getString("title"));
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = jsonStr == null ? null : new JSONObject(jsonStr);
        } catch (JSONException e) {
            // unparsable JSON is handled like a missing one
        }

        if (jsonObject != null) {
            // An authorization code wins. isRetryableError runs only when the
            // ApplicationVersionConfig flavor check passes, and isAolUserNotFound runs only if
            // retryable is also false; otherwise their fields keep their earlier values, false on
            // a new fragment.
            authorizationFailed = isAuthorizationError(jsonObject, false);
            if (authorizationFailed) {
                errorMessage = getActivity().getString(com.jalmelor.pwf.hybrid.R.string.error_authorization);
            } else if (ApplicationVersionConfig.isAOL() && (isRetryableError(jsonObject, false)))
            {
                errorMessage = getActivity().getString(com.jalmelor.pwf.hybrid.R.string.error_user_canceled_aol);
            } else if (ApplicationVersionConfig.isAOL() && (isAolUserNotFound(jsonObject, false)))
            {
                errorMessage = getActivity().getString(com.jalmelor.pwf.hybrid.R.string.error_user_not_found_aol);
            }
            else {
                // Only this fallback can set clearProfileOnDismiss and use the server's own
                // message; the branches above replace the message with fixed string resources.
                this.clearProfileOnDismiss = (isSessionError(jsonObject, false));
                errorMessage = extractMessage(jsonObject, errorMessage);
            }
        } else {
            authorizationFailed = false;
        }

        // optString returns an empty string for a missing code, so this test is false when there
        // is none. This branch ignores errorMessage and builds its text from the stored user
        // email.
        if (jsonObject != null && "9905".equals(jsonObject.optString("code"))) {
            messageView.setText(getString(com.jalmelor.pwf.hybrid.R.string.register_device_limit_reached_error_text,
                    ClientProfile.getStoredUserEmail()));
            leftButton.setText(getString(android.R.string.cancel));
            leftButton.setVisibility(View.VISIBLE);

            leftButton.setOnClickListener(this::onCancelClick);

            // The manage-devices button is offered only when the last profile's account type
            // differs from this literal; otherwise only Cancel shows.
            if (!"HSN".equals(ProfileStorage.getLastProfileResponse().getThreattrack_account_type())) {
                neutralButton.setText(getString(com.jalmelor.pwf.hybrid.R.string.manage_devices_button_title));
                neutralButton.setVisibility(View.VISIBLE);

                neutralClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the account flag, a device-control page request is built with
                        // its own started SpiceManager; with it, a manage-devices URL resource is
                        // opened instead. Both paths dismiss afterwards.
                        if (!ApplicationVersionConfig.isAolAcc()) {
                            final SpiceManager spiceManager = new SpiceManager(
                                    PwfRetrofitSpiceService.class);
                            spiceManager.start(
                                    getActivity().getApplicationContext());
                            new GetDeviceControlPageRequest(false,
                                    getActivity(), () -> spiceManager) {
                                @Override
                                public void onRequestFailure(final BaseResponse baseResponse) {
                                    // dismiss() runs right after this request is created, so the
                                    // failure callback can arrive after the fragment has been
                                    // detached. getString would then throw, so the callback
                                    // stops the manager and returns early.
                                    if (!ErrorDialogFragment.this.isAdded()) {
                                        spiceManager.shouldStop();
                                        return;
                                    }
                                    Toast.makeText(appContext,
                                            ErrorDialogFragment.this.getString(com.jalmelor.pwf.hybrid.R.string.network_error_dialog_admin_page_error_message),
                                            Toast.LENGTH_LONG).show();
                                    spiceManager.shouldStop();
                                }

                                @Override
                                public void onRequestStatusSuccess(GetDeviceControlPageResponse response) {
                                    // Keeps the base class's success handling, then stops the
                                    // manager.
                                    super.onRequestStatusSuccess(response);
                                    spiceManager.shouldStop();
                                }
                            };
                        } else {
                            Uri url = Uri.parse(getString(com.jalmelor.pwf.hybrid.R.string.registration_aol_device_limit_manage_devices_acc));
                            Intent intent = new Intent(Intent.ACTION_VIEW, url);
                            getActivity().startActivity(intent);
                        }
                        dismiss();
                    }
                };
            }
        } else if (jsonObject != null && jsonObject.optJSONArray("dialog") != null && jsonObject.optJSONArray("dialog").length() > 0) {
            // The message is set before the array fields are read. If title, type or value is
            // missing, getString throws and the message still shows; the cancel and neutral
            // buttons set below are skipped, and the confirm button closes the dialog instead.
            try {
                messageView.setText(errorMessage);
                JSONArray dialogArray = jsonObject.getJSONArray("dialog");
                // Only the first element of the array is used; any further entries are ignored.
                JSONObject jsObject = dialogArray.getJSONObject(0);
                String title = jsObject.getString("title");
                String type = jsObject.getString("type");
                String value = jsObject.getString("value");
                leftButton.setText(getString(android.R.string.cancel));
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::onDialogCancelClick);

                // The neutral link button appears only for url or email types; any other type
                // leaves just Cancel.
                if (type != null && (type.equalsIgnoreCase("url") || type.equalsIgnoreCase("email"))) {
                    neutralButton.setText(title);
                    neutralButton.setVisibility(View.VISIBLE);
                    neutralClickListener = (final View v) -> {
                        openDialogLink(type, value, v);
                    };
                }
            } catch (JSONException e) {
                DebugLog.error(e, "Can't parse dialog section");
                fullButton.setVisibility(View.VISIBLE);
                fullButton.setOnClickListener(this::onConfirmClick);
            }
        } else {
            // These flags come from the short-circuited checks above, so this pair appears only
            // when the flavor check passed. Both buttons dismiss, and the register button also
            // opens a link.
            if (aolUserNotFound || retryableError) {
                messageView.setText(errorMessage);
                leftButton.setText(getString(com.jalmelor.pwf.hybrid.R.string.network_error_try_again_button_title));
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::onTryAgainClick);

                neutralButton.setText(getString(com.jalmelor.pwf.hybrid.R.string.network_error_register_button_title));
                neutralButton.setVisibility(View.VISIBLE);
                neutralClickListener = (final View v) -> {
                    onRegisterLinkClick(v);
                };
            } else {
                messageView.setText(errorMessage);
                fullButton.setVisibility(View.VISIBLE);
                fullButton.setOnClickListener(this::onConfirmClick);
            }
        }
    }

    public static void showDialog(FragmentManager fm, String jsonObjectStr) {
        ErrorDialogFragment fragment = createWithJsonString(jsonObjectStr);
        fragment.show(fm, "ErrorDialogFragment");
        // Forces the show transaction to commit now, so the fragment is added by the time this
        // returns.
        fm.executePendingTransactions();
    }

    /**
     * has() alone decides, so a present key yields optString's result even when that result is
     * empty.
     */
    private String getStringOrDefault(JSONObject jsonObject, String def, String key) {
        String result;
        if (jsonObject.has(key)) {
            result = jsonObject.optString(key);
        } else {
            result = def;
        }
        return result;
    }

    // Walks up the view hierarchy, centering each parent horizontally and making it wrap its content.
    protected void centerInParents(View v) {
        // Climbs until a parent is null or is not a View. Each View parent gets horizontal gravity
        // if its params are FrameLayout or WindowManager params, and its width becomes
        // WRAP_CONTENT. For example, a view inside a FrameLayout inside a decor view narrows and
        // centers both ancestors; a view with no parent only gets requestLayout.
        do {
            ViewParent viewparent = v.getParent();
            if (viewparent != null) {
                View parentView;
                try {
                    parentView = (View) viewparent;
                } catch (ClassCastException classcastexception) {
                    break;
                }
                try {
                    ViewGroup.LayoutParams layoutparams = parentView.getLayoutParams();
                    if (layoutparams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutparams).gravity = Gravity.CENTER_HORIZONTAL;
                    } else if (layoutparams instanceof WindowManager.LayoutParams) {
                        ((WindowManager.LayoutParams) layoutparams).gravity = Gravity.CENTER_HORIZONTAL;
                    }
                } catch (ClassCastException classcastexception1) {
                    v = parentView;
                    break;
                }
                parentView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                v = parentView;
            }
        } while (v.getParent() != null);

        // Runs on the topmost view reached, so the changed params are applied in one layout pass
        // from the top.
        v.requestLayout();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Captured here because later callbacks, such as the toast and openHome, may run after
        // getActivity() is no longer available.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String jsonString = getArguments().getString("jsonObject");
        String defaultErrorMessage = getArguments().getString("defaultErrorMessage");
        // Inflated without a parent, so its window ancestors exist only after the dialog is shown;
        // centering therefore waits until onStart.
        View view = getActivity().getLayoutInflater().inflate(com.jalmelor.pwf.hybrid.R.layout.dialog_error, null);
        dialogView = view;
        bindViews(view, jsonString, defaultErrorMessage);

        builder.setView(view);
        // Back presses and outside touches cannot close the dialog; only the buttons dismiss it,
        // and each button's path ends in dismiss(), which leads to onDismiss.
        setCancelable(false);
        Dialog result = builder.create();
        // A transparent window background lets only the layout's own drawing show.
        result.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // At most one follow-up runs: clearing stored purchase flags and the profile and
        // restarting at registration takes precedence over password re-verification.
        if (clearProfileOnDismiss) {
            PurchasesStorageHelper.clearPurchaseFlags();
            ProfileRequestHelper.cleanProfile();
            openRegistration();

        } else if (authorizationFailed) {
            verifyPasswordAndOpenHome();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // bindViews only stores the chosen neutral listener; it is attached here on each start,
        // and the step is skipped when no branch chose one or binding has not yet run.
        if (neutralButton != null && neutralClickListener != null) {
            neutralButton.setOnClickListener(neutralClickListener);
        }
        // dialogView now has window parents to walk.
        centerInParents(dialogView);
    }
}
