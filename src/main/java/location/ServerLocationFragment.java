package location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmelor.core.bean.InitBean;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.utilities.VPNServersStorageHelper;

import fonts.FontUtil;

/**
 * The server location screen: the automatic choice (the nearest server first) and each location
 * of the stored server list with its servers. The choice is stored where the reconnect strategy
 * reads it, so the next connection goes there. The list is drawn again whenever the stored choice
 * or server list changes (the home screen asks for a new init reply on opening this screen).
 */
public class ServerLocationFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_location, container, false);
        list = view.findViewById(R.id.server_location_list);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
        refreshView();
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshView();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshView();
    }

    void refreshView() {
        Context context = getContext();
        if (context == null || list == null) {
            return;
        }
        list.removeAllViews();
        boolean auto = VPNServersStorageHelper.getAutoSelection(context);
        String nearest = serverName(context, VPNServersStorageHelper.getNearestVPNHost(context));
        addRow(getString(R.string.server_location_automatic),
                nearest == null ? "" : getString(R.string.server_location_nearest, nearest), auto,
                v -> VPNServersStorageHelper.setAutoSelection(context, true));
        InitBean.Cluster selected = VPNServersStorageHelper.getStoredSelectedCluster(context);
        for (InitBean.Cluster cluster : VPNServersStorageHelper.getStoredClusters(context)) {
            boolean chosen = !auto && selected != null && selected.getName().equals(cluster.getName());
            addRow(cluster.getName(), TextUtils.join(", ", cluster.getServers()), chosen, v -> {
                VPNServersStorageHelper.selectCluster(context, cluster);
                VPNServersStorageHelper.setAutoSelection(context, false);
            });
        }
    }

    private void addRow(String name, String servers, boolean chosen, View.OnClickListener listener) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.cell_server_location, list, false);
        TextView nameText = row.findViewById(R.id.location_name);
        TextView serversText = row.findViewById(R.id.location_servers);
        nameText.setText(name);
        serversText.setText(servers);
        FontUtil.applyTextFont(getContext(), nameText);
        FontUtil.applyTextFont(getContext(), serversText);
        ((ImageView) row.findViewById(R.id.location_check))
                .setImageResource(chosen ? R.drawable.ic_settings_checkmark : R.drawable.ic_settings_circle);
        row.setOnClickListener(listener);
        list.addView(row);
    }

    /**
     * The name of the stored server with this host; the host itself when none has it.
     */
    private static String serverName(Context context, String host) {
        InitBean.Server server = VPNServersStorageHelper.getStoredServer(context, host);
        return server == null ? host : server.getName();
    }
}
