package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalmelor.pwf.hybrid.R;

import fonts.FontUtil;

/**
 * Rate the app on its store page, or share it: both go to other apps with an intent.
 */
public class RateAndShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_and_share, container, false);
        FontUtil.applyFonts(getActivity(), v);
        v.findViewById(R.id.rate_button).setOnClickListener(view -> rate());
        v.findViewById(R.id.share_button).setOnClickListener(view -> share(requireActivity()));
        return v;
    }

    /**
     * Opens this app's page in the store app.
     */
    private void rate() {
        Uri page = Uri.parse("market://details?id=" + requireContext().getPackageName());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, page));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.rate_no_store, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the share text to the app the user picks.
     */
    public static void share(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)));
    }
}
