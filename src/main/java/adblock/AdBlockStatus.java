package adblock;

/**
 * Where ad blocking stands.
 */
public enum AdBlockStatus {
    /** On in the account's services and working: the VPN is connected. */
    ACTIVE,
    /** On in the account's services; it works once the VPN is connected. */
    SETTINGS_DEFINED,
    /** Turned off with the home screen's suspend button; restore turns it on again. */
    SUSPENDED,
    /** Off in the account's services. */
    DISABLED
}
