/*
 * Builds the login step of registration, where the user enters a device name and a password for
 * the email already stored in ClientProfile. onCreateView inflates the layout and setupViews wires
 * every control, so all field references exist only after that. The continue button hands the
 * device name, the validated password and this fragment (as the ProgressCallback) to
 * RegistrationActivity.submitDeviceName; the activity then calls showProgress and hideProgress.
 * The "has_password" preference chooses between a new-password form (confirmation field and length
 * rule) and a sign-in form. The host must be a BaseActivity, a LayoutHost and a
 * RegistrationActivity, since each of these casts is made.
 */
package com.jalmelor.jalmelor.registration;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalmelor.jalmelor.LinkTextView;
import com.jalmelor.jalmelor.registration.RegistrationActivity.ProgressCallback;
import com.jalmelor.jalmelor.registration.RegistrationActivity.ToolTipClearable;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.DefaultRequestListener;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.utilities.DeviceInfoUtil;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import fonts.FontUtil;

import keyboard.LayoutHost;

import app.dialog.BaseActivity;
import app.dialog.ErrorDialogFragment;

public class LoginFragment extends Fragment implements ProgressCallback, ToolTipClearable {

    /**
     * Assigned in setupViews, so they are null until onCreateView has run; showProgress,
     * hideProgress, onResume and the getters dereference them without a check.
     */
    private RegisterEdit passwordEdit;
    private RegisterEdit passwordConfirmEdit;
    private RegisterEdit deviceNameEdit;

    /**
     * The dialog carries the response serialized to JSON by Gson, along with the reset-password
     * failure text.
     */
    private void showErrorDialog(BaseResponse result) {
        ErrorDialogFragment errorDialog =
                ErrorDialogFragment.createWithJsonAndMessage(new Gson().toJson(result),
                        getString(R.string.reset_password_request_failed_alert_text));

        errorDialog.show(getFragmentManager(), "ErrorDialogFragment");

    }

