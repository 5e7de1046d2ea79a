package com.jalmelor.jalmelor.registration;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class NonScrollableEditText extends EditText {

    public NonScrollableEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Keeps parents from scrolling to bring this field on screen.
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle)
    {
        // Returning true without calling super keeps the rectangle request from reaching any
        // parent.
        return true;
    }
}
