package logging;

import timber.log.Timber;

/**
 * The app's log, written through Timber: a message goes to every planted tree, and to none when
 * no tree is planted.
 */
public final class DebugLog {

    private DebugLog() {
    }

    /**
     * Sets the tag of the next message only.
     */
    public static void tag(String tag) {
        Timber.tag(tag);
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void logEvent(String event) {
        Timber.i(event);
    }

    public static void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void warn(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logError(String message, Throwable t) {
        Timber.e(t, message);
    }

    public static void logException(Exception e) {
        Timber.e(e);
    }
}
