package util;

import android.net.Uri;

import java.util.function.Consumer;

/**
 * Reads links into the app, such as jalmelor://back_to_app, and passes their action on.
 */
public class DeepLinkHandler {

    /**
     * Calls the consumer with the link's action; a link naming none is ignored.
     */
    public void handle(String link, Consumer<DeepLinkAction> consumer) {
        Uri uri = Uri.parse(link);
        DeepLinkAction action = DeepLinkAction.fromName(uri.getHost());
        for (String segment : uri.getPathSegments()) {
            if (action == null) {
                action = DeepLinkAction.fromName(segment);
            }
        }
        if (action != null) {
            consumer.accept(action);
        }
    }
}
