package k5;

import android.content.Context;

import com.jalmelor.app.JalmeLorApplication;

/**
 * The application context for code that has no context of its own.
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context get() {
        return JalmeLorApplication.getAppContext();
    }
}
