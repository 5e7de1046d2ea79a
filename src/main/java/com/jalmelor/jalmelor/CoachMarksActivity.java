/*
 * Keeps one show-once flag per screen in a private SharedPreferences file and displays that
 * screen's coach-mark overlay. The expected order is shouldShow with one of SCREEN_KEYS, then
 * starting the intent from createIntent, then markShown so later checks return false; onCreate
 * itself never changes a flag. onCreate reads the two extras back, inflates the layout for the
 * key, applies fonts and wires the close view.
 */
package com.jalmelor.jalmelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import lib.vpn.ui.CloseClickListener;
import fonts.FontUtil;

import com.jalmelor.pwf.hybrid.R;

/**
 * Shows one coach-mark overlay, picked by the COACH_MARKS_SCREEN_KEY extra.
 */
public class CoachMarksActivity extends Activity {
    /**
     * The flags: a screen's coach marks are pending (true, also when unset) until marked shown.
     */
    public static final String PREFS_NAME = "COACH_MARKS_PREFS";
    /**
     * Each key serves both as a preference name and as the screen extra; onCreate compares against
     * the same literals, so renaming an entry here means changing its branch too.
     */
    public static final String[] SCREEN_KEYS = {"COACH_MARKS_HOME", "COACH_MARKS_STATUS", "COACH_MARKS_ACCOUNT", "COACH_MARKS_SERVICES"};
    private static final String SCREEN_EXTRA = "COACH_MARKS_SCREEN_KEY";
    private static final String PREMIUM_EXTRA = "COACH_MARKS_PREMIUM_KEY";

    /**
     * Every call looks up the same named file, so the three helpers share one store.
     */
    public static SharedPreferences getFlags(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean shouldShow(Context context, String type) {
        // The default of true makes a key that was never marked, or one outside SCREEN_KEYS,
        // report pending.
        return getFlags(context).getBoolean(type, true);
    }

    public static void markShown(Context context, String type) {
        // apply writes to disk asynchronously but updates the in-memory value at once, so a
        // shouldShow right after this returns false.
        getFlags(context).edit().putBoolean(type, false).apply();
    }

    /**
     * isPremium hides the buy-now mark of the account screen.
     */
    public static Intent createIntent(String type, boolean isPremium, Context context) {
        // Both extras are read back in onCreate under these same names.
        return new Intent(context, CoachMarksActivity.class)
                .putExtra(SCREEN_EXTRA, type)
                .putExtra(PREMIUM_EXTRA, isPremium);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must pass one of the four keys below. Only these set a layout, and each layout
        // must contain coachmarks_welcome and coachmarks_close.
        String coachMarksScreenKey = getIntent().getStringExtra(SCREEN_EXTRA);

        // Comparing on the literal keeps a null extra from throwing here; it simply matches no
        // branch.
        if ("COACH_MARKS_HOME".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_home);

            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_welcome));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_home_subtitle));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_footer_title));

        } else if ("COACH_MARKS_STATUS".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_status);

            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_welcome));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_status_subtitle));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_connection_message));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_location_message));

        } else if ("COACH_MARKS_ACCOUNT".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_account);

            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_welcome));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_account_subtitle));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_change_password_message));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_buy_now_message));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_manage_devices_message));
            // A missing extra defaults to false, so the buy-now mark stays visible.
            if (getIntent().getBooleanExtra(PREMIUM_EXTRA, false)) {
                findViewById(R.id.coachmarks_buy_now_message).setVisibility(View.GONE);
            }

        } else if ("COACH_MARKS_SERVICES".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_services);

            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_welcome));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_services_subtitle));
            FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_services_features));
        }

        // Runs for every key, so the close view and its listener must exist in all four layouts.
        FontUtil.applyTextFont(this, findViewById(R.id.coachmarks_close));
        findViewById(R.id.coachmarks_close).setOnClickListener(new CloseClickListener(this));
    }
}
