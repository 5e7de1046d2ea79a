package com.jalmelor.core.bean;

import android.app.Activity;
import android.content.Intent;

/**
 * Leaves a screen for the app's first screen (registration), e.g. when no account is stored.
 */
public class FirstScreenNavigator {
    private Activity activity;
    private Class<? extends Activity> targetActivity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setTargetActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
    }

    /**
     * Opens the target on a fresh task and closes the attached screen.
     */
    public void openFirstScreen() {
        Intent intent = new Intent(activity, targetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
