package com.jalmelor.core.bean;

/**
 * The client's address as the server sees it, and a name for the place.
 */
public class Location {
    private String ip;
    private String name;

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }
}
