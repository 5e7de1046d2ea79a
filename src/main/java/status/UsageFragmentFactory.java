/*
 * Returns a new UsageFragment on each call, with no arguments set.
 */
package status;

import androidx.fragment.app.Fragment;

/**
 * Makes the usage screen.
 */
public final class UsageFragmentFactory {

    private UsageFragmentFactory() {
    }

    public static Fragment create() {
        return new UsageFragment();
    }
}
