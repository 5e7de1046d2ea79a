package buildinfo;

import lib.bridge.core.state.Bridge;

/**
 * Facts about the build.
 */
public final class BuildUtils {

    private BuildUtils() {
    }

    /**
     * A debug build logs more, HTTP bodies included.
     */
    public static boolean isDebug() {
        return Bridge.debug;
    }
}
