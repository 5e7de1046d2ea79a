/*
 * Shows either the terms or the privacy policy as styled text loaded from an HTML asset. The asset
 * path comes from the KEY_HTML_PATH intent extra. The activity uses it only to choose the toolbar
 * title, and ContentFragment reads that file and renders it into a TextView. The home toolbar
 * button acts as back.
 */
package com.talbebex.jalmelor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.app.ui.BaseActivity;
import core.app.ui.ToolbarActivity;
import core.app.util.FontUtils;

import com.jalmelor.pwf.hybrid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TermsPolicyActivity extends ToolbarActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.lockOrientation(TermsPolicyActivity.this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String htmlPath = getIntent().getStringExtra("KEY_HTML_PATH");
        // Only the exact path docs/tos.html gets the terms title; any other path, including a
        // missing extra, gets the policy title.
        int titleResource = "docs/tos.html".equals(htmlPath) ? R.string.terms_title : R.string.policy_title;
        setToolbarTitle(getString(titleResource));

        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the existing fragment, so adding another
            // here would duplicate it.
            if (savedInstanceState != null) {
                return;
            }

            ContentFragment fragment = new ContentFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "CONTENT_FRAG_KEY").commit();
        }

    }

    @Override
    public void onToolbarReady(View v) {
        setupToolbar(v);
    }

    public static class ContentFragment extends Fragment {
        public ContentFragment() {
        }

        /**
         * Each line gets a '\n' appended, so line endings become '\n' and the result always ends
         * with one; an IOException from open or read reaches the caller.
         */
        public String readAsset(String htmlPath) throws IOException {
            InputStream is = getActivity().getAssets().open(htmlPath);
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }

            r.close();
            String ret = total.toString();
            is.close();
            return ret;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_terms, container, false);
            // The path is read from the host activity's intent, so the fragment works only inside
            // an activity started with this extra.
            String htmlPath = getActivity().getIntent().getStringExtra("KEY_HTML_PATH");
            try {
                TextView tv = (TextView) rootView.findViewById(R.id.terms_textview);
                tv.setText(Html.fromHtml(readAsset(htmlPath)));
                FontUtils.applyTextStyle(getActivity(), tv);
            } catch (Exception ignored) {
            }
            return rootView;
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button goes back; other items go to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
