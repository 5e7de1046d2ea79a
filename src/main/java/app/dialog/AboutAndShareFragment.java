package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.pwf.hybrid.R;

/**
 * About and share in one screen, for tablets: the about screen with a share button.
 */
public class AboutAndShareFragment extends AboutFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_and_share, container, false);
        bindAbout(v);
        v.findViewById(R.id.about_share_button).setOnClickListener(view -> RateAndShareFragment.share(requireActivity()));
        return v;
    }
}
