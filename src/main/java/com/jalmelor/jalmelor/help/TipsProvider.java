/*
 * Builds one Tip per home_tips entry, in array order, once in the constructor; getTips only reads
 * that list.
 */
package com.jalmelor.jalmelor.help;

import android.content.Context;

import com.jalmelor.pwf.hybrid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tips the home screen shows, from the string array home_tips.
 */
public class TipsProvider {

    /**
     * One tip.
     */
    public static final class Tip {
        private final String text;

        Tip(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final List<Tip> tips = new ArrayList<>();

    public TipsProvider(Context context) {
        for (String text : context.getResources().getStringArray(R.array.home_tips)) {
            tips.add(new Tip(text));
        }
    }

    public List<Tip> getTips() {
        // A read-only view of the same list, so callers can't add or remove tips; an empty array
        // gives an empty list.
        return Collections.unmodifiableList(tips);
    }
}
