package com.jalmelor.services.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelor.core.bean.InitBean;
import com.jalmelor.services.app.SPKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VPN servers the init reply and setup_connection gave (the list, the clusters of servers
 * by location and the nearest one), the user's choice among them, and the server in use. Kept in
 * the default preferences, the server in use also in SPKeys.SP_FILE_NAME.
 */
public final class VPNServersStorageHelper {

    private static final String CLUSTER_LIST_KEY = "cluster_list";
    private static final String SELECTED_CLUSTER_KEY = "selected_cluster";
    private static final String AUTO_SELECTION_KEY = "auto_selection";
    private static final String REALLY_CONNECTED_KEY = "is_really_connected";
    private static final Gson GSON = new Gson();

    private VPNServersStorageHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the server list; a chosen server that is no longer listed gives way to the first.
     */
    public static void updateStoredVPNData(Context context, JSONArray servers) {
        List<InitBean.Server> list = GSON.fromJson(servers.toString(), new TypeToken<List<InitBean.Server>>() { }.getType());
        saveServers(context, list);
    }

    public static void saveServers(Context context, List<InitBean.Server> servers) {
        String host = prefs(context).getString(SPKeys.VPN_HOST_SP_KEY, null);
        boolean listed = false;
        for (InitBean.Server server : servers) {
            listed |= server.getHostname().equals(host);
        }
        SharedPreferences.Editor editor = prefs(context).edit().putString(SPKeys.VPN_LIST_SP_KEY, GSON.toJson(servers));
        if (!listed && !servers.isEmpty()) {
            editor.putString(SPKeys.VPN_HOST_SP_KEY, servers.get(0).getHostname());
        }
        editor.apply();
    }

    public static List<InitBean.Server> getStoredServers(Context context) {
        List<InitBean.Server> servers = GSON.fromJson(prefs(context).getString(SPKeys.VPN_LIST_SP_KEY, "[]"),
                new TypeToken<List<InitBean.Server>>() { }.getType());
        return servers == null ? new ArrayList<>() : servers;
    }

    public static void storeNearestVPNServer(Context context, JSONObject server) throws JSONException {
        prefs(context).edit().putString(SPKeys.NEAREST_VPN_HOST_SP_KEY, server.getString("hostname")).apply();
    }

    public static String getNearestVPNHost(Context context) {
        return prefs(context).getString(SPKeys.NEAREST_VPN_HOST_SP_KEY, null);
    }

    /**
     * Stores the clusters of an init reply; the first is chosen when none is.
     */
    public static void storeInitResponseData(Context context, InitBean initData) {
        List<InitBean.Cluster> clusters = initData.getData().getClusters();
        if (clusters != null) {
            saveClusters(context, clusters);
            if (getSelectedClusterIndex(context) == -1 && !clusters.isEmpty()) {
                selectCluster(context, clusters.get(0));
            }
        }
    }

    public static void saveClusters(Context context, List<InitBean.Cluster> clusters) {
        prefs(context).edit().putString(CLUSTER_LIST_KEY, GSON.toJson(clusters)).apply();
    }

    public static List<InitBean.Cluster> getStoredClusters(Context context) {
        List<InitBean.Cluster> clusters = GSON.fromJson(prefs(context).getString(CLUSTER_LIST_KEY, "[]"),
                new TypeToken<List<InitBean.Cluster>>() { }.getType());
        return clusters == null ? new ArrayList<>() : clusters;
    }

    /**
     * Adds the server to the cluster's servers when the cluster does not list it yet.
     */
    public static void assignServerToCluster(Context context, String serverName, String clusterName) {
        List<InitBean.Cluster> clusters = getStoredClusters(context);
        for (InitBean.Cluster cluster : clusters) {
            if (cluster.getName().equals(clusterName) && !cluster.getServers().contains(serverName)) {
                cluster.getServers().add(serverName);
            }
        }
        saveClusters(context, clusters);
    }

    /**
     * The index of the chosen cluster in the stored list, -1 when none is chosen.
     */
    public static int getSelectedClusterIndex(Context context) {
        String name = prefs(context).getString(SELECTED_CLUSTER_KEY, null);
        List<InitBean.Cluster> clusters = getStoredClusters(context);
        for (int i = 0; i < clusters.size(); i++) {
            if (clusters.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static void selectCluster(Context context, InitBean.Cluster cluster) {
        prefs(context).edit().putString(SELECTED_CLUSTER_KEY, cluster.getName()).apply();
    }

    public static InitBean.Cluster getStoredSelectedCluster(Context context) {
        int index = getSelectedClusterIndex(context);
        return index == -1 ? null : getStoredClusters(context).get(index);
    }

    /**
     * True while the server is chosen automatically (the nearest first), which is the default.
     */
    public static boolean getAutoSelection(Context context) {
        return prefs(context).getBoolean(AUTO_SELECTION_KEY, true);
    }

    public static void setAutoSelection(Context context, boolean auto) {
        prefs(context).edit().putBoolean(AUTO_SELECTION_KEY, auto).apply();
    }

    /**
     * The hosts to connect to, in order: with automatic choice the nearest server and then the
     * others, else the servers of the chosen cluster. Servers that gave no connectivity are left
     * out.
     */
    public static List<String> getServerHostsToTry(Context context, Collection<String> excludedServerNames) {
        List<InitBean.Server> servers = getStoredServers(context);
        List<String> hosts = new ArrayList<>();
        if (getAutoSelection(context)) {
            String nearest = getNearestVPNHost(context);
            if (nearest != null) {
                hosts.add(nearest);
            }
            for (InitBean.Server server : servers) {
                if (!hosts.contains(server.getHostname()) && !excludedServerNames.contains(server.getName())) {
                    hosts.add(server.getHostname());
                }
            }
        } else {
            InitBean.Cluster cluster = getStoredSelectedCluster(context);
            for (InitBean.Server server : servers) {
                if (cluster != null && cluster.getServers().contains(server.getName())
                        && !excludedServerNames.contains(server.getName())) {
                    hosts.add(server.getHostname());
                }
            }
        }
        return hosts;
    }

    /**
     * The stored server with this host, or null for an unknown host.
     */
    public static InitBean.Server getStoredServer(Context context, String host) {
        for (InitBean.Server server : getStoredServers(context)) {
            if (server.getHostname().equals(host)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Records the server a connection goes to; returns it, or null for an unknown host.
     */
    public static InitBean.Server storeCurrentServer(Context context, String host) {
        InitBean.Server current = getStoredServer(context, host);
        context.getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(SPKeys.CURRENT_SERVER_IP, host)
                .putString(SPKeys.CURRENT_SERVER_NAME, current == null ? host : current.getName())
                .apply();
        return current;
    }

    /**
     * True while the user has the VPN on; the splash screen then opens home at once.
     */
    public static boolean isReallyConnected(Context context) {
        return prefs(context).getBoolean(REALLY_CONNECTED_KEY, false);
    }

    public static void setIsReallyConnected(Context context, boolean connected) {
        prefs(context).edit().putBoolean(REALLY_CONNECTED_KEY, connected).apply();
    }
}
