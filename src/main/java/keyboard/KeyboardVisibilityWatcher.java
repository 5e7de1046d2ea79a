package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches the layout of an activity's content view (android.R.id.content) and reports when the
 * soft keyboard appears or goes. While enabled it also pads the content view up by the
 * keyboard height.
 */
public abstract class KeyboardVisibilityWatcher {

    /**
     * Share of the screen height the hidden part must exceed to count as a keyboard rather than
     * the system bars.
     */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    private final Activity activity;
    private ViewGroup rootView;
    private boolean attached;
    private boolean enabled = true;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onLayoutChanged();
                }
            };

    public KeyboardVisibilityWatcher(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onKeyboardHidden();

    protected abstract void onKeyboardShown(int keyboardHeight);

    /**
     * Starts watching; a second call while attached does nothing.
     */
    public void attach() {
        if (attached) {
            return;
        }
        rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        attached = true;
    }

    public void detach() {
        if (!attached) {
            return;
        }
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        setBottomPadding(0);
        attached = false;
    }

    /**
     * Whether the content view is padded by the keyboard height; the callbacks fire either way.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled && attached) {
            setBottomPadding(0);
        }
    }

    private void onLayoutChanged() {
        View screen = rootView.getRootView();
        Rect visible = new Rect();
        screen.getWindowVisibleDisplayFrame(visible);
        int screenHeight = screen.getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        if (screenHeight > 0 && keyboardHeight > screenHeight * KEYBOARD_MIN_SHARE) {
            if (enabled) {
                setBottomPadding(keyboardHeight);
            }
            onKeyboardShown(keyboardHeight);
        } else {
            if (enabled) {
                setBottomPadding(0);
            }
            onKeyboardHidden();
        }
    }

    private void setBottomPadding(int bottom) {
        if (rootView.getPaddingBottom() != bottom) {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                    rootView.getPaddingRight(), bottom);
        }
    }
}
