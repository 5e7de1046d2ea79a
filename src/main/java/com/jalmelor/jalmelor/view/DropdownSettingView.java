/*
 * Shows a labelled setting row inflated from dropdown_setting, with the label and initial value
 * taken from XML attributes. It exposes a clickable area through HintLayoutProvider so hint
 * handling can attach to it, and it lets callers replace the value text.
 */
package com.jalmelor.jalmelor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmelor.pwf.hybrid.R;

import fonts.FontUtil;

import common.core.widget.hint.HintLayoutProvider;

import app.theme.ThemeAttrs;

public class DropdownSettingView extends FrameLayout implements HintLayoutProvider{

	private TextView valueText;
	private View hintArea;

	public DropdownSettingView(Context context, AttributeSet attr) {
		super(context, attr);
		init(attr, 0);
	}
	

	private void init(AttributeSet attrs, int defStyle) {
		// Forces full width and content height whatever the parent's XML says, before the layout
		// is inflated into this view.
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater.from(getContext()).inflate(R.layout.dropdown_setting, this);

		TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttrs.DropdownSettingView,
				defStyle, 0);

		TextView name = findViewById(R.id.name_text);
        // Index 0 of ThemeAttrs.DropdownSettingView is the label and index 1 is the initial value.
        name.setText(a.getString(0));
        FontUtil.applyFont(getContext(), name);
        
		valueText = findViewById(R.id.tvValue);
		valueText.setText(a.getString(1));

		// The array is recycled only after both strings have been read.
		a.recycle();
		
		hintArea = findViewById(R.id.hintClickableArea);
	}

	@Override
	public View getHintLayout() {
		return hintArea;
	}

	public View getValueText() {
		return valueText;
	}

	/**
	 * The argument is a string resource id: TextView.setText(int) looks the string up, and an id
	 * with no matching resource makes Android throw Resources.NotFoundException.
	 */
	public void setValue(int id) {
		valueText.setText(id);
	}
}
