/*
 * Shows the purchase screen built from the last stored profile response. BuyFragment picks a
 * header from the profile's trial flag, code, days left, account type and expiry, and chooses
 * which of the subscription and pay-go price blocks to show. Each shown block gets its fonts and
 * the shared purchaseClickListener on its price views. A not-now link made from a clickable span
 * cancels and closes the activity. The activity fixes the orientation, adds the fragment once, and
 * passes the home button and action clicks on to its base class.
 */
package com.jalmelor.jalmelor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import app.dialog.BaseActivity;
import com.jalmelor.services.utilities.ProfileStorage;
import fonts.FontUtil;

import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.pojo.ProfileResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BuyActivity extends BaseActivity {

    public static class BuyFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_buy, container, false);

            // All header choices below read only this cached response; nothing here fetches a new
            // one.
            ProfileResponse p = ProfileStorage.getLastProfileResponse();

            // A refused profile carries a status but no trial or account type: it counts as not
            // trial and not pay-go.
            if (p.getStatus() != null) {

                // Integer.valueOf(1).equals(...) is false for a null trial value, so a missing
                // flag goes to the non-trial branch instead of failing on unboxing.
                if (Integer.valueOf(1).equals(p.getTrial())) {

                    int titleResourceId = 0;

                    // A trial with code 0712 takes the plain expired-trial title; any other trial
                    // code, null included, goes by the days left.
                    if ("0712".equals(p.getCode())) {
                        titleResourceId = R.string.buy_expired_trial;
                        setHeader(v, getString(titleResourceId), R.string.buy_expired_subtitle);
                        setSubscriptionVisibility(v, true);
                        setPaygoVisibility(v, true);

                    } else {  // If trial and still has days to live
                        Double leftDays = p.getLeft_days();
                        // Any value under one day, such as 0.4, takes the expires-today title.
                        if (leftDays < 1) {
                            titleResourceId = R.string.buy_expired_trial_today;
                            setHeader(v, getString(titleResourceId), R.string.buy_expired_subtitle);
                            setSubscriptionVisibility(v, true);
                            setPaygoVisibility(v, true);

                        } else {
                            // %.0f rounds half up, so 2.5 days shows as 3 and 1.2 as 1; no locale
                            // is given, so the device default applies.
                            String daysLeftString = String.format("%.0f", leftDays);

                            setHeader(v, getString(R.string.buy_expired_trial_title, daysLeftString), R.string.buy_expired_subtitle);
                            setSubscriptionVisibility(v, true);
                            setPaygoVisibility(v, true);
                        }
                    }

                } else {  // Anything that is not trial

                    // An account type of 0 takes the pay-go branch; null, like any other value,
                    // goes to the subscription branch.
                    if (Integer.valueOf(0).equals(p.getAccount_type())) {  // PayGo
                        // Called on the profile before its quota labels are read into the title.
                        ProfileRequestHelper.parseDataUsageValue(p);
                        setHeader(v, getString(R.string.buy_expired_paygo_title, p.getQuotalabel(), p.getInitial_quotalabel()), R.string.buy_expired_subtitle);

                        // Only this branch hides the subscription block; every other profile case
                        // shows both blocks.
                        setSubscriptionVisibility(v, false);
                        setPaygoVisibility(v, true);

                    } else {  // Subscription
                        if ("0712".equals(p.getCode())) {
                            setHeader(v, getString(R.string.buy_expired_subscription), R.string.buy_expired_subtitle);
                            setSubscriptionVisibility(v, true);
                            setPaygoVisibility(v, true);

                        } else {
                            String dateToDisplay = "";
                            // Expected in the form yyyy-MM-dd HH:mm:ss, parsed with Locale.US.
                            String lastCheckInDateStr = p.getNot_after();
                            if (lastCheckInDateStr != null) {
                                try {
                                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); // parse the date string into Date object
                                    Date date = parser.parse(lastCheckInDateStr);

                                    SimpleDateFormat hoursFormat = new SimpleDateFormat("h:mmaa", Locale.US);
                                    SimpleDateFormat datePlain = new SimpleDateFormat("MM/dd/yy", Locale.US);
                                    // For a time of 14:07, hoursFormat gives 2:07PM, so the text
                                    // reads 2:07PM on MM/dd/yy, and the next line turns it into
                                    // 2:07pm on MM/dd/yy.
                                    String dateExpires = hoursFormat.format(date) + " on " + datePlain.format(date);
                                    dateToDisplay = dateExpires.replace("AM", "am").replace("PM", "pm");

                                } catch (Exception e) {
                                    // Leave the date empty if it can't be parsed
                                }
                            }

                            // When not_after is null or fails to parse, dateToDisplay stays empty
                            // and the title is formatted with an empty string.
                            setHeader(v, getString(R.string.buy_expired_subscription_title, dateToDisplay), R.string.buy_expired_subtitle);

                            setSubscriptionVisibility(v, true);
                            setPaygoVisibility(v, true);
                        }
                    }
                }

            } else {   // No profile loaded
                // With no status, the header and price blocks are left as the layout defines them
                // and onProfileMissing takes over; the not-now link below is still set up.
                onProfileMissing();

            }

            TextView notNowLink = (TextView) v.findViewById(R.id.buy_not_now_link);
            String notNowString = getString(R.string.buy_not_now_link);

            View.OnClickListener notNowListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports cancellation to the calling activity before closing this one.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            };

            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; one is
            // installed only when none is set yet and the view's links are clickable.
            MovementMethod m = notNowLink.getMovementMethod();
            if (m == null || !(m instanceof LinkMovementMethod)) {
                if (notNowLink.getLinksClickable()) {
                    notNowLink.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            SpannableString notNowSpannable = new SpannableString(notNowString);
            ClickableListenerSpan noteNowNoKnowSpan = new ClickableListenerSpan(notNowListener);
            // The span covers the whole string, so a tap anywhere on the text runs the listener.
            notNowSpannable.setSpan(noteNowNoKnowSpan, 0, notNowString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            notNowLink.setText(notNowSpannable);
            FontUtil.applyTitleFont(getActivity(), notNowLink);
            return v;
        }

        /**
         * Looks up the views inside v, the root being built, so it works during onCreateView,
         * before getView returns it.
         */
        public final void setHeader(View v, String title, int subtitleResourceId) {
            TextView t = (TextView) v.findViewById(R.id.buy_expired_title);
            FontUtil.applyTextFont(getActivity(), t);

            TextView st = (TextView) v.findViewById(R.id.buy_expired_subtitle);
            FontUtil.applySubtitleStyle(getActivity(), st);

            t.setText(title);
            st.setText(subtitleResourceId);
        }

        /**
         * Hiding only sets GONE. Showing also styles the titles and attaches purchaseClickListener
         * to all six monthly and annual price views.
         */
        public final void setSubscriptionVisibility(View v, boolean isVisible) {
            if (!isVisible) {
                v.findViewById(R.id.buy_subscription_layout).setVisibility(View.GONE);

            } else {
                v.findViewById(R.id.buy_subscription_layout).setVisibility(View.VISIBLE);
                FontUtil.applyTitleFont(getActivity(), v.findViewById(R.id.buy_subscription_title));
                FontUtil.applyTitleFont(getActivity(), v.findViewById(R.id.buy_1_devices_title));
                FontUtil.applyTitleFont(getActivity(), v.findViewById(R.id.buy_3_devices_title));
                FontUtil.applyTitleFont(getActivity(), v.findViewById(R.id.buy_5_devices_title));

                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_monthly_title));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_monthly_1_devices_price));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_monthly_3_devices_price));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_monthly_5_devices_price));

                v.findViewById(R.id.buy_monthly_1_devices_price).setOnClickListener(purchaseClickListener);
                v.findViewById(R.id.buy_monthly_3_devices_price).setOnClickListener(purchaseClickListener);
                v.findViewById(R.id.buy_monthly_5_devices_price).setOnClickListener(purchaseClickListener);

                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_annually_title));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_annually_1_devices_price));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_annually_3_devices_price));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_annually_5_devices_price));

                v.findViewById(R.id.buy_annually_1_devices_price).setOnClickListener(purchaseClickListener);
                v.findViewById(R.id.buy_annually_3_devices_price).setOnClickListener(purchaseClickListener);
                v.findViewById(R.id.buy_annually_5_devices_price).setOnClickListener(purchaseClickListener);
            }
        }

        /**
         * Same pattern as setSubscriptionVisibility, applied to the two pay-go price views.
         */
        public final void setPaygoVisibility(View v, boolean isVisibility) {
            if (!isVisibility) {
                v.findViewById(R.id.buy_paygo_layout).setVisibility(View.GONE);

            } else {
                v.findViewById(R.id.buy_paygo_layout).setVisibility(View.VISIBLE);
                FontUtil.applyTitleFont(getActivity(), v.findViewById(R.id.buy_paygo_title));

                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_1_gb_title));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_paygo_1_gb_price));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_10_gb_title));
                FontUtil.applyTextFont(getActivity(), v.findViewById(R.id.buy_paygo_10_gb_price));

                v.findViewById(R.id.buy_paygo_1_gb_price).setOnClickListener(purchaseClickListener);
                v.findViewById(R.id.buy_paygo_10_gb_price).setOnClickListener(purchaseClickListener);
            }
        }

        /**
         * Adapts a View.OnClickListener to a span; the widget passed on is the TextView holding
         * the span.
         */
        public static class ClickableListenerSpan extends ClickableSpan {
            public View.OnClickListener listener;
            public ClickableListenerSpan(View.OnClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from resources, so the value follows the device configuration.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            // Activity should only be in landscape
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

        } else {
            // Phones keep the action bar and take the orientation set by applyOrientation.
            applyOrientation(this, 1);
            setupActionBar();
        }

        // Layout
        if (findViewById(R.id.fragment_container) != null) {     // Otherwise we are recreating an existing fragment
            // After recreation the fragment manager restores BuyFragment itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new BuyFragment(), "BUY_ACTIVITY_FRAGMENT").commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as the back button.
        if (android.R.id.home == item.getItemId()) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionClick(View v) {
        // Passes the clicked view unchanged to the base class's handleActionClick.
        handleActionClick(v);
    }

}
