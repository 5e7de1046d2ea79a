/*
 * Builds one help list's screen from its arguments: the list type picks the title and the topics
 * from the data source, and the ListView shows the topic titles in the order of the topics field.
 * Because that order is kept, a clicked position n is topics.get(n). dataSource and the listeners
 * may be set from outside before the view is built; a missing data source is made here.
 */
package app.core.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.pwf.hybrid.R;

import java.util.ArrayList;
import java.util.List;

import fonts.FontUtil;

/**
 * One help list (troubleshooting, FAQs or tips): the titles of its topics. A click opens the
 * topic through the manager's item listener.
 */
public class HelpListFragment extends BaseHelpFragment {

    public static final String KEY_LIST_TYPE = "KEY_LIST_TYPE";
    public static final String TYPE_TROUBLE_SHOOTING_LIST = "TYPE_TROUBLE_SHOOTING_LIST";
    public static final String TYPE_FAQ_LIST = "TYPE_FAQ_LIST";
    public static final String TYPE_TIPS_LIST = "TYPE_TIPS_LIST";

    public List<HelpDataSource.Topic> topics;

    /**
     * The fragment must get these arguments. Without KEY_LIST_TYPE the type is null and the data
     * source's switch throws.
     */
    public static Bundle createArguments(String listType) {
        Bundle args = new Bundle();
        args.putString(KEY_LIST_TYPE, listType);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_list, container, false);
        setupViews(v);
        // A source set from outside is kept. A new one gets the application context, not the
        // activity.
        if (dataSource == null) {
            dataSource = new HelpDataSource(requireContext().getApplicationContext());
        }
        String listType = requireArguments().getString(KEY_LIST_TYPE);
        topics = dataSource.getTopics(listType);

        TextView title = v.findViewById(R.id.help_list_title);
        title.setText(dataSource.getTitle(listType));
        FontUtil.applyTitleFont(getActivity(), title);

        List<String> titles = new ArrayList<>();
        for (HelpDataSource.Topic topic : topics) {
            titles.add(topic.title);
        }
        ListView list = v.findViewById(R.id.help_topic_list);
        // cell_help is inflated for each row, and the title string goes into its question_text
        // view.
        list.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.cell_help, R.id.question_text, titles));
        // itemClickListener is read at click time, so one set after the view is built still works.
        // With none set, a click does nothing.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        return v;
    }
}
