/*
 * Keeps a home-screen status panel (icon, header, description) in step with the connection state
 * and the current network's security type. While started, changes arrive two ways: as a
 * ConnectionStateManager listener callback and as a local ACTION_STATE_CHANGED broadcast. Both
 * lead to onVpnStateChanged, which rebuilds the panel from current state through updateStatus.
 * updateStatus picks one show* method, and each show* method writes the three views through
 * setStatus and hides the action button. start() and stop() bracket the registrations, and nothing
 * is drawn while the fragment has no view.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.UpdateRequest;
import com.jalmelor.services.utilities.NetworkUtilities;
import com.jalmelor.services.utilities.NetworkUtilities.NetworkSecurityDescription;
import com.jalmelor.services.utilities.NetworkUtilities.SecurityType;

import f6.AutoConnectOptions;
import k5.ConnectionStateManager;
import v5.ConnectionPolicy;

public class HomeStatusController implements ConnectionStateManager.ConnectionStateListener {

    /**
     * The host fragment; its activity, resources and view are looked up on each call, so they
     * follow its current lifecycle, and getView() is null before its view exists or after it is
     * destroyed.
     */
    private Fragment fragment;

    private Activity getActivity() {
        return fragment.getActivity();
    }

    private Resources getResources() {
        return fragment.getResources();
    }

    private View getView() {
        return fragment.getView();
    }

    /**
     * Ignores the intent contents and just recomputes, since the panel is rebuilt from current
     * state on every event anyway.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onVpnStateChanged();
        }

    };

    public HomeStatusController(Fragment fragment) {
        this.fragment = fragment;
    }

    private void hideActionButton(View v) {
        v.findViewById(R.id.service_settings_status_action_button).setVisibility(View.GONE);
    }

    /**
     * A device-limit overrun takes priority over every connection state. For active states, the
     * choice depends on compression mode and, with compression off, on whether the policy enables
     * the current network type. For DISCONNECTING and DISABLED, it reflects the bare network
     * security. Example: CONNECTED on secured Wi-Fi, compression off, secured Wi-Fi enabled → wifi
     * encryption panel; the same with that setting disabled → no show* call, so the panel keeps
     * its previous content.
     */
    @SuppressLint("MissingPermission")
    private void updateStatus(View view) {
        if (ProfileRequestHelper.isDeviceLimitExceeded(true)) {
            showExceededStatus(view);
            return;
        }

        NetworkSecurityDescription desc = NetworkUtilities.getNetworkSecurityType(JalmeLorApplication.getAppContext());
        ConnectionStateManager.State state = ConnectionStateManager.getState();
        switch (state) {
            case CONNECTING:
            case REQUEST_CONFIG:
            case RESTARTING:
            case CONNECTED:
                // While connected, the status depends on compression mode and the policy for the network type
                ConnectionPolicy connectionPolicy = AutoConnectOptions.getConnectionPolicy();
                boolean paygoMode = AutoConnectOptions.isCompressionEnabled();
                // Mobile with compression on gets the generic data-compression text, Wi-Fi types
                // get the Wi-Fi compression text, and other security types such as
                // IS_OTHER_CONNECTION or LOCATION_SERVICE_UNAVAILABLE get no update while in these
                // states.
                if (desc.securityType == SecurityType.IS_MOBILE_CONNECTION) {
                    if (paygoMode) {
                        showDataCompressionStatus(view);
                    } else {
                        if (connectionPolicy.getNetworkSettings().isMobileEnabled()) {
                            showCellularCompressionStatus(view);
                        }
                    }
                } else if (desc.securityType == SecurityType.IS_SECURED_WIFI) {
                    if (paygoMode) {
                        showWifiCompressionStatus(view);
                    } else {
                        if (connectionPolicy.getNetworkSettings().isSecuredWifiEnabled()) {
                            showWifiEncryptionStatus(view);
                        }
                    }
                } else if (desc.securityType == SecurityType.IS_UNSECURED_WIFI) {
                    if (paygoMode) {
                        showWifiCompressionStatus(view);
                    } else {
                        if (connectionPolicy.getNetworkSettings().isUnsecuredWifiEnabled()) {
                            showWifiEncryptionStatus(view);
                        }
                    }
                }
                break;
            case DISCONNECTING:
            case DISABLED:
                // Unsecured Wi-Fi and other connections share the at-risk panel;
                // LOCATION_SERVICE_UNAVAILABLE shows the same icon and texts through
                // showUnknownRiskStatus.
                if (desc.securityType == SecurityType.IS_NOT_CONNECTED) {
                    showNoConnectionStatus(view);
                } else if (desc.securityType == SecurityType.IS_UNSECURED_WIFI
                        || desc.securityType == SecurityType.IS_OTHER_CONNECTION) {
                    showAtRiskStatus(view);
                } else if (desc.securityType == SecurityType.IS_SECURED_WIFI) {
                    showSecureWifiStatus(view);
                } else if (desc.securityType == SecurityType.IS_MOBILE_CONNECTION) {
                    showCellularStatus(view);
                } else if (desc.securityType == SecurityType.LOCATION_SERVICE_UNAVAILABLE) {
                    showUnknownRiskStatus(view);
                }

                break;
        }

    }

    /**
     * Entry point for both change sources and for refresh(). Events that arrive while the fragment
     * has no view are dropped instead of reaching findViewById on null.
     */
    @Override
    public void onVpnStateChanged() {
        View view = getView();
        if (view == null) {
            return;
        }
        updateStatus(view);
    }

    public void refresh() {
        onVpnStateChanged();
    }

    /**
     * Precondition: the activity is an ISpiceManagerProvider. The panel is refreshed once right away, so it
     * is correct before any change event arrives. Pair each call with stop().
     */
    public void start() {
        // Runs a version-update check on every start(), separate from the status logic.
        UpdateRequest.checkForVersionUpdate(((ISpiceManagerProvider) getActivity()).getSpiceManager());

        // The listener is added before the immediate refresh, so a change just after the refresh
        // is still delivered.
        ConnectionStateManager.addListener(this);
        onVpnStateChanged();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                statusReceiver,
                new IntentFilter(ConnectionStateManager.ACTION_STATE_CHANGED));
    }

    public void stop() {
        // Removes both change sources registered in start(), so no later event reaches this
        // controller.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        ConnectionStateManager.removeListener(this);
    }

    public void showAtRiskStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_atrisk,
                R.string.home_status_at_risk,
                R.string.home_status_description_at_risk);
        hideActionButton(view);
    }

    public void showCellularStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_cellularconnection,
                R.string.home_status_cellular_connection,
                R.string.home_status_description_cellular_connection);
        hideActionButton(view);
    }

    public void showCellularCompressionStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_datacompression,
                R.string.home_status_data_compression,
                R.string.home_status_description_cellular);
        hideActionButton(view);
    }

    public void showDataCompressionStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_datacompression,
                R.string.home_status_data_compression,
                R.string.home_status_description_data_compression);
        hideActionButton(view);
    }

    public void showExceededStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_atrisk,
                R.string.home_status_exceeded_subscription,
                R.string.home_status_description_exceeded_subscription);
        hideActionButton(view);
    }

    /**
     * Shows the same icon and strings as showAtRiskStatus; updateStatus calls it for
     * LOCATION_SERVICE_UNAVAILABLE.
     */
    public void showUnknownRiskStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_atrisk,
                R.string.home_status_at_risk,
                R.string.home_status_description_at_risk);
        hideActionButton(view);
    }

    public void showNoConnectionStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_noconnection,
                R.string.home_status_no_connection,
                R.string.home_status_description_no_connection);
        hideActionButton(view);
    }

    public void showSecureWifiStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_securewifi,
                R.string.home_status_secure_wifi,
                R.string.home_status_description_secure_wifi);
        hideActionButton(view);
    }

    public void showWifiCompressionStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_datacompression,
                R.string.home_status_wifi_compression,
                R.string.home_status_description_wifi_compression);
        hideActionButton(view);
    }

    public void showWifiEncryptionStatus(View view) {
        setStatus(view,
                R.drawable.ic_home_status_wifiencryption,
                R.string.home_status_wifi,
                R.string.home_status_description_wifi);
        hideActionButton(view);
    }

    /**
     * Same as onVpnStateChanged but for a caller-supplied view with no null check, so v must be
     * non-null and hold the status views.
     */
    public void updateView(View v) {
        updateStatus(v);
    }

    /**
     * The view must contain the icon, header and description IDs, or findViewById returns null and
     * the setter throws. The action button is not touched here; each show* method hides it
     * afterwards.
     */
    public void setStatus(View v, int imageResId, int headerResId, int descriptionResId) {
        ImageView iconImageView = v.findViewById(R.id.service_settings_status_icon);
        iconImageView.setImageDrawable(getResources().getDrawable(imageResId));

        TextView headerTextView = v.findViewById(R.id.service_settings_status_header);
        headerTextView.setText(headerResId);

        TextView descriptionTextView = v.findViewById(R.id.service_settings_status_description_header);
        descriptionTextView.setText(descriptionResId);
    }
}
