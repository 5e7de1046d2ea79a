/*
 * Shows an HTML asset, whose path arrives in the KEY_HTML_PATH intent extra, as styled text with
 * clickable links inside a drawer activity that has a back button. The title is the terms title
 * when the path equals AboutFragment.TERMS_PATH and the policy title otherwise. The activity adds
 * HtmlFragment on first creation. The fragment reads the same extra from its host's intent, reads
 * the asset line by line, and renders it through Html.fromHtml with a custom tag handler.
 */
package com.jalmelor.jalmelor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.drawer.BaseDrawerActivity;

import c6.HtmlTagHandler;

import com.jalmelor.services.R;

import fonts.FontUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.dialog.AboutFragment;
import app.dialog.BaseActivity;

public class TermsPolicyActivity extends BaseDrawerActivity {

    @Override
    protected void setupNavigationButton(View view) {
        setupBackButton(view);
    }

    @Override
    protected void onRowClicked(int position, Integer resId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.applyOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String htmlPath = getIntent().getStringExtra("KEY_HTML_PATH");
        // Calling equals on the constant keeps a missing extra null-safe; a null or any other path
        // gets the policy title.
        if (AboutFragment.TERMS_PATH.equals(htmlPath)) {
            showTitle(getString(com.jalmelor.pwf.hybrid.R.string.terms_title));
        } else {
            showTitle(getString(com.jalmelor.pwf.hybrid.R.string.policy_title));
        }
        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when there is no saved state avoids a duplicate.
        if (findViewById(com.jalmelor.pwf.hybrid.R.id.fragment_container) != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(com.jalmelor.pwf.hybrid.R.id.fragment_container, new HtmlFragment(), "CONTENT_FRAG_KEY").commit();
        }
    }

    public static class HtmlFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(com.jalmelor.pwf.hybrid.R.layout.activity_terms, container, false);

            // The asset path is read from the host activity's intent, not from fragment arguments.
            String path = getActivity().getIntent().getStringExtra("KEY_HTML_PATH");
            try {
                TextView tv = view.findViewById(com.jalmelor.pwf.hybrid.R.id.terms_textview);
                tv.setText(Html.fromHtml(loadHtml(path), null, new HtmlTagHandler()));
                FontUtil.applyFont(getActivity(), tv);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                Log.e(TermsPolicyActivity.class.getSimpleName(), "Can't load file.");
            }
            return view;
        }

        /**
         * Opens the named file from the app's assets; an IOException is rethrown unchecked through
         * sneakyThrow.
         */
        public String loadHtml(String fileName) {
            final InputStream stream;
            try {
                stream = getActivity().getAssets().open(fileName);
                final String htmlText = readStream(stream);
                stream.close();
                return htmlText;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Reads with the platform default charset and appends "\n" after every line. For example,
         * "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
         */
        public static String readStream(InputStream stream) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(stream));
                StringBuilder html = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    html.append(line).append("\n");
                }
                reader.close();
                return html.toString();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }

        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back button.
        if (android.R.id.home == item.getItemId()) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
