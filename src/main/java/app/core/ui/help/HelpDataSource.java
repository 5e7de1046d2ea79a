/*
 * Turns a help list type into what the help screens show. getTitle picks the list's name, and
 * getTopics pairs the i-th title with the i-th text of the list's two string arrays. Both read
 * resources through the context given at construction.
 */
package app.core.ui.help;

import android.content.Context;

import com.jalmelor.pwf.hybrid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The help content shipped with the app: each list (troubleshooting, FAQs, tips) is a pair of
 * string arrays, the topic titles and their texts.
 */
public class HelpDataSource {

    /**
     * One topic of a list.
     */
    public static class Topic {
        /**
         * Both strings come from the two arrays at the same index.
         */
        public final String title;
        public final String text;

        public Topic(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    private final Context context;

    public HelpDataSource(Context context) {
        this.context = context;
    }

    /**
     * The name of the list type (one of HelpListFragment's TYPE_* values).
     */
    public String getTitle(String listType) {
        // A switch on a String throws NullPointerException when listType is null, so callers must
        // pass a type.
        switch (listType) {
            case HelpListFragment.TYPE_FAQ_LIST:
                return context.getString(R.string.help_list_faqs);
            case HelpListFragment.TYPE_TIPS_LIST:
                return context.getString(R.string.help_list_tips);
            // TYPE_TROUBLE_SHOOTING_LIST and any unknown value both land here, so a wrong type
            // still shows troubleshooting.
            default:
                return context.getString(R.string.help_list_troubleshooting);
        }
    }

    public List<Topic> getTopics(String listType) {
        int titles;
        int texts;
        switch (listType) {
            case HelpListFragment.TYPE_FAQ_LIST:
                titles = R.array.help_faqs_titles;
                texts = R.array.help_faqs_texts;
                break;
            case HelpListFragment.TYPE_TIPS_LIST:
                titles = R.array.help_tips_titles;
                texts = R.array.help_tips_texts;
                break;
            // Same fallback as getTitle.
            default:
                titles = R.array.help_troubleshooting_titles;
                texts = R.array.help_troubleshooting_texts;
                break;
        }
        String[] titleArray = context.getResources().getStringArray(titles);
        String[] textArray = context.getResources().getStringArray(texts);
        List<Topic> topics = new ArrayList<>();
        // The titles array sets the count. The texts array needs at least as many entries or
        // textArray[i] throws, and extra texts are dropped. For example, 5 titles with 6 texts
        // give 5 topics, in array order.
        for (int i = 0; i < titleArray.length; i++) {
            topics.add(new Topic(titleArray[i], textArray[i]));
        }
        return topics;
    }
}
