package status;

import androidx.fragment.app.Fragment;

/**
 * Makes the tablet screen of status and usage together.
 */
public final class StatusAndUsageFragmentFactory {

    private StatusAndUsageFragmentFactory() {
    }

    public static Fragment create() {
        return new StatusAndUsageFragment();
    }
}
