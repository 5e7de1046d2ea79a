/*
 * As an Application.ActivityLifecycleCallbacks implementation, it logs each lifecycle event of
 * every activity together with the activity's class simple name, and does nothing else. Each
 * callback checks DebugFlags.DEBUG_LIFE_CYCLE_HANDLER first, so when that flag is off no log line
 * is built or written. The seven callbacks differ only in the event name inside the message, for
 * example "Activity: HomeActivity onActivityResumed()".
 */
package com.jalmelor.services.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import logging.DebugLog;

public class JalmeLorLifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = JalmeLorLifeCycleHandler.class.getSimpleName();

    public JalmeLorLifeCycleHandler(Application application) {
    }

    /**
     * Uses the runtime class, so a subclass of an activity is logged under its own simple name; an
     * anonymous class gives an empty simple name.
     */
    private String getActivityClassSimpleName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag is checked before the string is concatenated, so disabled logging allocates
        // nothing.
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivityCreated()");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivityDestroyed()");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivityPaused()");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivityResumed()");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivitySaveInstanceState()");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivityStarted()");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (DebugFlags.DEBUG_LIFE_CYCLE_HANDLER) {
            DebugLog.log("Activity: " + getActivityClassSimpleName(activity) + " onActivityStopped()");
        }
    }
}
