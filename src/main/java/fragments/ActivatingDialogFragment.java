package fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalmelor.pwf.hybrid.R;

import k5.ConnectionStateManager;

/**
 * Says that encryption is being activated while the VPN asks for its configuration and connects;
 * it closes itself once the state has moved on.
 */
public class ActivatingDialogFragment extends DialogFragment implements ConnectionStateManager.ConnectionStateListener {

    /**
     * Shows the dialog under tag unless one is already there or the state is saved.
     */
    public static void showDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager.findFragmentByTag(tag) != null || fragmentManager.isStateSaved()) {
            return;
        }
        new ActivatingDialogFragment().show(fragmentManager, tag);
    }

    private static boolean isActivating() {
        ConnectionStateManager.State state = ConnectionStateManager.getState();
        return state == ConnectionStateManager.State.REQUEST_CONFIG || state == ConnectionStateManager.State.CONNECTING;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setView(R.layout.dialog_activating)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectionStateManager.addListener(this);
        onVpnStateChanged();
    }

    @Override
    public void onPause() {
        ConnectionStateManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onVpnStateChanged() {
        if (!isActivating() && isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
