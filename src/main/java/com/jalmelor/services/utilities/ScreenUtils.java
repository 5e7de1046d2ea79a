package com.jalmelor.services.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Scales by densityDpi / 160: 4 dp at 480 dpi gives 12 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
