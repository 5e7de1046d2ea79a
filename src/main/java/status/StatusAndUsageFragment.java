package status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalmelor.pwf.hybrid.R;

/**
 * The tablet screen: the status screen and the usage screen side by side.
 */
public class StatusAndUsageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status_and_usage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.status_and_usage_status, new StatusFragment())
                    .add(R.id.status_and_usage_usage, new UsageFragment())
                    .commit();
        }
    }

    /**
     * The two screens are told when this one is shown or hidden, as they would be on their own.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (Fragment child : getChildFragmentManager().getFragments()) {
            child.onHiddenChanged(hidden);
        }
    }
}
