package hybrid.home;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jalmelor.services.utilities.VPNServersStorageHelper;

import hybrid.VpnHelper;

import vpn.VpnConnector;

/**
 * The home screen's encryption button: activate starts the VPN the way HomeActivity does (the
 * consent comes back to the activity as request code 0), deactivate stops it.
 */
public class EncryptionButtonActions {
    private final FragmentActivity activity;

    public EncryptionButtonActions(FragmentActivity activity) {
        this.activity = activity;
    }

    public View.OnClickListener activateListener() {
        return view -> {
            VPNServersStorageHelper.setIsReallyConnected(activity.getApplicationContext(), true);
            VpnConnector.getInstance().prepare(activity, 0);
        };
    }

    public View.OnClickListener deactivateListener() {
        return view -> new VpnHelper(activity).stop();
    }
}
