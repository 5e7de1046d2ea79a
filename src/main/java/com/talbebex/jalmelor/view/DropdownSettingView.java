/*
 * A settings row showing a label and a current value, inflated from the dropdown_setting layout.
 * init fills both texts from XML attributes. It also keeps the value text and the clickable hint
 * area for later use through setValue, getValueText and getHintLayout.
 */
package com.talbebex.jalmelor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import fonts.FontUtil;
import app.theme.ThemeAttrs;
import common.core.widget.hint.HintLayoutProvider;

import com.jalmelor.pwf.hybrid.R;

public class DropdownSettingView extends FrameLayout implements HintLayoutProvider  {

    public TextView valueText;
    public View hintArea;

    public DropdownSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DropdownSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public final void init(AttributeSet attrs, int defStyleAttr) {
        // Sets the row to the full width of the parent and as tall as its content.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        // With a root given and no attach flag, the layout is attached to this view, so the
        // lookups below find its views.
        LayoutInflater.from(getContext()).inflate(R.layout.dropdown_setting, this);
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, ThemeAttrs.DropdownSettingView, defStyleAttr, 0
        );

        TextView nameText = findViewById(R.id.name_text);
        // Attribute 0 is the label and attribute 1 the initial value.
        nameText.setText(a.getString(0));
        FontUtil.applyTextFont(getContext(), nameText);

        valueText = findViewById(R.id.tvValue);
        valueText.setText(a.getString(1));

        a.recycle();
        hintArea = findViewById(R.id.hintClickableArea);
    }

    @Override
    public View getHintLayout() {
        return hintArea;
    }

    public View getValueText(){
        return valueText;
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setValue(@StringRes int id){
        valueText.setText(id);
    }


}
