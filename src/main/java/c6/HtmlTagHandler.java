package c6;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * The list tags for Html.fromHtml where the platform leaves them to a tag handler: every list
 * starts and ends on a line of its own, and an item starts a line with a bullet.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            startLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            startLine(output);
            if (opening) {
                output.append("\u2022 ");
            }
        }
    }

    private static void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
