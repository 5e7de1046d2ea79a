package settings;

import androidx.fragment.app.Fragment;

/**
 * The service settings screen (a placeholder until that screen is delivered).
 */
public class ServiceSettingsFragment extends Fragment {
}
