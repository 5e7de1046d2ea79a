/*
 * Shows one topic, reading title and text from the arguments each time the view is built;
 * setupViews wires back and close. A missing key leaves that view empty, while missing arguments
 * make requireArguments throw.
 */
package app.core.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelor.pwf.hybrid.R;

import fonts.FontUtil;

/**
 * One help topic: its title and text, from the arguments KEY_TOPIC_TITLE and KEY_TOPIC_TEXT.
 */
public class HelpTopicFragment extends BaseHelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_topic, container, false);
        setupViews(v);
        TextView title = v.findViewById(R.id.help_topic_title);
        title.setText(requireArguments().getString("KEY_TOPIC_TITLE"));
        FontUtil.applyTitleFont(getActivity(), title);
        TextView text = v.findViewById(R.id.help_topic_text);
        text.setText(requireArguments().getString("KEY_TOPIC_TEXT"));
        FontUtil.applyTextFont(getActivity(), text);
        return v;
    }
}
