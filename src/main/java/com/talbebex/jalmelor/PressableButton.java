/*
 * A Button that swaps its background between a resting and a pressed drawable, chosen by a shape
 * mode, and nudges its content down while a finger is held on it. The constructor reads the shape
 * and two custom drawables from styled attributes, attaches an inner touch listener and applies
 * the resting look through updateBackground. The listener reads the shared shape field to pick the
 * pressed drawable on touch-down. It calls updateBackground again when the gesture ends or the
 * finger leaves the view.
 */
package com.talbebex.jalmelor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.theme.ThemeAttrs;

import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.utilities.ScreenUtils;

import fonts.FontUtil;

public class PressableButton extends Button {
    public static final int DEFAULT_SHAPE = 0;
    private static final int RECT = 0;
    private static final int ROUNDED = 1;
    private static final int SHAPED = 2;
    private static final int NORMAL = 3;
    public int shape;
    public Drawable shapeBackground;
    public Drawable tapBackground;
    public PressTouchListener touchListener;

    public int getShape() {
        return shape;
    }

    public PressableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index (0 shape, 1 pressed drawable, 2 shaped resting drawable),
        // so these indexes must follow the order of the ThemeAttrs.PressableButton array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.PressableButton, 0, 0);
        try {
            shape = a.getInt(0, DEFAULT_SHAPE);
            shapeBackground = a.getDrawable(2);
            tapBackground = a.getDrawable(1);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }

        touchListener = new PressTouchListener(context);
        setOnTouchListener(touchListener);

        // Shape values other than 0 to 3 keep whatever background the layout set, but the top
        // padding is still reset.
        updateBackground();

        FontUtil.applyFont(context, this);
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(int resid) {
        // This int overload resolves a resource ID and hands the drawable to setBackground; it
        // does not replace the framework's Drawable-taking setBackgroundDrawable.
        Drawable background = getResources().getDrawable(resid);
        setBackground(background);
    }

    public void setShape(int shape) {
        this.shape = shape;
        updateBackground();
        invalidate();
    }

    /**
     * Final because the constructor calls it, so a subclass override cannot run before the
     * subclass is initialised.
     */
    public final void updateBackground() {
        if (shape == ROUNDED) {
            setBackgroundDrawable(R.drawable.button_rounded_blue_up);
        } else if (shape == RECT) {
            setBackgroundDrawable(R.drawable.button_blue_up);
        } else if (shape == SHAPED) {
            setBackground(shapeBackground);
        } else if (shape == NORMAL) {
            setBackgroundDrawable(R.drawable.button_grey_up);
        }

        // Undoes the 4dp top padding added on touch-down; the bottom padding is also forced to 0
        // in both states.
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    }

    public class PressTouchListener implements OnTouchListener {
        public PressTouchListener(Context context) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (shape == ROUNDED) {
                    setBackgroundDrawable(R.drawable.button_rounded_blue_tap);
                } else if (shape == RECT) {
                    setBackgroundDrawable(R.drawable.button_blue_tap);
                } else if (shape == SHAPED) {
                    // SHAPED uses the drawable from attribute index 1; if the attribute is absent
                    // this sets a null background.
                    setBackground(tapBackground);
                } else if (shape == NORMAL) {
                    setBackgroundDrawable(R.drawable.button_grey_tap);
                }

                int save_left = getPaddingLeft();
                int save_right = getPaddingRight();
                // Left and right padding are kept, and a 4dp top inset converted to pixels for the
                // current screen pushes the label down to look pressed.
                setPadding(save_left, (int) ScreenUtils.convertDpToPixel(4.0f, getContext()), save_right, 0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Each way a gesture can end restores the resting look.
            case MotionEvent.ACTION_OUTSIDE:
                updateBackground();
                break;

            case MotionEvent.ACTION_MOVE:
                Rect r = new Rect();
                v.getLocalVisibleRect(r);

                // getLocalVisibleRect and the event coordinates are both relative to this view, so
                // this detects the finger sliding off and restores the resting look while the
                // gesture continues.
                if (!r.contains((int) event.getX(), (int) event.getY())) {
                    if (!r.contains((int) event.getX(), (int) event.getY())) {
                        updateBackground();
                    }
                }
                break;

            }
            // Not consuming the event lets Button's own press and click handling run as usual.
            return false;
        }

    }

}
