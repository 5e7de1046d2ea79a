package fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's type: every text in the app goes through one of these, which set the font family and
 * weight of a text view. A view that shows no text is left as it is.
 */
public final class FontUtil {

    private static final Typeface REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    private static final Typeface BOLD = Typeface.create("sans-serif", Typeface.BOLD);

    private FontUtil() {
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public static void applyFont(Context context, View view) {
        apply(view, REGULAR);
    }

    /**
     * The regular font on every text inside the view.
     */
    public static void applyFonts(Context context, View view) {
        apply(view, REGULAR);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFonts(context, group.getChildAt(i));
            }
        }
    }

    public static void applyTextFont(Context context, View view) {
        apply(view, REGULAR);
    }

    public static void applyTitleFont(Context context, View view) {
        apply(view, MEDIUM);
    }

    public static void applySubtitleStyle(Context context, View view) {
        apply(view, LIGHT);
    }

    public static void applyMessageFont(Context context, View view) {
        apply(view, LIGHT);
    }

    /**
     * Underlined, as a link.
     */
    public static void applyLinkFont(Context context, View view) {
        apply(view, REGULAR);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public static void applyIconStyle(Context context, View view) {
        apply(view, BOLD);
    }

    public static void applyEditStyle(Context context, View view) {
        apply(view, REGULAR);
    }
}
