/*
 * Collects the user's email for registration and hands it to the hosting RegistrationActivity,
 * which runs the network steps. onCreateView inflates the layout and binds the field and submit
 * button, and onResume refills the field from the stored profile email. The activity calls
 * showProgress and hideProgress to lock and unlock the button and field while a request runs, and
 * calls clearToolTip to hide the field's tooltip. The fragment casts its activity to both
 * RegistrationActivity and LayoutHost, so it only works inside an activity that is both.
 */
package com.jalmelor.jalmelor.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;

import keyboard.LayoutHost;

public class RegisterEmailFragment
extends Fragment
implements RegistrationActivity.ProgressCallback,
RegistrationActivity.ToolTipClearable {
    private RegisterEdit emailEdit;

    private String getEmailText() {
        return this.readText(this.emailEdit);
    }

    private String readText(RegisterEdit registerEdit) {
        return registerEdit.getText().toString();
    }

    private void onSubmitClicked(RegistrationActivity activity, View view) {
        activity.submitEmail(this.getEmailText(), this);
    }

    private void bindViews(View view) {
        this.emailEdit = view.findViewById(R.id.register_edit_email);
        // The activity is captured once here, and the click listener forwards to that same
        // instance.
        final RegistrationActivity activity = (RegistrationActivity)this.getActivity();
        ProgressButton submitEmailButton = view.findViewById(R.id.register_submit_button);
        submitEmailButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                RegisterEmailFragment.this.onSubmitClicked(activity, view);
            }
        });
        // The tooltip is set up against the activity's root frame, not against this fragment's own
        // view.
        FrameLayout rootLayout = ((LayoutHost)this.getActivity()).getRootLayout();
        this.emailEdit.setupToolTip(rootLayout);
    }

    @Override
    public void clearToolTip() {
        // emailEdit is only set once bindViews has run, so the activity may call this before the
        // view exists and nothing happens.
        if (this.emailEdit != null) {
            this.emailEdit.hideToolTip();
        }
    }

    @Override
    public void showProgress() {
        View view = this.getView();
        // getView is null before onCreateView and after the view is destroyed, so a callback
        // arriving then does nothing.
        if (view != null) {
            ProgressButton registerButton = view.findViewById(R.id.register_submit_button);
            registerButton.setInProgress(true);
            this.emailEdit.setRegisterEditTextEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        this.bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a stored email replaces whatever was typed. With no stored
        // email, the field keeps its text.
        String storedEmail = ClientProfile.getStoredUserEmail();
        if (storedEmail != null) {
            this.emailEdit.setText(storedEmail);
        }
        this.emailEdit.refreshState();
    }

    @Override
    public void hideProgress() {
        View view = this.getView();
        if (view != null) {
            ProgressButton registerButton = view.findViewById(R.id.register_submit_button);
            registerButton.setInProgress(false);
            this.emailEdit.setRegisterEditTextEnabled(true);
        }
    }
}
