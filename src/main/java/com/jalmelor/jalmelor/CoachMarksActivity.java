package com.jalmelor.jalmelor;

import android.app.Activity;
import android.os.Bundle;

import lib.vpn.ui.CloseClickListener;
import lib.vpn.util.TextStyles;

import com.jalmelor.pwf.hybrid.R;

/**
 * Shows one coach-mark overlay, picked by the COACH_MARKS_SCREEN_KEY extra.
 */
public class CoachMarksActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must pass one of the four keys below. Only these set a layout, and each layout
        // must contain coachmarks_welcome and coachmarks_close.
        String coachMarksScreenKey = getIntent().getStringExtra("COACH_MARKS_SCREEN_KEY");

        if ("COACH_MARKS_HOME".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_home);

            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_welcome));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_home_subtitle));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_footer_title));

        } else if ("COACH_MARKS_STATUS".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_status);

            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_welcome));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_status_subtitle));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_connection_message));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_location_message));

        } else if ("COACH_MARKS_ACCOUNT".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_account);

            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_welcome));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_account_subtitle));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_change_password_message));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_buy_now_message));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_manage_devices_message));

        } else if ("COACH_MARKS_SERVICES".equals(coachMarksScreenKey)) {
            setContentView(R.layout.activity_coachmarks_services);

            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_welcome));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_services_subtitle));
            TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_services_features));
        }

        // Runs for every key, so the close view and its listener must exist in all four layouts.
        TextStyles.applyTextStyle(this, findViewById(R.id.coachmarks_close));
        findViewById(R.id.coachmarks_close).setOnClickListener(new CloseClickListener(this));
    }
}
