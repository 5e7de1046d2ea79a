package location;

import androidx.fragment.app.Fragment;

/**
 * The server location screen (a placeholder until that screen is delivered).
 */
public class ServerLocationFragment extends Fragment {
}
