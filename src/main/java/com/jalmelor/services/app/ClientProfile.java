package com.jalmelor.services.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.UUID;

import k5.AppContextHolder;

/**
 * The account and this device as the app knows them, kept in the preferences file
 * SPKeys.SP_FILE_NAME under the keys of SPKeys.
 */
public final class ClientProfile {

    private ClientProfile() {
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.get().getSharedPreferences(SPKeys.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static void store(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getStoredUserEmail() {
        return prefs().getString(SPKeys.EMAIL_SP_KEY, null);
    }

    public static void storeUserEmail(String email) {
        store(SPKeys.EMAIL_SP_KEY, email);
    }

    public static String getStoredEncryptedPassword() {
        return prefs().getString(SPKeys.ENCRYPTED_PASSWORD_SP_KEY, null);
    }

    public static void storeEncryptedPassword(String encryptedPassword) {
        store(SPKeys.ENCRYPTED_PASSWORD_SP_KEY, encryptedPassword);
    }

    /**
     * The id the server knows this app by: the one an AOL init stored, else the package name.
     */
    public static String getAppID() {
        return prefs().getString(SPKeys.APP_ID_SP_KEY, AppContextHolder.get().getPackageName());
    }

    public static void storeAppId(String appId) {
        store(SPKeys.APP_ID_SP_KEY, appId);
    }

    /**
     * Made once per installation and kept, logout included.
     */
    public static synchronized String getDeviceID() {
        String id = prefs().getString(SPKeys.DEVICE_ID_SP_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(SPKeys.DEVICE_ID_SP_KEY, id).commit();
        }
        return id;
    }

    public static String getStoredDeviceName() {
        return prefs().getString(SPKeys.DEVICE_NAME_SP_KEY, null);
    }

    public static void storeDeviceName(String deviceName) {
        store(SPKeys.DEVICE_NAME_SP_KEY, deviceName);
    }

    public static void clearDeviceName() {
        prefs().edit().remove(SPKeys.DEVICE_NAME_SP_KEY).apply();
    }

    public static String getLicenseNumber() {
        return prefs().getString(SPKeys.LICENSE_NUMBER, null);
    }

    /**
     * The branding dictionary as JSON (DictionaryNewResponse), or null before the first sign-in.
     */
    public static String getDictionary() {
        return prefs().getString(SPKeys.DICTIONARY, null);
    }

    public static void setDictionary(String dictionaryJson) {
        store(SPKeys.DICTIONARY, dictionaryJson);
    }

    public static int getNewServerListVersion() {
        return prefs().getInt(SPKeys.NEW_SERVER_LIST_VERSION, 0);
    }

    public static void storeNewServerListVersion(Integer version) {
        prefs().edit().putInt(SPKeys.NEW_SERVER_LIST_VERSION, version).apply();
    }

    public static String getStoredServerIp() {
        return prefs().getString(SPKeys.CURRENT_SERVER_IP, null);
    }

    public static String getStoredServerName() {
        return prefs().getString(SPKeys.CURRENT_SERVER_NAME, null);
    }

    public static String getStoredClientIp() {
        return prefs().getString(SPKeys.CLIENT_IP_SP_KEY, null);
    }

    public static void storeClientIp(String ip) {
        store(SPKeys.CLIENT_IP_SP_KEY, ip);
    }

    /**
     * The last known place of the device, as floats (-1 when unknown); the previous one moves to
     * OLD_LAT and OLD_LONG. A null location changes nothing.
     */
    public static void storeLocation(Location location) {
        if (location == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        prefs.edit()
                .putFloat(SPKeys.OLD_LAT, prefs.getFloat(SPKeys.LAT, -1))
                .putFloat(SPKeys.OLD_LONG, prefs.getFloat(SPKeys.LONG, -1))
                .putFloat(SPKeys.LAT, (float) location.getLatitude())
                .putFloat(SPKeys.LONG, (float) location.getLongitude())
                .apply();
    }

    /**
     * Forgets the account (logout). The device id stays, so the device keeps its identity.
     */
    public static void clear() {
        prefs().edit()
                .remove(SPKeys.EMAIL_SP_KEY)
                .remove(SPKeys.ENCRYPTED_PASSWORD_SP_KEY)
                .remove(SPKeys.DEVICE_NAME_SP_KEY)
                .remove(SPKeys.HAS_PASSWORD_SP_KEY)
                .remove(SPKeys.LICENSE_NUMBER)
                .remove(SPKeys.DICTIONARY)
                .apply();
    }
}
