/*
 * Fills the status rows from ConnectionStateManager, NetworkUtilities, ClientProfile,
 * VPNServersStorageHelper and the default shared preferences. Between onStart and onStop it
 * listens for VPN state changes and connectivity broadcasts. Each of these, and being shown again,
 * reruns refresh, which rereads every row rather than updating one. A null value shows the unknown
 * text. The hosting activity must implement NavigationListener for the server location row to
 * work.
 */
package status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalmelor.core.bean.InitBean;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.app.SPKeys;
import com.jalmelor.services.utilities.NetworkUtilities;
import com.jalmelor.services.utilities.VPNServersStorageHelper;
import com.talbebex.jalmelor.status.StatusCell;

import k5.ConnectionStateManager;

import navigation.NavigationListener;
import navigation.NavigationTarget;

/**
 * The status screen: the state of the encryption, the network and its security, the VPN server
 * and its location, and where this device is and its IP addresses as the init and
 * setup_connection replies stored them. It follows the VPN state and the network while started;
 * the server location row opens the server list.
 */
public class StatusFragment extends Fragment implements ConnectionStateManager.ConnectionStateListener {

    /**
     * Any connectivity broadcast leads to a full refresh; the intent's contents are not read.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        // The click handler casts the activity to NavigationListener, so a host that does not
        // implement it throws ClassCastException on click.
        view.findViewById(R.id.status_cell_server_location).setOnClickListener(this::onServerLocationClick);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ConnectionStateManager.addListener(this);
        // Both listeners are added before the first refresh. A change before this point is covered
        // by that refresh, and any later change by the listeners.
        requireContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        refresh();
    }

    @Override
    public void onStop() {
        // Undone in the reverse order of onStart and before super.onStop. This keeps every
        // registration paired with one removal.
        requireContext().unregisterReceiver(networkReceiver);
        ConnectionStateManager.removeListener(this);
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding does not stop the fragment, but values such as the stored IPs and the chosen
        // location can change without a state or network event, so they are reread on show.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onVpnStateChanged() {
        refresh();
    }

    private void onServerLocationClick(View view) {
        ((NavigationListener) requireActivity()).onNavigate(NavigationTarget.SERVER_LOCATION);
    }

    /**
     * Shows the current values in the rows. The server rows show the stored server only while
     * connected.
     */
    void refresh() {
        // The view is null before onCreateView or after it is destroyed, for example for a late
        // broadcast; nothing is drawn then.
        View view = getView();
        if (view == null) {
            return;
        }
        Context context = requireContext();
        ConnectionStateManager.State state = ConnectionStateManager.getState();
        StatusCell connection = view.findViewById(R.id.status_cell_connection);
        connection.setValue(getString(stateText(state)));
        connection.setStatusDrawable(ContextCompat.getDrawable(context, stateImage(state)));

        NetworkUtilities.NetworkSecurityDescription security = NetworkUtilities.getNetworkSecurityType(context);
        ((StatusCell) view.findViewById(R.id.status_cell_network)).setValue(NetworkUtilities.getNetWorkName(context));
        StatusCell securityCell = view.findViewById(R.id.status_cell_network_security);
        securityCell.setValue(security.securityTypeString);
        securityCell.setStatusDrawable(ContextCompat.getDrawable(context, securityImage(security.securityType)));

        // The server rows follow isConnected, not the state shown above. When it is false, the
        // name and IP show the not-connected text and the location falls back to the chosen one.
        boolean connected = ConnectionStateManager.isConnected();
        String notConnected = getString(R.string.status_value_not_connected);
        setValue(view, R.id.status_cell_server, connected ? ClientProfile.getStoredServerName() : notConnected);
        setValue(view, R.id.status_cell_server_ip, connected ? ClientProfile.getStoredServerIp() : notConnected);
        setValue(view, R.id.status_cell_server_location, serverLocation(context, connected));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The location and local IP may never have been stored; the null default then becomes the
        // unknown text through setValue.
        setValue(view, R.id.status_cell_location, preferences.getString(SPKeys.CLIENT_LOCATION_SP_KEY, null));
        setValue(view, R.id.status_cell_ip, preferences.getString(SPKeys.CLIENT_LOCAL_IP_SP_KEY, null));
        setValue(view, R.id.status_cell_public_ip, ClientProfile.getStoredClientIp());
    }

    private void setValue(View view, int cellId, String value) {
        ((StatusCell) view.findViewById(cellId)).setValue(value == null ? getString(R.string.status_value_unknown) : value);
    }

    /**
     * While connected, the location whose servers list the server in use; otherwise the location
     * chosen for the next connection.
     */
    private String serverLocation(Context context, boolean connected) {
        // The first cluster that lists the stored server name wins. If no cluster lists it, even
        // while connected, the chosen location is shown instead.
        if (connected) {
            for (InitBean.Cluster cluster : VPNServersStorageHelper.getStoredClusters(context)) {
                if (cluster.getServers().contains(ClientProfile.getStoredServerName())) {
                    return cluster.getName();
                }
            }
        }
        InitBean.Cluster selected = VPNServersStorageHelper.getStoredSelectedCluster(context);
        // Automatic selection wins over a stored cluster, so the automatic text shows even when a
        // cluster is stored.
        if (VPNServersStorageHelper.getAutoSelection(context) || selected == null) {
            return getString(R.string.status_server_location_automatic);
        }
        return selected.getName();
    }

    /**
     * REQUEST_CONFIG and CONNECTING share one text. Every state not listed, DISABLED included,
     * reads as disconnected.
     */
    private static int stateText(ConnectionStateManager.State state) {
        switch (state) {
            case CONNECTED:
                return R.string.status_connection_connected;
            case REQUEST_CONFIG:
            case CONNECTING:
                return R.string.status_connection_connecting;
            case RESTARTING:
                return R.string.status_connection_reconnecting;
            case DISCONNECTING:
                return R.string.status_connection_disconnecting;
            default:
                return R.string.status_connection_disconnected;
        }
    }

    /**
     * Only CONNECTED and DISABLED have their own images; every other state, such as RESTARTING or
     * DISCONNECTING, shows the connecting image.
     */
    private static int stateImage(ConnectionStateManager.State state) {
        switch (state) {
            case CONNECTED:
                return R.drawable.status_connected;
            case DISABLED:
                return R.drawable.status_disconnected;
            default:
                return R.drawable.status_connecting;
        }
    }

    /**
     * Secured Wi-Fi and a VPN-secured connection share an image, and every type not listed gets
     * the at-risk image.
     */
    private static int securityImage(NetworkUtilities.SecurityType type) {
        switch (type) {
            case IS_SECURED_WIFI:
            case IS_VPN_SECURED_CONNECTION:
                return R.drawable.ic_home_status_securewifi;
            case IS_MOBILE_CONNECTION:
                return R.drawable.ic_home_status_cellularconnection;
            case IS_NOT_CONNECTED:
                return R.drawable.ic_home_status_noconnection;
            default:
                return R.drawable.ic_home_status_atrisk;
        }
    }
}
