/*
 * Builds a TextView from a ToolTip: text, colour, pixel text size, an optional typeface, padding,
 * and a rounded GradientDrawable background; the view is its own click listener. show adds it once
 * to the root layout at wrap-content size, then places it by setting X and Y. remove takes it out
 * only while that layout is its parent. The position is worked out once, at show time, so a later
 * move of the anchor is not followed.
 */
package lib.shared.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tool tip bubble laid over a FrameLayout, above (Gravity.TOP) or below its anchor view and
 * centred on it. A tap on the bubble removes it and tells the listener.
 */
@SuppressLint("ViewConstructor")
public class ToolTipView extends TextView implements View.OnClickListener {

    /**
     * Told when the user tapped the tool tip, after it was removed.
     */
    public interface OnToolTipClickedListener {
        void onToolTipClicked(ToolTipView view);
    }

    private final View anchor;
    private final FrameLayout rootLayout;
    private final int gravity;
    private OnToolTipClickedListener listener;

    public ToolTipView(Context context, View anchor, FrameLayout rootLayout, int gravity,
            ToolTip toolTip, OnToolTipClickedListener listener) {
        super(context);
        this.anchor = anchor;
        this.rootLayout = rootLayout;
        this.gravity = gravity;
        this.listener = listener;

        setText(toolTip.text);
        setTextColor(toolTip.textColor);
        // COMPLEX_UNIT_PX keeps the ToolTip's size in pixels; the one-argument setTextSize would
        // read it as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSize);
        if (toolTip.typeface != null) {
            setTypeface(toolTip.typeface);
        }
        setPadding(toolTip.paddingLeft, toolTip.paddingTop, toolTip.paddingRight, toolTip.paddingBottom);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.color);
        background.setCornerRadius(toolTip.radius);
        setBackground(background);
        setOnClickListener(this);
    }

    public void setOnToolTipClickedListener(OnToolTipClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the bubble to the root layout and places it by the anchor.
     */
    public void show() {
        // A view that already has a parent is left alone, since addView would throw for it and a
        // second show would not move it.
        if (getParent() != null) {
            return;
        }
        rootLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        place();
    }

    public void remove() {
        if (getParent() == rootLayout) {
            rootLayout.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        remove();
        if (listener != null) {
            listener.onToolTipClicked(this);
        }
    }

    private void place() {
        int rootWidth = rootLayout.getWidth();
        // Measures by hand because the view has not been laid out yet after addView. Width is
        // capped at the root's width when that is known, and unbounded otherwise; height is
        // unbounded.
        measure(View.MeasureSpec.makeMeasureSpec(rootWidth, rootWidth > 0
                        ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] anchorPos = new int[2];
        int[] rootPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        rootLayout.getLocationInWindow(rootPos);
        // Both positions are window coordinates, so their difference is the anchor's offset inside
        // the root layout, the space that setX and setY use here.
        int anchorLeft = anchorPos[0] - rootPos[0];
        int anchorTop = anchorPos[1] - rootPos[1];

        int x = anchorLeft + anchor.getWidth() / 2 - getMeasuredWidth() / 2;
        // Clamps the centred x into the root. Example: an anchor at 300 that is 100 wide and a
        // bubble 200 wide give 300 + 50 - 100 = 250; in a root 400 wide that becomes min(250, 200)
        // = 200. With a root width of 0, x ends at 0.
        x = Math.max(0, Math.min(x, rootWidth - getMeasuredWidth()));
        // TOP puts the bubble's bottom on the anchor's top; any other gravity puts its top on the
        // anchor's bottom. A negative y, above an anchor near the top, is raised to 0, even if the
        // bubble then covers the anchor.
        int y = gravity == Gravity.TOP ? anchorTop - getMeasuredHeight() : anchorTop + anchor.getHeight();
        setX(x);
        setY(Math.max(0, y));
    }
}
