/*
 * Maps the raw connection-setup reply: a Glossary block of host, port, account and profile fields,
 * an encrypted value, the client IP, and an optional new server list with its version. Gson fills
 * the fields, reading client_ip, new_server_list_version and new_server_list from the keys named
 * in @SerializedName. toString joins the top-level values into one line.
 */
package com.jalmelor.services.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupConnectionRawResponse extends BaseResponse {

    private Glossary glossary;
    /**
     * Boxed, as is newServerListVersion, so an absent key reads back as null rather than 0, and
     * callers that unbox it must handle that.
     */
    private Integer encrypted;

    @SerializedName("client_ip")
    private String clientIP;

    @SerializedName("new_server_list_version")
    private Integer newServerListVersion;

    @SerializedName("new_server_list")
    @Expose
    private NewServerList newServerList;

    public String getClientIP() {
        return clientIP;
    }

    public Integer getEncrypted() {
        return encrypted;
    }

    public Glossary getGlossary() {
        return glossary;
    }

    public NewServerList getNewServerList() {
        return newServerList;
    }

    public Integer getNewServerListVersion() {
        return newServerListVersion;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setEncrypted(Integer encrypted) {
        this.encrypted = encrypted;
    }

    public void setGlossary(Glossary glossary) {
        this.glossary = glossary;
    }

    public void setNewServerList(NewServerList newServerList) {
        this.newServerList = newServerList;
    }

    /**
     * Takes a primitive, so this setter can never store null even though the field and its getter
     * are boxed.
     */
    public void setNewServerListVersion(int newServerListVersion) {
        this.newServerListVersion = newServerListVersion;
    }

    @Override
    public String toString() {
        // Glossary declares no toString, so it prints as its class name and identity hash, and its
        // field values, password included, do not appear in this text.
        return "SetupConnectionRawResponse{" +
                "glossary=" + glossary +
                ", encrypted=" + encrypted +
                ", clientIP='" + clientIP + '\'' +
                ", newServerListVersion=" + newServerListVersion +
                ", newServerList=" + newServerList +
                '}';
    }

    public static class Glossary {
        private String hostname;
        private String password;
        /**
         * Primitive, so a reply with no port key leaves it at 0.
         */
        private int port;
        private String profile;
        private String sharedsecret;
        private String username;

        public String getHostname() {
            return hostname;
        }

        public String getPassword() {
            return password;
        }

        public int getPort() {
            return port;
        }

        public String getProfile() {
            return profile;
        }

        public String getSharedsecret() {
            return sharedsecret;
        }

        public String getUsername() {
            return username;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public void setSharedsecret(String sharedsecret) {
            this.sharedsecret = sharedsecret;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