    /**
     * Runs through the host BaseActivity's spice manager and sends the stored app ID and user
     * email; both listener callbacks pass the response to showErrorDialog.
     */
    private void requestPasswordReset() {
        ((BaseActivity) getActivity()).getSpiceManager().execute(new RetrofitSpiceRequest<BaseResponse, MobileService>(BaseResponse.class, MobileService.class) {
            @Override
            public BaseResponse loadDataFromNetwork() {
                return getService()
                        .resetPassword(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail());
            }
        }, new DefaultRequestListener<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse result) {
                showErrorDialog(result);
            }

            @Override
            public void onRequestStatusSuccess(BaseResponse result) {
                showErrorDialog(result);
            }
        });
    }

    /**
     * A stored device name wins and DeviceInfoUtil's user name is the fallback. Because onResume
     * calls this, whatever the user typed is replaced each time the fragment resumes.
     */
    private void populateDeviceName() {
    	if (ClientProfile.getStoredDeviceName() != null) {
    		deviceNameEdit.setText(ClientProfile.getStoredDeviceName());
    	} else {
    		deviceNameEdit.setText(DeviceInfoUtil.getUserName(getContext()));
    	}
    }

    private void setupViews(View root) {
        // The tooltip listener goes on the activity's shared root layout, so a touch anywhere
        // hides the tooltips. Returning false leaves the touch unconsumed, so it is still handled
        // normally.
        final FrameLayout layoutHost = ((LayoutHost) getActivity()).getRootLayout();
        layoutHost.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearToolTip();
                return false;
            }
        });

        deviceNameEdit = root.findViewById(R.id.login_device);
        deviceNameEdit.setupToolTip(layoutHost);

        passwordEdit = root.findViewById(R.id.login_password);
        passwordEdit.setupToolTip(layoutHost);

        // When the preference is absent it reads as false, which means a new password and a
        // visible confirmation field. In the other branch the confirmation field is still looked
        // up, but hidden, because showProgress, hideProgress and getConfirmPassword use it.
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("has_password", false)) {
            passwordConfirmEdit = root.findViewById(R.id.login_password_confirmation);
        } else {
            ((RegisterEdit) root.findViewById(R.id.login_password)).setHintText(getString(R.string.login_password_hint));
            passwordConfirmEdit = root.findViewById(R.id.login_password_confirmation);
            passwordConfirmEdit.setVisibility(View.GONE);
        }

        TextView emailText = root.findViewById(R.id.login_email_text);
        FontUtil.applyFont(getActivity(), emailText);
        String email = ClientProfile.getStoredUserEmail();
        if (email != null) {
            emailText.setText(email);
        }

        TextView editTextView = root.findViewById(R.id.login_email_edit);
        // Tapping the edit link pops the back stack, which leaves this screen.
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        FontUtil.applyLinkFont(getActivity(), editTextView);

        // validatePassword returns null after it has already shown an error dialog, so the
        // activity receives null whenever validation fails.
        ProgressButton progressButton = root.findViewById(R.id.login_continue_button);
        progressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((RegistrationActivity) getActivity()).submitDeviceName(getDeviceName(), validatePassword(), LoginFragment.this);
            }
        });

        LinkTextView forgotPasswordLink = root.findViewById(R.id.register_forgot_password_link);
        // Three button labellings: a non-existing account gets sign-up text and no forgot-password
        // link, an old device gets sign-in text, and any other case gets register text.
        if (((RegistrationActivity) getActivity()).isNonExistingAccount()) {
            forgotPasswordLink.setVisibility(View.GONE);
            progressButton.setText(getString(R.string.register_button_sign_up_device_title));
            progressButton.setTextInProgress(getString(R.string.register_button_signing_up_device_title));
        } else {
            forgotPasswordLink.setVisibility(View.VISIBLE);
            forgotPasswordLink.setClickableText(getString(R.string.register_forgot_password_link_title), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestPasswordReset();
                }

            });

            if (((RegistrationActivity) getActivity()).isOldDevice()) {
                progressButton.setText(getString(R.string.register_button_sign_in_device_title));
                progressButton.setTextInProgress(getString(R.string.register_button_signing_in_device_title));
            } else {
                progressButton.setText(getString(R.string.register_button_register_device_title));
                progressButton.setTextInProgress(getString(R.string.register_button_registering_device_title));
            }

        }

    }

    /**
     * Checks run in this order: confirmation mismatch, empty password, then the 6 to 50 length
     * rule, which applies only to a new password. Example: a new password "abc" with a matching
     * confirmation passes the first two checks and fails on length 3 < 6. With "has_password"
     * true, "abc" is returned as is.
     */
    private String validatePassword() {
        final RegistrationActivity activity = (RegistrationActivity) getActivity();
        final String password = getPassword();

        // compareTo gives 0 only for identical strings, so the match is exact and case-sensitive.
        if (needsPasswordConfirm() && getConfirmPassword().compareTo(password) != 0) {
            activity.showErrorDialog(getString(R.string.MatchPasswordErrorMessage));
            return null;
        }

        if (password.length() <= 0) {
            activity.showErrorDialog(getString(R.string.NeedPasswordErrorMessage));
            return null;
        }

        if (needsPasswordConfirm()) {
            if (password.length() < 6 || password.length() > 50) {
                activity.showErrorDialog(getString(R.string.register_password_length_error, 6, 50));
                return null;
            }
        }

        return password;
    }

    /**
     * Reads the preference on each call, so it agrees with the branch setupViews took unless the
     * preference changes in between.
     */
    public boolean needsPasswordConfirm() {
        return !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("has_password", false);
    }

    /**
     * Only the main password field is cleared and given focus; the confirmation field keeps its
     * text.
     */
    public void clearPasswordFields() {
        RegisterEdit passwordEdit = (RegisterEdit) getView().findViewById(R.id.login_password);
        passwordEdit.setText("");
        passwordEdit.focusInput();
    }

    /**
     * The null checks are needed because the root-layout touch listener is installed before these
     * fields are assigned, and the activity can call this at any time.
     */
    @Override
    public void clearToolTip() {
        if (passwordEdit != null) {
            passwordEdit.hideToolTip();
        }

        if (deviceNameEdit != null) {
            deviceNameEdit.hideToolTip();
        }
    }

    @Override
    public void showProgress() {
        // getView is null before onCreateView returns and after the view is destroyed; in those
        // cases nothing is changed.
        View root = getView();
        if (root != null) {
            ((ProgressButton) root.findViewById(R.id.login_continue_button)).setInProgress(true);
            // The hidden confirmation field is disabled too, so all three inputs stay in step.
            passwordEdit.setRegisterEditTextEnabled(false);
            passwordConfirmEdit.setRegisterEditTextEnabled(false);
            deviceNameEdit.setRegisterEditTextEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        root = inflater.inflate(R.layout.fragment_login, container, false);

        // setupViews needs the activity's root layout, so the fragment must already be attached
        // when this runs.
        setupViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        populateDeviceName();
        passwordEdit.focusInput();
    }

    @Override
    public void hideProgress() {
        // Undoes showProgress: the button leaves its in-progress state and all three inputs are
        // enabled again.
        View root = getView();
        if (root != null) {
            ((ProgressButton) root.findViewById(R.id.login_continue_button)).setInProgress(false);
            passwordEdit.setRegisterEditTextEnabled(true);
            passwordConfirmEdit.setRegisterEditTextEnabled(true);
            deviceNameEdit.setRegisterEditTextEnabled(true);
        }
    }

    /**
     * These read the live text of the fields and work only after setupViews has assigned them.
     */
    public String getDeviceName() {
        return deviceNameEdit.getText().toString();
    }

    public String getConfirmPassword() {
        return passwordConfirmEdit.getText().toString();
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }
    
}
