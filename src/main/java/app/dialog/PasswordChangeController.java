/*
 * Drives the password-entry panel on the hybrid home screen: bindView wires the text field,
 * continue button and forgot-password button to submitPassword and resetPassword. Both check
 * connectivity first, then run a RoboSpice Retrofit request through the activity's SpiceManager
 * and report results in ErrorDialogFragment dialogs. While a submission is in flight, the button
 * shows progress and the field is disabled. Every submission failure path re-enables them, while
 * success stores the encrypted password and asks the fragment to refresh.
 */
package app.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.jalmelor.registration.ProgressButton;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.EncryptPasswordResponse;
import com.jalmelor.services.utilities.NetworkUtilities;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hybrid.home.HybridHomeFragment;

public class PasswordChangeController {
    private HybridHomeFragment fragment;
    /**
     * Static, so shared across instances; this class only clears it, after a successful
     * submission.
     */
    public static Bundle savedBundle;
    public PasswordChangeController(HybridHomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * True means the connectivity error is already shown and progress reset, so callers just
     * return; false means a network is connected and nothing was shown.
     */
    private boolean isOfflineReported() {
        if (!NetworkUtilities.isNetworkConnected(JalmeLorApplication.getAppContext())) {
            showErrorDialog(fragment.getString(com.jalmelor.pwf.hybrid.R.string.InternetConnectivityError));
            hideProgress();
            return true;
        } else return false;
    }
    /**
     * Requires the fragment to be attached to an activity that implements ISpiceManagerProvider,
     * or the cast fails.
     */
    private SpiceManager getSpiceManager() {
        return ((ISpiceManagerProvider) fragment.getActivity()).getSpiceManager();
    }

    private void showErrorDialog(String msg) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.createWithMessage(msg);
        errorDialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "ErrorDialogFragment");
    }

    /**
     * This and hideProgress do nothing when the fragment has no view, so callbacks arriving after
     * the view is gone skip the UI update.
     */
    private void showProgress() {
        View view = fragment.getView();
        if (view != null) {
            ((ProgressButton) view.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_continue_button))
                    .setInProgress(true);
            view.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_edit_text).setEnabled(false);
        }
    }

    private void hideProgress() {
        View view = fragment.getView();
        if (view != null) {
            ((ProgressButton) view.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_continue_button))
                    .setInProgress(false);
            view.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_edit_text).setEnabled(true);
        }
    }
    /**
     * Requests a reset for the stored app ID and email without any progress UI. Any successful
     * response, whatever its status, is shown from its JSON in an ErrorDialogFragment, while a
     * failed request shows the reset-failed alert.
     */
    public void resetPassword() {
        if (isOfflineReported()) {
            return;
        }
        RetrofitSpiceRequest<BaseResponse, MobileService> batchRequest = new RetrofitSpiceRequest<BaseResponse, MobileService>(BaseResponse.class,
                MobileService.class) {

            @Override
            public BaseResponse loadDataFromNetwork() {
                return getService().resetPassword(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail());
            }
        };
        getSpiceManager().execute(batchRequest, new PendingRequestListener<BaseResponse>() {

            @Override
            public void onRequestSuccess(BaseResponse response) {
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.createWithJsonString(
                        new Gson().toJson(response));
                errorDialogFragment.show(fragment.getActivity().getSupportFragmentManager(),
                        "ErrorDialogFragment");

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showErrorDialog(fragment.getString(com.jalmelor.pwf.hybrid.R.string.reset_password_request_failed_alert_text));

            }

            // Nothing to restore here, since resetPassword never shows progress.
            @Override
            public void onRequestNotFound() {

            }
        });
    }
    /**
     * Requests focus on the field and returns the same view it was given, so it can be used inline
     * after inflating.
     */
    public View bindView(View v, String headerMessage) {
        TextView headerTextView = v.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_status_description_header);
        headerTextView.setText(headerMessage);

        EditText editText = v.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_edit_text);
        editText.requestFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on a hardware Enter key event or the IME Done action; returning false
                // lets the system still apply its default handling of the action.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                }
                return false;
            }
        });

        View continueButton = v.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        View forgotPasswordButton = v.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_forgot_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        return v;
    }

    /**
     * The connectivity check runs before the view check, so an offline error can appear even
     * without a view. An empty field shows the need-password error without starting progress.
     */
    public void submitPassword() {
        if (isOfflineReported()) {
            return;
        }

        View v = fragment.getView();
        if (v == null) {
            return;
        }
        EditText passwordEditText = v.findViewById(com.jalmelor.pwf.hybrid.R.id.hybrid_home_password_change_edit_text);
        // password is effectively final, which lets the anonymous request below capture it for its
        // background load.
        String password = passwordEditText.getText().toString();

        if (password.length() > 0) {
            showProgress();
            RetrofitSpiceRequest<BaseResponse, MobileService> batchRequest = new RetrofitSpiceRequest<BaseResponse, MobileService>(BaseResponse.class,
                    MobileService.class) {

                // Encrypts the password, then verifies it; returns the first failed response, else the encryption result
                @Override
                public BaseResponse loadDataFromNetwork() {
                    // Example: encrypt returns status "SUCCESS" (matched case-insensitively) and
                    // verify returns "failed" → the verify response is returned and the listener
                    // shows the incorrect-password dialog; if encrypt itself fails, verify is
                    // never called.
                    EncryptPasswordResponse encryptPasswordResponse = getService().encryptPassword(ClientProfile.getAppID(),
                            ClientProfile.getStoredUserEmail(), password);
                    if (!"success".equalsIgnoreCase(encryptPasswordResponse.getStatus())) {
                        return encryptPasswordResponse;
                    }
                    BaseResponse verifyPasswordResponse = getService().verifyPassword(ClientProfile.getAppID(),
                            ClientProfile.getStoredUserEmail(), encryptPasswordResponse.getEncryptedPassword());
                    if (!"success".equalsIgnoreCase(verifyPasswordResponse.getStatus())) {
                        return verifyPasswordResponse;
                    }
                    // A success status reaching the listener therefore comes only from this
                    // EncryptPasswordResponse, which is what makes the cast in onRequestSuccess
                    // hold.
                    return encryptPasswordResponse;
                }
            };
            getSpiceManager().execute(batchRequest, new PendingRequestListener<BaseResponse>() {

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    // hideProgress is not called on success; the panel is refreshed through
                    // fragment.refreshView instead.
                    if ("success".equalsIgnoreCase(response.getStatus())) {
                        ClientProfile.storeEncryptedPassword(((EncryptPasswordResponse) response).getEncryptedPassword());
                        savedBundle = null;
                        fragment.refreshView();
                    } else {
                        // A non-success status is shown as its JSON under the incorrect-password
                        // title, then the field and button are re-enabled for another attempt.
                        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.createWithJsonAndTitle(
                                new Gson().toJson(response),
                                fragment.getResources().getString(com.jalmelor.pwf.hybrid.R.string.incorrect_password_title));
                        errorDialogFragment.show(fragment.getActivity().getSupportFragmentManager(),
                                "ErrorDialogFragment");
                        hideProgress();
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // Request failures get a generic network error rather than any server response
                    // JSON.
                    showErrorDialog(fragment.getString(com.jalmelor.pwf.hybrid.R.string.network_connection_error));
                    hideProgress();
                }

                @Override
                public void onRequestNotFound() {
                    hideProgress();
                }
            });

        } else {
            showErrorDialog(fragment.getString(com.jalmelor.pwf.hybrid.R.string.NeedPasswordErrorMessage));
        }

    }

}
