/*
 * Makes the whole text of a TextView one clickable span that forwards taps to a given listener.
 * setClickableText installs LinkMovementMethod when it is missing, because without it the span
 * receives no clicks.
 */
package com.jalmelor.jalmelor;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LinkTextView extends TextView {

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the whole text as one link that calls the given listener.
	 */
	public void setClickableText(String txt, OnClickListener listener) {
		MovementMethod m = getMovementMethod();
		// The movement method is replaced only when links are clickable and no LinkMovementMethod
		// is set yet; with linksClickable false, taps never reach the span.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			if (getLinksClickable()) {
				setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		SpannableString spannableString = new SpannableString(txt);
		ListenerSpan clickableSpan = new ListenerSpan(listener);
		// The span covers the full range 0 to length, so an empty string gives a zero-length span
		// with nothing to tap.
		spannableString.setSpan(clickableSpan, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannableString);
	}

	private static class ListenerSpan extends ClickableSpan {

		OnClickListener listener;
		public ListenerSpan(OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
		
	}
}
