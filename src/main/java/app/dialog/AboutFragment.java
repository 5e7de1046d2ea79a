/*
 * Fills the about screen: bindAbout sets the fonts, the version line and the two document links,
 * and onCreateView runs it on fragment_about. Any layout passed to bindAbout needs the views
 * about_app_name, about_version, about_terms_link and about_policy_link, or findViewById returns
 * null and the binding throws. A link click starts TermsPolicyActivity with the asset path under
 * KEY_HTML_PATH.
 */
package app.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmelor.jalmelor.TermsPolicyActivity;
import com.jalmelor.pwf.hybrid.R;

import fonts.FontUtil;

/**
 * About the app: its name and version, and links to the terms of service and the privacy policy,
 * which TermsPolicyActivity shows from the app's assets.
 */
public class AboutFragment extends Fragment {

    /**
     * openDocument sends these paths unchanged, so editing one changes which document a link
     * opens.
     */
    public static final String TERMS_PATH = "docs/tos.html";
    public static final String POLICY_PATH = "docs/privacy.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        bindAbout(v);
        return v;
    }

    protected void bindAbout(View v) {
        FontUtil.applyFonts(getActivity(), v);
        TextView name = v.findViewById(R.id.about_app_name);
        FontUtil.applyTitleFont(getActivity(), name);
        TextView version = v.findViewById(R.id.about_version);
        // The version name fills the about_version format string.
        version.setText(getString(R.string.about_version, versionName()));
        TextView terms = v.findViewById(R.id.about_terms_link);
        FontUtil.applyLinkFont(getActivity(), terms);
        terms.setOnClickListener(view -> openDocument(TERMS_PATH));
        TextView policy = v.findViewById(R.id.about_policy_link);
        FontUtil.applyLinkFont(getActivity(), policy);
        policy.setOnClickListener(view -> openDocument(POLICY_PATH));
    }

    private String versionName() {
        try {
            return requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * getActivity() is the intent's context, and startActivity needs the fragment to be added, so
     * links only work while it is on screen.
     */
    private void openDocument(String path) {
        Intent intent = new Intent(getActivity(), TermsPolicyActivity.class);
        intent.putExtra("KEY_HTML_PATH", path);
        startActivity(intent);
    }
}
