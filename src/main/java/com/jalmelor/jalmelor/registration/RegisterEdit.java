/*
 * Combines an EditText, a hint text view and tool tip icons, inflated from R.layout.register_edit,
 * into one view configured from the ThemeAttrs.RegisterEdit attributes. The constructor reads the
 * hint, the tool tip text and the input type, then setupView binds editText, applies those values
 * and hides the icons when no tool tip text exists. The hint area reacts to clicks only after
 * setupToolTip is called with a root layout. Each click then toggles a ToolTipView, whose open
 * instance is kept as the hint layout's tag; hideToolTip and the tool tip's own click listener
 * clear that tag.
 */
package com.jalmelor.jalmelor.registration;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeAttrs;
import lib.shared.tooltip.ToolTip;
import lib.shared.tooltip.ToolTipView;
import fonts.FontUtil;

import com.jalmelor.pwf.hybrid.R;

/**
 * Presentation class which displays a setup edit with hint and tool tip.
 */
public class RegisterEdit extends RelativeLayout {
    public EditText editText;
    public String hintText;
    public int inputType;
    public String toolTipText;

    public RegisterEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.RegisterEdit, 0, 0);

        try {
            // The indexes follow the attribute order in ThemeAttrs.RegisterEdit. A missing input
            // type reads as 0.
            hintText = a.getString(1);
            toolTipText = a.getString(2);
            inputType = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        // This must follow the attribute reads: setupView applies inputType and hintText, and the
        // hideToolTipIfUnset call inside it reads toolTipText.
        setupView(context);
    }

    public boolean hideToolTip() {
        View container = findViewById(R.id.register_edit_hint_layout);
        // Returns true only when an open tool tip was found and removed. The click handler uses
        // this to toggle, so a second tap on the hint area closes the tool tip instead of opening
        // another.
        if (container.getTag() != null) {
            ((ToolTipView) container.getTag()).remove();
            container.setTag(null);
            return true;
        }

        return false;
    }

    public boolean focusInput() {
        // Returns whatever requestFocus reports, so false means the EditText did not take focus.
        return editText.requestFocus();
    }

    public String getHintText() {
        return hintText;
    }

    public int getInputType() {
        return inputType;
    }

    public Editable getText() {
        return editText.getText();
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Stores the value and shows it in the hint view.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
        ((TextView) findViewById(R.id.register_edit_hint_text_view)).setText(hintText);

        invalidate();
        requestLayout();
    }

    /**
     * Stores the value and applies it to the EditText.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
        editText.setInputType(inputType);

        invalidate();
        requestLayout();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public void setRegisterEditTextEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;

        // This can only hide the icons. Setting a non-null text after they were hidden leaves them
        // gone until refreshState runs, and no click listener is added unless setupToolTip is
        // called afterwards.
        hideToolTipIfUnset();

        invalidate();
        requestLayout();
    }

    public void setupToolTip(final FrameLayout rootLayout) {
        // The null check happens once, here; if there is no tool tip text at this point, the hint
        // layout gets no listener at all. The text itself is read again on each click, so later
        // setToolTipText values are the ones shown.
        if (toolTipText != null) {
            final View container = findViewById(R.id.register_edit_hint_layout);
            container.setOnClickListener(new OnClickListener() {
            /**
             * On tool tip button click, show tool tip popup.
             *
             * @param v View representing tool tip button.
             */
            @Override
            public void onClick(View v) {
                // If any tool tip is visible, dismiss it first.
                if (hideToolTip()) {
                    return;
                }

                // Otherwise show tool tip for this button.
                String toolTipText = RegisterEdit.this.toolTipText;
                // Colours and sizes are read from resources on every click rather than cached.
                int toolTipColor = getResources().getColor(R.color.tool_tip_color);
                int toolTipDescriptionTextPadding = getResources().getDimensionPixelSize(
                        R.dimen.tool_tips_padding);
                int toolTipDescriptionTextSize = getResources().getDimensionPixelSize(R.dimen.tool_tips_text_size);
                int toolTipRadius = getResources().getDimensionPixelSize(R.dimen.tool_tips_radius);
                int toolTipTextColor = getResources().getColor(R.color.tool_tip_text_color);

                // The one padding dimension is passed for all four padding arguments.
                ToolTip toolTipData = new ToolTip(0, toolTipText, toolTipTextColor,
                        toolTipDescriptionTextSize, toolTipColor, toolTipDescriptionTextPadding,
                        toolTipDescriptionTextPadding, toolTipDescriptionTextPadding, toolTipDescriptionTextPadding,
                        toolTipRadius, null);

                // The tool tip is anchored to the hint icon text view and placed in rootLayout
                // with Gravity.TOP.
                final ToolTipView toolTip = new ToolTipView(RegisterEdit.this.getContext(), RegisterEdit.this.findViewById(
                        R.id.register_edit_hint_icon_text_view), rootLayout, Gravity.TOP,
                        toolTipData, null);
                toolTip.show();
                // The tag records the open tool tip so hideToolTip can remove it.
                container.setTag(toolTip);

                toolTip.setOnToolTipClickedListener(new ToolTipView.OnToolTipClickedListener() {
                    /**
                     * @see ToolTipView.OnToolTipClickedListener#onToolTipClicked(ToolTipView)
                     */
                    @Override
                    public void onToolTipClicked(ToolTipView view) {
                        // Clearing the tag here means the next tap on the hint area opens a fresh
                        // tool tip, because hideToolTip then finds nothing to remove.
                        container.setTag(null);
                    }
                });
                            }
                        }
                );
        }
    }

    /**
     * Shows the stored hint again and the tool tip icons exactly when a tool tip text is set.
     */
    public void refreshState() {
        ((TextView) findViewById(R.id.register_edit_hint_text_view)).setText(hintText);
        // Unlike hideToolTipIfUnset, this also makes the icons visible again, for example after
        // setToolTipText changes a null text to a real one.
        int iconVisibility = toolTipText != null ? View.VISIBLE : View.GONE;
        findViewById(R.id.register_edit_hint_icon_text_view).setVisibility(iconVisibility);
        findViewById(R.id.register_edit_hint_icon_image_view).setVisibility(iconVisibility);
    }

    public final void hideToolTipIfUnset() {
        if (toolTipText == null) {
            findViewById(R.id.register_edit_hint_icon_text_view).setVisibility(View.GONE);
            findViewById(R.id.register_edit_hint_icon_image_view).setVisibility(View.GONE);
        }
    }

    public void setupView(Context context) {
        // The layout is inflated with this view as parent and attached to it, so the child views
        // are found through this layout's own findViewById.
        View viewContainer = LayoutInflater.from(context).inflate(R.layout.register_edit, this, true);
        editText = findViewById(R.id.register_edit_text);
        editText.setInputType(inputType);

        TextView hintTextView = findViewById(R.id.register_edit_hint_text_view);
        hintTextView.setText(hintText);

        FontUtil.applyTextFont(context, viewContainer.findViewById(R.id.register_edit_hint_text_view));
        FontUtil.applyIconStyle(context, viewContainer.findViewById(R.id.register_edit_hint_icon_text_view));
        FontUtil.applyEditStyle(context, editText);

        hideToolTipIfUnset();
    }
}
