/*
 * Wraps a PressableButton and a progress text layout, both inflated from R.layout.progress_button,
 * into one view configured from the ThemeAttrs.ProgressButton attributes. The constructor reads
 * shape, text and in-progress text into public fields, and setupView then pushes them into the
 * inflated children, so the fields must be filled before inflation. Each setter keeps its field
 * and the matching child in step. setInProgress shows or hides the progress layout over the
 * button.
 */
package com.jalmelor.jalmelor.registration;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeAttrs;
import fonts.FontUtil;

import com.jalmelor.jalmelor.PressableButton;
import com.jalmelor.pwf.hybrid.R;

/**
 * Button which shows a progress text layout over itself while in progress.
 */
public class ProgressButton extends RelativeLayout {
    public int shape;
    public String text;
    public String textInProgress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.ProgressButton, 0, 0);

        try {
            // The indexes 0, 1 and 2 follow the attribute order in ThemeAttrs.ProgressButton, so
            // reordering that array changes which value lands in which field.
            shape = a.getInt(0, 0);
            text = a.getString(1);
            textInProgress = a.getString(2);
        } finally {
            a.recycle();
        }

        // This runs after the attributes are read because setupView copies text, shape and
        // textInProgress into the children; calling it earlier would apply null texts and shape 0.
        setupView(context);
    }

    public int getShape() {
        return shape;
    }

    public String getText() {
        return text;
    }

    public String getTextInProgress() {
        return textInProgress;
    }

    public void setInProgress(boolean inProgress) {
        View progressTextLayout = findViewById(R.id.progress_button_progress_layout);
        if (inProgress) {
            // The button's current background is copied onto the progress layout only when showing
            // it, so the overlay takes on the button's look; hiding leaves the copied background
            // in place.
            progressTextLayout.setBackground(findViewById(R.id.progress_button).getBackground());
        }
        progressTextLayout.setVisibility(inProgress ? View.VISIBLE : View.GONE);

        invalidate();
        requestLayout();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // A null listener is ignored, so this method never clears an existing listener on the
        // inner button; clicks are handled by the inner button, not by this layout.
        if (l != null && findViewById(R.id.progress_button) != null) {
            findViewById(R.id.progress_button).setOnClickListener(l);
        }
    }

    public void setShape(int shape) {
        this.shape = shape;
        ((PressableButton) findViewById(R.id.progress_button)).setShape(shape);

        invalidate();
        requestLayout();
    }

    public void setText(String text) {
        this.text = text;
        ((PressableButton) findViewById(R.id.progress_button)).setText(text);

        invalidate();
        requestLayout();
    }

    public void setTextInProgress(String textInProgress) {
        this.textInProgress = textInProgress;
        ((TextView) findViewById(R.id.progress_button_progress_text_view)).setText(textInProgress);

        invalidate();
        requestLayout();
    }

    public void setupView(Context context) {
        View viewContainer = LayoutInflater.from(context).inflate(R.layout.progress_button, this, true);
        ((PressableButton) viewContainer.findViewById(R.id.progress_button)).setText(text);
        ((PressableButton) viewContainer.findViewById(R.id.progress_button)).setShape(shape);

        TextView progressTextView = viewContainer.findViewById(R.id.progress_button_progress_text_view);
        progressTextView.setText(textInProgress);
        FontUtil.applyTextFont(context, progressTextView);
    }
}
