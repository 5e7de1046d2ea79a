/*
 * String constants used as keys, plus one file name, for values that other code stores and reads
 * back: ids, email, VPN hosts and lists, client addresses, coordinates and server details. The
 * string text is what identifies an entry, so changing a value here means an entry saved under the
 * old text is no longer found.
 */
package com.jalmelor.services.app;

public final class SPKeys {

    public static String APP_ID_KEY = "APP_ID_KEY";
    public static final String APP_ID_SP_KEY = "prefs_app_id_key";
    public static final String SP_FILE_NAME = "TALBEBEX_PREFS";
    public static final String DEVICE_ID_SP_KEY = "deviceid_key";
    public static final String EMAIL_SP_KEY = "email_key";
    public static final String VPN_HOST_SP_KEY = "vpn_host";
    public static final String VPN_LIST_SP_KEY = "vpn_list";
    public static final String ENCRYPTED_PASSWORD_SP_KEY = "encrypted_password_key";
    public static final String DEVICE_NAME_SP_KEY = "device_name_key";
    public static final String HAS_PASSWORD_SP_KEY = "has_password";
    public static final String NEAREST_VPN_HOST_SP_KEY = "nearest_vpn_host";
    public static final String CLIENT_IP_SP_KEY = "client_ip";
    public static final String CLIENT_OLD_IP_SP_KEY = "client_old_ip";
    /**
     * LAT and LONG pair with OLD_LAT and OLD_LONG below, just as CLIENT_IP_SP_KEY pairs with
     * CLIENT_OLD_IP_SP_KEY; for these four, the key text equals the constant name.
     */
    public static final String LAT = "LAT";
    public static final String LONG = "LONG";
    public static final String CLIENT_LOCATION_SP_KEY = "client_location";
    public static final String CLIENT_LOCAL_IP_SP_KEY = "client_local_ip";
    public static final String NEW_SERVER_LIST_VERSION = "new_server_list_version";
    public final static String LICENSE_NUMBER = "LICENSE_NUMBER";

    public final static String DICTIONARY = "dictionary";
    public final static String CURRENT_SERVER_NAME = "servername";
    public final static String CURRENT_SERVER_IP = "serverip";
    public final static String OLD_LAT = "OLD_LAT";
    public final static String OLD_LONG = "OLD_LONG";
}
