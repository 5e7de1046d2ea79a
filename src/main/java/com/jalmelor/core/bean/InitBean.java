package com.jalmelor.core.bean;

import java.util.List;

/**
 * Reply to the init call: the server list, its version and where the client is.
 */
public class InitBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Integer serverListVersion;
        private List<Server> servers;
        private List<Cluster> clusters;
        private Location location;

        public List<Cluster> getClusters() {
            return clusters;
        }

        public Location getLocation() {
            return location;
        }

        public Integer getServerListVersion() {
            return serverListVersion;
        }

        public List<Server> getServers() {
            return servers;
        }
    }

    /**
     * Gson writes these two fields as "hostname" and "name", the keys the stored server list uses.
     */
    public static class Server {
        private String hostname;
        private String name;

        public String getHostname() {
            return hostname;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A group of servers, named by their server names.
     */
    public static class Cluster {
        private String name;
        private List<String> servers;

        public String getName() {
            return name;
        }

        public List<String> getServers() {
            return servers;
        }
    }
}
