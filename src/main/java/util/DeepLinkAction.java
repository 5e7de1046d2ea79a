package util;

/**
 * What a link into the app asks for, named by the link's host or a path segment.
 */
public enum DeepLinkAction {
    /** Back from the account pages in the browser: the account screen. */
    BACK_TO_APP("back_to_app");

    private final String linkName;

    DeepLinkAction(String linkName) {
        this.linkName = linkName;
    }

    /**
     * Matches regardless of case, "-" or "_" ("backToApp", "back-to-app"); null for no action.
     */
    public static DeepLinkAction fromName(String name) {
        if (name == null) {
            return null;
        }
        String plain = name.replace("-", "").replace("_", "");
        for (DeepLinkAction action : values()) {
            if (action.linkName.replace("_", "").equalsIgnoreCase(plain)) {
                return action;
            }
        }
        return null;
    }
}
