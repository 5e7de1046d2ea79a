package n5;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmelor.jalmelor.CoachMarksActivity;

/**
 * The coach-mark flags of the home screens.
 */
public final class HomeCoachMarks {

    private HomeCoachMarks() {
    }

    /**
     * Presets each screen that has no flag yet as pending, so its coach marks show once; flags
     * already stored (marks shown) are kept.
     */
    public static void prepare(Context context) {
        SharedPreferences flags = CoachMarksActivity.getFlags(context);
        SharedPreferences.Editor editor = flags.edit();
        for (String key : CoachMarksActivity.SCREEN_KEYS) {
            if (!flags.contains(key)) {
                editor.putBoolean(key, true);
            }
        }
        editor.apply();
    }
}
