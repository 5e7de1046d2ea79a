/*
 * Keeps subscription purchase flags as booleans in the app's default SharedPreferences, one key
 * per plan. There are two sets of keys: monthly and annual flags split by device count, and plain
 * monthly and annual flags. clearPurchaseFlags resets whichever set
 * ApplicationVersionConfig.isDataCompress selects.
 */
package com.jalmelor.services.utilities;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalmelor.services.app.ApplicationVersionConfig;

import k5.AppContextHolder;

public class PurchasesStorageHelper {
    private static final String MONTHLY_SUBSCRIPTION_KEY = "MONTHLY_SUBSCRIPTION_KEY";
    private static final String MONTHLY_SUBSCRIPTION_ONE_DEVICE_KEY = "MONTHLY_SUBSCRIPTION_ONE_DEVICE_KEY";
    private static final String MONTHLY_SUBSCRIPTION_THREE_DEVICES_KEY = "MONTHLY_SUBSCRIPTION_THREE_DEVICES_KEY";
    private static final String ANNUAL_SUBSCRIPTION_KEY = "ANNUAL_SUBSCRIPTION_KEY";
    private static final String ANNUAL_SUBSCRIPTION_ONE_DEVICE_KEY = "ANNUAL_SUBSCRIPTION_ONE_DEVICE_KEY";
    private static final String ANNUAL_SUBSCRIPTION_THREE_DEVICES_KEY = "ANNUAL_SUBSCRIPTION_THREE_DEVICES_KEY";

    /**
     * Takes its context from AppContextHolder instead of a parameter. When isDataCompress is true,
     * only the four device-count flags are reset; otherwise only the plain monthly and annual
     * flags are reset, and the other set keeps its values.
     */
    public static void clearPurchaseFlags() {
        Context context = AppContextHolder.get();
        if (ApplicationVersionConfig.isDataCompress()) {
            setMonthlyPurchaseOneDeviceFlag(context, false);
            setMonthlyPurchaseThreeDevicesFlag(context, false);
            setAnnualPurchaseOneDeviceFlag(context, false);
            setAnnualPurchaseThreeDevicesFlag(context, false);
        } else {
            setMonthlyPurchaseFlag(context, false);
            setAnnualPurchaseFlag(context, false);
        }
    }

    /**
     * Each reader returns false for a key that was never written, so a fresh install reports no
     * subscription.
     */
    public static boolean hasAnnualSubscriptionOneDevice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ANNUAL_SUBSCRIPTION_ONE_DEVICE_KEY, false);
    }

    public static boolean hasAnnualSubscriptionThreeDevices(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ANNUAL_SUBSCRIPTION_THREE_DEVICES_KEY, false);
    }

    public static boolean hasMonthlySubscriptionOneDevice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MONTHLY_SUBSCRIPTION_ONE_DEVICE_KEY, false);
    }

    public static boolean hasMonthlySubscriptionThreeDevices(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MONTHLY_SUBSCRIPTION_THREE_DEVICES_KEY, false);
    }

    /**
     * Each setter opens its own editor and saves with apply, which updates the in-memory
     * preferences at once and writes to disk in the background. clearPurchaseFlags therefore makes
     * several separate apply calls.
     */
    public static void setAnnualPurchaseFlag(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(ANNUAL_SUBSCRIPTION_KEY, isPurchased)
                .apply();
    }

    public static void setAnnualPurchaseOneDeviceFlag(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(ANNUAL_SUBSCRIPTION_ONE_DEVICE_KEY, isPurchased)
                .apply();
    }

    public static void setAnnualPurchaseThreeDevicesFlag(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(ANNUAL_SUBSCRIPTION_THREE_DEVICES_KEY, isPurchased)
                .apply();
    }

    /**
     * The plain monthly key, which clearPurchaseFlags resets only when isDataCompress is false.
     */
    public static void setMonthlyPurchaseFlag(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MONTHLY_SUBSCRIPTION_KEY, isPurchased)
                .apply();
    }

    public static void setMonthlyPurchaseOneDeviceFlag(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MONTHLY_SUBSCRIPTION_ONE_DEVICE_KEY, isPurchased)
                .apply();
    }

    public static void setMonthlyPurchaseThreeDevicesFlag(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MONTHLY_SUBSCRIPTION_THREE_DEVICES_KEY, isPurchased)
                .apply();
    }

}
