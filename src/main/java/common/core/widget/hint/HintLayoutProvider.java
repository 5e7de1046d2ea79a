package common.core.widget.hint;

import android.view.View;

/**
 * A settings row that has a hint: the view a hint about the row is shown at.
 */
public interface HintLayoutProvider {

    View getHintLayout();
}
