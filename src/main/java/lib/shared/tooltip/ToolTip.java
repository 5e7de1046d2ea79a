package lib.shared.tooltip;

import android.graphics.Typeface;

/**
 * What a tool tip shows and how: text, colours, text size, padding and corner radius. Sizes are
 * in pixels.
 */
public class ToolTip {

    final int id;
    final String text;
    final int textColor;
    final int textSize;
    final int color;
    final int paddingLeft;
    final int paddingTop;
    final int paddingRight;
    final int paddingBottom;
    final int radius;
    final Typeface typeface;

    /**
     * @param id an id the caller may use to tell tool tips apart, 0 for none
     * @param color the bubble colour
     * @param typeface the text typeface, or null for the default one
     */
    public ToolTip(int id, String text, int textColor, int textSize, int color, int paddingLeft,
            int paddingTop, int paddingRight, int paddingBottom, int radius, Typeface typeface) {
        this.id = id;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.color = color;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.radius = radius;
        this.typeface = typeface;
    }
}
