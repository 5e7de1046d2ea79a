/*
 * Stand-in for the strongSwan VPN engine's connection profile: what one connection needs.
 */
package org.strongswan.android.data;

/**
 * Unlike strongSwan's class, this stub has no getters for name, type, port or profile, so those
 * values are stored but never read.
 */
public class VpnProfile {
    private String name;
    private String gateway;
    private String username;
    private String password;
    private VpnType vpnType;
    private int port;
    private String profile;

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
