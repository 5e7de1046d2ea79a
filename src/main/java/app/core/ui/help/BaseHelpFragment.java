package app.core.ui.help;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.jalmelor.pwf.hybrid.R;

/**
 * A screen of the help panel. The panel's manager gives it the listeners: item clicks, back
 * (help_back_button) and closing the panel (help_close_button).
 */
public class BaseHelpFragment extends Fragment {

    /**
     * Events of the help content for the manager.
     */
    public interface ContentListener {
    }

    public AdapterView.OnItemClickListener itemClickListener;
    public ContentListener contentListener;
    public View.OnClickListener collapseListener;
    public HelpDataSource dataSource;

    private View.OnClickListener backClickListener;

    public void setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * Wires the back and close buttons of the screen's layout, where it has them.
     */
    public void setupViews(View view) {
        View back = view.findViewById(R.id.help_back_button);
        if (back != null) {
            back.setOnClickListener(v -> {
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
            });
        }
        View close = view.findViewById(R.id.help_close_button);
        if (close != null) {
            close.setOnClickListener(v -> {
                if (collapseListener != null) {
                    collapseListener.onClick(v);
                }
            });
        }
    }
}
