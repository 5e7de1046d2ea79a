/*
 * Returns a new StatusFragment on each call, with no arguments set.
 */
package status;

import androidx.fragment.app.Fragment;

/**
 * Makes the status screen.
 */
public final class StatusFragmentFactory {

    private StatusFragmentFactory() {
    }

    public static Fragment create() {
        return new StatusFragment();
    }
}
