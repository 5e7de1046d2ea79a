/*
 * Finds a name for the device by trying several sources in a fixed order and returning the first
 * non-null answer. getUserName walks the retriever list; each retriever reads one Android setting
 * or build property, and one that throws is logged and skipped.
 */
package com.jalmelor.services.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import logging.DebugLog;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    /**
     * Order matters because earlier entries win. The last entry joins two Build fields into a
     * string, so it serves as the fallback when every setting reads null.
     */
    private static final List<Retriever> USER_NAME_RETRIEVERS = Arrays.asList(
            DeviceInfoUtil::getSystemBluetoothName,
            DeviceInfoUtil::getSecureBluetoothName,
            DeviceInfoUtil::getSystemDeviceName,
            DeviceInfoUtil::getSecureOwnerInfo,
            DeviceInfoUtil::getManufacturerModelInfo
    );

    private static String getManufacturerModelInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static String getSecureBluetoothName(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
    }

    private static String getSecureOwnerInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "lock_screen_owner_info");
    }

    private static String getSystemBluetoothName(Context context) {
        return Settings.System.getString(context.getContentResolver(), "bluetooth_name");
    }

    private static String getSystemDeviceName(Context context) {
        return Settings.System.getString(context.getContentResolver(), "device_name");
    }

    public static String getUserName(Context context) {
        for (Retriever retriever : USER_NAME_RETRIEVERS) {
            try {
                String result = retriever.retrieve(context);
                // Only null falls through to the next source; an empty string is returned as the
                // name.
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                // An exception from one source does not stop the search; the next retriever is
                // tried.
                DebugLog.warn(e, "Failed to get user name");
            }
        }
        return null;
    }

    private interface Retriever {
        String retrieve(Context context);
    }
}
