/*
 * A footer bar that shows either a button or a running connection timer. showTimer creates a
 * main-thread Handler that sends message 0 to this view once a second. Each tick calls updateTime,
 * which shows the time since ConnectionStateManager.connectedSince while connected and hides the
 * time, text and tablet padding otherwise. Ticks stop once the context is not an Activity or is
 * finishing. setFooterButton shows the button and hides the time, but ticks already queued keep
 * running and show the time again while connected.
 */
package com.jalmelor.jalmelor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import k5.ConnectionStateManager;

import com.jalmelor.pwf.hybrid.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Footer extends LinearLayout implements Handler.Callback {
        /**
         * Null until showTimer runs, which is also the only place here that queues messages for
         * it.
         */
        public Handler handler;

        public Footer(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupView(context);
        }

        /**
         * The padding view is only toggled on tablets; on phones it stays as inflated.
         */
        private void setFooterPaddingVisibility(int visibility) {
            boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                findViewById(R.id.footer_padding).setVisibility(visibility);
            }
        }

        public void setFooterButton(String text, OnClickListener listener) {
            Button button = findViewById(R.id.footer_button);
            button.setVisibility(View.VISIBLE);
            setFooterPaddingVisibility(View.VISIBLE);
            findViewById(R.id.footer_time).setVisibility(View.GONE);
            button.setText(text);
            button.setOnClickListener(listener);
        }

        public TextView getFooterTextView() {
            return findViewById(R.id.footer_text);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Clears any other pending tick first, so calling showTimer again does not start a
            // second chain of updates.
            handler.removeMessages(0);

            boolean hasValidContext = false;
            if (getContext() instanceof Activity) {
                if (!((Activity) getContext()).isFinishing()) {
                    hasValidContext = true;
                }
            }

            // When the activity is gone no new tick is queued, which ends the loop.
            if (hasValidContext) {
                updateTime();
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            return true;
        }

        /**
         * Hides the button and starts the once-a-second ticks that show the connection time.
         */
        public void showTimer() {
            // Reuses the handler across calls; it runs on the main looper because each tick
            // touches views.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper(), this);
            }
            findViewById(R.id.footer_button).setVisibility(View.GONE);
            handler.sendEmptyMessage(0);
        }

        public void setupView(Context context) {
            inflate(context, R.layout.footer, this);
        }

        public final void updateTime() {
            TextView t = findViewById(R.id.footer_time);

            if (ConnectionStateManager.isConnected()) {
                t.setVisibility(View.VISIBLE);
                getFooterTextView().setVisibility(View.VISIBLE);
                setFooterPaddingVisibility(View.VISIBLE);

                long diff = System.currentTimeMillis() - ConnectionStateManager.connectedSince;

                String footerTime = "00:00:00";
                // A zero or negative difference keeps 00:00:00.
                if (diff > 0) {
                    // For diff 3,725,000 ms this gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720
                    // = 5 seconds, shown as 01:02:05; hours are not wrapped, so 100 hours prints
                    // three digits.
                    footerTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(diff), TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)), TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
                }

                t.setText(footerTime);

            } else {
                t.setVisibility(View.GONE);
                getFooterTextView().setVisibility(View.GONE);
                setFooterPaddingVisibility(View.GONE);
            }
        }
    }
