package com.jalmelor.jalmelor.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeAttrs;
import fonts.FontUtil;

import com.jalmelor.pwf.hybrid.R;

public class AccountCellView extends RelativeLayout {

	public String name;
	public String value;
	public boolean hasArrow;
	
	public OnClickListener clickListener; 
	
	public TextView nameView;
	public TextView valueView;

	public AccountCellView(Context c, AttributeSet attrs) {
		super(c, attrs);
		loadAttributes(attrs, 0);
	}

	public AccountCellView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		loadAttributes(attrs, defStyle);
	}

	/**
	 * Load all attributes from xml, associate them with internal properties
	 * and setup the view.
	 */
	public final void loadAttributes(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttrs.AccountCellView, defStyle, 0);

		try {
			name = a.getString(0);
			value = a.getString(2);
			hasArrow = a.getBoolean(1, false);
		} finally {
			//Dispose attributes array, returning to available objects pool
			a.recycle();
		}
		setupView(getContext());
	}

	/**
	 * Get name.
	 * 
	 * @return  the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get clickListener.
	 * 
	 * @return  the clickListener
	 */
	public OnClickListener getOnClickListener() {
		return clickListener;
	}

	/**
	 * Get value.
	 * 
	 * @return  the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set name.
	 */
	public void setName(String name) {
		this.name = name;
		nameView.setText(name);
		invalidate();
	}

	/**
	 * Sets a listener for clicks on the cell
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
	
	/**
	 * Set value.
	 */
	public void setValue(String value) {
		this.value = value;
		valueView.setText(value);
		invalidate();
	}

	/**
	 * Setup the view once an instance is created.
	 */
	public void setupView(Context context) {
		
		LayoutInflater.from(context).inflate(R.layout.cell_account, this, true);
		nameView = findViewById(R.id.name_text);
		valueView = findViewById(R.id.value_text);
		
		FontUtil.applyFont(context, nameView);
		FontUtil.applyFont(context, valueView);
		nameView.setText(name);
		valueView.setText(value);
		if(hasArrow) {
			findViewById(R.id.arrow_image).setVisibility(View.VISIBLE);
			findViewById(R.id.value_text).setVisibility(View.GONE);
			findViewById(R.id.cell_account_layout).setClickable(true);
			findViewById(R.id.cell_account_layout).setFocusable(true);
			//forward all click evens to the parent's onClickListener
			findViewById(R.id.cell_account_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		} else {
			findViewById(R.id.arrow_image).setVisibility(View.GONE);
			findViewById(R.id.value_text).setVisibility(View.VISIBLE);
		}
		
	}

}
