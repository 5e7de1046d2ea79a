package com.jalmelor.jalmelor.registration;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NonFocusingScrollView extends ScrollView {
    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
    }

    // Reports focus as handled so no child is focused.
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        return true;
    }

    // Scrolls to the bottom whenever the size changes.
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The old size is ignored. getBottom() is only a target past the end of the content, which
        // smoothScrollTo clamps to the last scrollable position.
        smoothScrollTo(0, getBottom());
    }
}
