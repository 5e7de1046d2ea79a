/*
 * A button that swaps between an up and a pressed background on touch. The shape and two drawables
 * are read from the styled attributes. Shapes 0, 1 and 3 use built-in blue, rounded-blue and grey
 * drawables, and shape 2 uses the attribute drawables; any other value leaves the background
 * unchanged.
 */
package com.jalmelor.jalmelor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.theme.ThemeAttrs;

import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.utilities.ScreenUtils;

import fonts.FontUtil;

/**
 * Style and color of buttons are changing according to this class. Types can be selected via setShape method. 
 * Button text is passed to FontUtil in order to bring same font style in the application.
 */
public class PressableButton extends AppCompatButton { 

	private Drawable upDrawable;
	private Drawable tapDrawable;
	private int shape;
	private PressTouchListener touchListener;
	
	public PressableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		/*
		 * Shape and the custom up/tap drawables are read from the styled attributes.
		 */
		Resources.Theme theme = context.getTheme();
		TypedArray a = theme.obtainStyledAttributes(attrs, ThemeAttrs.PressableButton, 0, 0);
		try {
			// Attribute indexes follow the ThemeAttrs.PressableButton array: 0 is the shape
			// (default 0), 2 the up drawable and 1 the tap drawable. The array is recycled in
			// finally even if reading fails.
			shape = a.getInt(0, 0);
			upDrawable = a.getDrawable(2);
	        tapDrawable = a.getDrawable(1);

		} finally {
			a.recycle();			
		}	

		/*
		 * Touch listener switches between the up and tap backgrounds.
		 */
        touchListener = new PressTouchListener(context);       
        setOnTouchListener(touchListener);
        
        // The up background is applied once here, so the button looks unpressed before any touch
        // arrives.
        applyUpBackground();
        
        FontUtil.applyFont(context, this); 
        
	}
	
	/**
	 * Applies the pressed background of the current shape and moves the content down a little.
	 */
	private void applyTapBackground() {		
		
		if (shape == 1) {			
			setBackgroundDrawable(R.drawable.button_rounded_blue_tap);
		} else if (shape == 0){
			
			setBackgroundDrawable(R.drawable.button_blue_tap);
			
		} else if (shape == 3){
			
			setBackgroundDrawable(R.drawable.button_grey_tap);
		
		} else if (shape == 2){
			
			setBackground(tapDrawable);
		}
		
		// The pressed state keeps the left and right padding, sets the top padding to 4 dp
		// converted to pixels and the bottom to 0, which shifts the content down.
		// applyUpBackground sets the top back to 0.
		int left = this.getPaddingLeft();
		int right = this.getPaddingRight();
		
		setPadding(left, (int)ScreenUtils.convertDpToPixel(4, getContext()), right, 0);
	}
	
	private void applyUpBackground() {
		if (shape == 1) {
			setBackgroundDrawable(R.drawable.button_rounded_blue_up);
		} else if (shape == 0){
			setBackgroundDrawable(R.drawable.button_blue_up);
		} else if (shape == 3){
			setBackgroundDrawable(R.drawable.button_grey_up);
		} else if (shape == 2){
			setBackground(upDrawable);
		}
		
		// Resets the top and bottom padding to 0, which also discards any vertical padding set in
		// the layout.
		setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
	}
	
	public int getShape() {
		return shape;
	}
	
	/**
	 * Takes a resource id, unlike the framework's Drawable overload of the same name, and resolves
	 * it through getResources before setting the background.
	 */
	public void setBackgroundDrawable(int id){
		setBackground(getResources().getDrawable(id));
	}
	
	/**
	 * Changing the shape re-applies the up background at once, so the new shape shows even while
	 * the button is not touched.
	 */
	public void setShape(int shape) {
		this.shape = shape;
		applyUpBackground();
		invalidate();
	}
	
	private class PressTouchListener implements android.view.View.OnTouchListener {
		
		private Context context;
		
		public PressTouchListener(Context context) {
			this.context = context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction())
	        {
	        case MotionEvent.ACTION_DOWN:	        	
	        	applyTapBackground();
	            break;
	            
	        case MotionEvent.ACTION_MOVE:
	        {
	        	Rect rect = new Rect();
	            v.getLocalVisibleRect(rect);
	            if (!rect.contains((int) event.getX(), (int) event.getY()))
	            {
	            	if(!rect.contains((int) event.getX(), (int) event.getY())) {
	                  applyUpBackground();
	            	}
	            }
	            
	            return false;
	        }
	            
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	        	applyUpBackground();
	            break;
	        
	        }			
			
			return false;
		}		
		
	}

}
