package status;

import androidx.fragment.app.Fragment;

/**
 * Makes the usage screen (a placeholder until the usage screen is delivered).
 */
public final class UsageFragmentFactory {

    private UsageFragmentFactory() {
    }

    public static Fragment create() {
        return new Fragment();
    }
}
