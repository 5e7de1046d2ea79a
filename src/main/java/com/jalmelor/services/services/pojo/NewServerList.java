package com.jalmelor.services.services.pojo;

import com.jalmelor.core.bean.InitBean;

import java.util.List;

/**
 * A newer server list sent with the connection setup reply.
 */
public class NewServerList {
    private List<InitBean.Cluster> clusters;
    private List<InitBean.Server> vpnlist;

    public List<InitBean.Cluster> getClusters() {
        return clusters;
    }

    public List<InitBean.Server> getVpnlist() {
        return vpnlist;
    }
}
