/*
 * Connects the home fragment's ad-block controls to the fragment passed to attach, which must
 * happen before onViewCreated. onViewCreated wires the suspend button and the hint area and
 * subscribes to connection state. onDestroyView unsubscribes, and onDestroy drops the fragment. A
 * tap on the button flips the ad-block setting through a spice request run by the fragment's
 * activity, which must implement ISpiceManagerProvider. The reply either stores the new suspended
 * state and redraws, or shows an error dialog.
 */
package hybrid.home;

import android.view.View;

import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import adblock.AdBlockController;
import adblock.AdBlockStatus;

import k5.ConnectionStateManager;

/**
 * The home fragment's ad-block part over its view's life: the suspend/restore button (progress
 * bar while the request runs, error dialog when it fails), the hint behind the hint area, and the
 * status frame while ad blocking is suspended and the VPN connected.
 */
public class HomeLifecycleHelper implements ConnectionStateManager.ConnectionStateListener {
    private HybridHomeFragment fragment;

    public void attach(HybridHomeFragment fragment) {
        this.fragment = fragment;
    }

    public void onViewCreated() {
        // The fragment's view must already exist here, so this runs from the fragment's own
        // onViewCreated or later.
        View view = fragment.getView();
        view.findViewById(R.id.hybrid_home_adb_suspender).setOnClickListener(this::onSwitchClicked);
        view.findViewById(R.id.hintClickableArea).setOnClickListener(v -> fragment.showAdbTooltip());
        ConnectionStateManager.addListener(this);
        // Called once straight away so that a state reached before subscribing still shows the
        // status frame.
        onVpnStateChanged();
    }

    public void onDestroyView() {
        ConnectionStateManager.removeListener(this);
    }

    public void onDestroy() {
        fragment = null;
    }

    /**
     * The frame of a suspended ad blocking keeps its restore button while connected.
     */
    @Override
    public void onVpnStateChanged() {
        if (ConnectionStateManager.isConnected() && AdBlockController.getState().getStatus() == AdBlockStatus.SUSPENDED) {
            fragment.showAdbStatus();
        }
    }

    private void onSwitchClicked(View view) {
        // The target is the opposite of the current setting. With ad blocking on, on is false: the
        // request switches it off, and on success setSuspended(true) is stored.
        boolean on = !AdBlockController.isOn();
        fragment.showProgressBar();
        ((ISpiceManagerProvider) fragment.requireActivity()).getSpiceManager().execute(
                AdBlockController.createSwitchRequest(on), new RequestListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        // onDestroy clears the fragment, so a reply that arrives after the
                        // fragment is gone is dropped here.
                        if (fragment == null) {
                            return;
                        }
                        fragment.hideProgressBar();
                        // Only the status "success", in any letter case, counts; any other status
                        // sends the response to the error dialog.
                        if ("success".equalsIgnoreCase(response.getStatus())) {
                            AdBlockController.setSuspended(!on);
                            fragment.refreshView();
                            fragment.showAdbStatus();
                        } else {
                            fragment.showErrorDialog(response);
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (fragment == null) {
                            return;
                        }
                        fragment.hideProgressBar();
                        // A failed request has no response, so an empty BaseResponse goes to the
                        // dialog.
                        fragment.showErrorDialog(new BaseResponse());
                    }
                });
    }
}
