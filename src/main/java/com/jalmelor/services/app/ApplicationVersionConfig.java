package com.jalmelor.services.app;

/**
 * The flavour of this build: "std", the standard app, so none of the partner or brand variants
 * applies.
 */
public final class ApplicationVersionConfig {

    private ApplicationVersionConfig() {
    }

    public static boolean isAOL() {
        return false;
    }

    public static boolean isAolAcc() {
        return false;
    }

    public static boolean isDataCompress() {
        return false;
    }

    public static boolean isIOLO() {
        return false;
    }

    public static boolean isPrivsy() {
        return false;
    }

    public static boolean isRWF() {
        return false;
    }

    public static boolean isSubscription() {
        return false;
    }
}
