package com.jalmelor.services.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the installed app.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * The label of the application, as the launcher shows it.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(info.labelRes);
    }
}
