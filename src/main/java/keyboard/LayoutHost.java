package keyboard;

import android.widget.FrameLayout;

/**
 * A screen that lends its root FrameLayout to its fragments, for views laid over the content
 * such as tool tips.
 */
public interface LayoutHost {

    FrameLayout getRootLayout();
}
