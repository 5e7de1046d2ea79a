package app.core.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.pwf.hybrid.R;

import fonts.FontUtil;

/**
 * The right-hand side of the tablet help panel before a list is chosen from the root list on the
 * left (fragment_help_root).
 */
public class HelpTabletRootFragment extends BaseHelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_tablet_root, container, false);
        setupViews(v);
        FontUtil.applyFonts(getActivity(), v);
        return v;
    }
}
