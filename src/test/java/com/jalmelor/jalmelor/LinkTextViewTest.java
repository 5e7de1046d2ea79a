/*
 * Checks that setClickableText turns the whole string into exactly one ClickableSpan and installs
 * LinkMovementMethod, so taps reach the span. It also checks that clicking the span passes the
 * view itself to the listener.
 */
package com.jalmelor.jalmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkTextViewTest {

    @Test
    public void wholeTextBecomesOneLinkThatCallsTheListener() {
        LinkTextView view = new LinkTextView(RuntimeEnvironment.getApplication(), null);
        // A one-element array lets the lambda record the clicked view, because a captured local
        // must be effectively final.
        final View[] clicked = new View[1];
        view.setClickableText("Forgot password?", v -> clicked[0] = v);

        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        spans[0].onClick(view);
        assertEquals(view, clicked[0]);
    }
}
