package status;

import androidx.fragment.app.Fragment;

/**
 * Makes the status screen (a placeholder until the status screen is delivered).
 */
public final class StatusFragmentFactory {

    private StatusFragmentFactory() {
    }

    public static Fragment create() {
        return new Fragment();
    }
}
