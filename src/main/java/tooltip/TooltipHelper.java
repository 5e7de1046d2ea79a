/*
 * Builds a rounded, padded TextView bubble, adds it to a parent view and, once laid out, moves it
 * above or below an anchor inside that parent; tapping the bubble removes it. show() first removes
 * any view in the parent that carries the shared tooltip_bubble id, so a newer Tooltip replaces an
 * older one. It then posts place(), because the bubble's size is only known after layout.
 */
package tooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalmelor.pwf.hybrid.R;

/**
 * Makes hint bubbles: a text shown in a parent view, above or below an anchor inside it, that
 * goes away when tapped.
 */
public class TooltipHelper {
    private final Context context;

    public TooltipHelper(Context context) {
        this.context = context;
    }

    /**
     * gravity Gravity.TOP puts the bubble above the anchor, anything else below it.
     */
    public Tooltip create(String text, ViewGroup parent, View anchor, int gravity) {
        return new Tooltip(text, parent, anchor, gravity);
    }

    /**
     * One bubble; a parent shows one at a time.
     */
    public final class Tooltip {
        private final String text;
        private final ViewGroup parent;
        private final View anchor;
        private final int gravity;
        private TextView bubble;

        private Tooltip(String text, ViewGroup parent, View anchor, int gravity) {
            this.text = text;
            this.parent = parent;
            this.anchor = anchor;
            this.gravity = gravity;
        }

        public void show() {
            // Every Tooltip sets the same id below, so this finds a bubble left by any earlier
            // show() on this parent.
            View old = parent.findViewById(R.id.tooltip_bubble);
            if (old != null) {
                parent.removeView(old);
            }
            int padding = context.getResources().getDimensionPixelSize(R.dimen.home_tooltip_padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.home_tooltip_color));
            // The corner radius reuses the padding's pixel size, so corners and padding scale
            // together.
            background.setCornerRadius(padding);
            bubble = new TextView(context);
            bubble.setId(R.id.tooltip_bubble);
            bubble.setText(text);
            bubble.setTextColor(ContextCompat.getColor(context, R.color.home_tooltip_text_color));
            bubble.setBackground(background);
            bubble.setPadding(padding, padding, padding, padding);
            bubble.setOnClickListener(v -> dismiss());
            parent.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Deferred until after layout. The getWidth() and getHeight() of a bubble just added
            // are still 0, which would leave it uncentred and, for TOP, overlapping the anchor.
            bubble.post(this::place);
        }

        public void dismiss() {
            parent.removeView(bubble);
        }

        /**
         * Centres the bubble on the anchor, kept inside the parent.
         */
        private void place() {
            int[] parentAt = new int[2];
            int[] anchorAt = new int[2];
            parent.getLocationInWindow(parentAt);
            anchor.getLocationInWindow(anchorAt);
            // Example: an anchor at window x 300, a parent at 100, an anchor 80 wide and a bubble
            // 120 wide give 200 + (80 - 120) / 2 = 180.
            int x = anchorAt[0] - parentAt[0] + (anchor.getWidth() - bubble.getWidth()) / 2;
            int y = anchorAt[1] - parentAt[1];
            // Only the vertical bits of gravity are compared, so TOP combined with a horizontal
            // gravity still places the bubble above.
            y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? y - bubble.getHeight() : y + anchor.getHeight();
            // Clamped into [0, parent width - bubble width]; a bubble wider than the parent gets
            // 0. Vertically, only the top edge is clamped.
            bubble.setX(Math.max(0, Math.min(x, parent.getWidth() - bubble.getWidth())));
            bubble.setY(Math.max(0, y));
        }
    }
}
