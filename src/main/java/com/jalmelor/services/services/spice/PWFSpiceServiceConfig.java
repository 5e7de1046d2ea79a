/*
 * Holds the server base URL in a single lazily built instance. init must run before the first
 * getInstance, which otherwise throws IllegalStateException.
 */
package com.jalmelor.services.services.spice;

public class PWFSpiceServiceConfig {

    private static PWFSpiceServiceConfig INSTANCE;

    private static String BASE_URL;
    private final String url;

    private PWFSpiceServiceConfig(String url) {
        this.url = url;
    }

    public static PWFSpiceServiceConfig getInstance() {
        if (BASE_URL == null) {
            throw new IllegalStateException("PWFSpiceServiceConfig must be initialized with init()");
        }

        // The URL is captured when the instance is first built, so a later init call does not
        // change getUrl.
        if (INSTANCE == null) {
            INSTANCE = new PWFSpiceServiceConfig(BASE_URL);
        }

        return INSTANCE;
    }

    public static void init(String url) {
        BASE_URL = url;
    }

    public String getUrl() {
        return url;
    }
}
