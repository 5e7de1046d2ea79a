/*
 * Fetches usage data for one of four request types and caches the results as Gson JSON in the
 * default SharedPreferences, where the static getters read them back. loadDataFromNetwork first
 * obtains a serial and then picks the span flag and span from requestType. The active type asks
 * for one session, the 6-month type for six months of aggregated sessions, the week type for seven
 * days, and any other value for thirty days. Parsed sessions go through convertUsageItem, are
 * sorted by date in storeSortedSessionsInSP and are written under per-period keys, and the
 * active-session key is set or removed along the way.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.UsageRequest;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.SerialResponse;
import com.jalmelor.services.services.pojo.UsageResponse;
import com.jalmelor.services.services.pojo.UsageSession;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;


public class UsageRequestUIV2 extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    public static final String SERIAL_THIS_DEVICE = "thisDeviceSerial";
    public static final String SERIAL_ALL_DEVICES = "allDevicesSerial";
    public static final String SPAN_FLAG_DAYS = "days";
    public static final String SPAN_FLAG_MONTHS = "months";
    public static final String SPAN_FLAG_SESSIONS = "sessions";
    public static final String ERROR_CODE_DEVICE_NOT_REGISTERED = "0014";
    public static final int REQUEST_TYPE_ACTIVE = 0;
    public static final int REQUEST_TYPE_WEEK = 1;
    public static final int REQUEST_TYPE_MONTH = 2;
    public static final int REQUEST_TYPE_6MONTH = 3;
    public static final int SPAN_30 = 30;
    public static final int SPAN_7 = 7;
    public static final int SPAN_1 = 1;
    public static final int SPAN_6 = 6;
    /**
     * These are the keys for the JSON values in the default SharedPreferences. The week and 30-day
     * requests both write the two 30_DAYS keys, so getStoredUsageSessions returns whichever of
     * them ran last.
     */
    public static final String SP_KEY_ACTIVE_SESSION = "SP_KEY_ACTIVE_SESSION";
    public static final String SP_KEY_THIS_DEVICE_30_DAYS = "SP_KEY_THIS_DEVICE_30_DAYS";
    public static final String SP_KEY_ALL_DEVICES_30_DAYS = "SP_KEY_ALL_DEVICES_30_DAYS";
    public static final String SP_KEY_THIS_DEVICE_6_MONTHS = "SP_KEY_THIS_DEVICE_6_MONTHS";
    public static final String SP_KEY_ALL_DEVICES_6_MONTHS = "SP_KEY_ALL_DEVICES_6_MONTHS";
    private final int requestType;

    /**
     * Returns null when no active session has been stored, or when the last refresh removed it.
     */
    public static UsageSession getStoredActiveSession() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
        String json = sharedPreferences.getString(SP_KEY_ACTIVE_SESSION, null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, UsageSession.class);
        }
        return null;
    }

    /**
     * Returns a new list, which is empty when the key is absent.
     */
    public static List<UsageSession> getStoredUsageSessions(String key) {
        List<UsageSession> sessions = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds UsageSession objects
            // rather than generic maps.
            Type collectionType = new TypeToken<ArrayList<UsageSession>>(){}.getType();
            sessions.addAll((List<UsageSession>) gson.fromJson(json, collectionType));
        }
        return sessions;
    }


    /**
     * requestType is not checked; any value other than the active, week and 6-month constants
     * takes the 30-day path.
     */
    public UsageRequestUIV2(int requestType) {
        super(BaseResponse.class, MobileService.class);
        this.requestType = requestType;
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        SerialResponse serialResponse = getService().getSerial(ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                ClientProfile.getStoredEncryptedPassword(),
                ClientProfile.getDeviceID());

        // A null or non-success serial status returns the serial response and leaves every stored
        // value untouched.
        if(!"success".equalsIgnoreCase(serialResponse.getStatus())){
            return serialResponse;
        }

        if(requestType == REQUEST_TYPE_ACTIVE){

            UsageResponse usageResponse = getService().usage(  ClientProfile.getAppID(),
                    ClientProfile.getStoredUserEmail(),
                    ClientProfile.getStoredEncryptedPassword(),
                    ClientProfile.getDeviceID(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_SESSIONS,
                    SPAN_1);
            boolean foundActive = false;
            // Only the first session of the one-session reply is examined. If it is missing, fails
            // to parse or is not active, the stored active session is removed below.
            if (usageResponse.getSessions().size() > 0) {
                UsageSession usageSession = convertUsageItem(usageResponse.getSessions().get(0), SERIAL_THIS_DEVICE);
                if (usageSession != null) {
                    if (usageSession.getActive() == 1) {
                        storeSessionInSP(SP_KEY_ACTIVE_SESSION, usageSession);
                        foundActive = true;
                    }
                }
            }

            if (!foundActive) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
                sharedPreferences.edit().remove(SP_KEY_ACTIVE_SESSION).apply();
            }
            return usageResponse;
        }

        // Months with a span of 6 return aggregated lists. They are passed with isSumarized set to
        // true, so the active-session key is left alone.
        if(requestType == REQUEST_TYPE_6MONTH) {
            UsageResponse usageResponse = getService().usage(  ClientProfile.getAppID(),
                    ClientProfile.getStoredUserEmail(),
                    ClientProfile.getStoredEncryptedPassword(),
                    ClientProfile.getDeviceID(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_MONTHS,
                    SPAN_6);

            List<UsageResponse.Session> listThisDevice = usageResponse.getAggregated_sessions();
            List<UsageResponse.Session> listAllDevices = usageResponse.getAggregated_all_sessions();

            storeUsage(listThisDevice, listAllDevices, SP_KEY_THIS_DEVICE_6_MONTHS,
                    SP_KEY_ALL_DEVICES_6_MONTHS, true);

            return usageResponse;
        }

        UsageResponse usageResponse;
        // The week type asks for 7 days; REQUEST_TYPE_MONTH and any unknown type ask for 30.
        if(requestType == REQUEST_TYPE_WEEK){

            usageResponse = getService().usage(  ClientProfile.getAppID(),
                    ClientProfile.getStoredUserEmail(),
                    ClientProfile.getStoredEncryptedPassword(),
                    ClientProfile.getDeviceID(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_DAYS,
                    SPAN_7);

        } else {

            usageResponse = getService().usage(  ClientProfile.getAppID(),
                    ClientProfile.getStoredUserEmail(),
                    ClientProfile.getStoredEncryptedPassword(),
                    ClientProfile.getDeviceID(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_DAYS,
                    SPAN_30);
        }

        List<UsageResponse.Session> listThisDevice = usageResponse.getSessions();
        List<UsageResponse.Session> listAllDevices = usageResponse.getAll_sessions();

        storeUsage(listThisDevice, listAllDevices, SP_KEY_THIS_DEVICE_30_DAYS,
                SP_KEY_ALL_DEVICES_30_DAYS, false);

        return usageResponse;
    }

    /**
     * Converts both lists, dropping the items convertUsageItem rejects, and stores each list
     * sorted under its key. When isSumarized is false, it also maintains the active-session key.
     * Every active item overwrites that key, so the last active one in list order wins, and if
     * none is active the key is removed so a stale session does not remain.
     */
    private void storeUsage(List<UsageResponse.Session> listThisDevice, List<UsageResponse.Session> listAllDevices, String SP_KEY_THIS_DEVICE, String SP_KEY_ALL_DEVICES, boolean isSumarized) {
        UsageSession usageSession;
        List<UsageSession> sessionsThisDevice = new ArrayList<>();
        List<UsageSession> sessionsAllDevices = new ArrayList<>();
        boolean foundActive = false;
        for (UsageResponse.Session session : listThisDevice) {
            usageSession = convertUsageItem(session, SERIAL_THIS_DEVICE);
            if (usageSession != null) {
                sessionsThisDevice.add(usageSession);
                if(usageSession.getActive() == 1 && !isSumarized) {
                    storeSessionInSP(SP_KEY_ACTIVE_SESSION, usageSession);
                    foundActive = true;
                }
            }
        }

        if (!foundActive && !isSumarized) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
            sharedPreferences.edit().remove(SP_KEY_ACTIVE_SESSION).apply();
        }

        // This device's list is written before the all-devices list is converted; all-devices
        // items never touch the active key.
        storeSortedSessionsInSP(SP_KEY_THIS_DEVICE, sessionsThisDevice);

        for (UsageResponse.Session session : listAllDevices) {
            usageSession = convertUsageItem(session, SERIAL_ALL_DEVICES);
            if (usageSession != null) {
                sessionsAllDevices.add(usageSession);
            }
        }
        storeSortedSessionsInSP(SP_KEY_ALL_DEVICES, sessionsAllDevices);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void storeSessionInSP(String key, UsageSession usageSession) {
        Gson gson = new Gson();
        String json = gson.toJson(usageSession);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
        sharedPreferences.edit().putString(key, json).apply();
    }

    public void storeSortedSessionsInSP(String key, List<UsageSession> usageSessions) {
        // Sorts the caller's list in place by ascending date in milliseconds; for example, dates
        // 300, 100, 200 become 100, 200, 300. Explicit comparisons avoid the overflow that
        // subtracting two longs into an int could cause, and equal dates keep their order because
        // Collections.sort is stable.
        Collections.sort(usageSessions, new Comparator<UsageSession>() {
            @Override
            public int compare(UsageSession lhs, UsageSession rhs) {
                if (lhs.getDate() > rhs.getDate()) {
                    return 1;
                } else if (lhs.getDate() < rhs.getDate()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        Gson gson = new Gson();
        String json = gson.toJson(usageSessions);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext());
        sharedPreferences.edit().putString(key, json).apply();
    }

    /**
     * Does the same parsing as UsageRequest and also copies the savings and ad-hit values.
     * Exceptions, including a null duration or a bad number, return false without logging.
     */
    private boolean parseUsageItem(UsageSession item, UsageResponse.Session session) {
        try {
            Date date = UsageRequest.convertDateString(session.getDate_of_usage(), "yyyy-MM-dd HH:mm:ss");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);

            calendar.setTimeInMillis(System.currentTimeMillis());
            int yearNow = calendar.get(Calendar.YEAR);
            // Rejects dates more than ten calendar years before the current year, such as a
            // difference of 11. The parsed instant is UTC, but the year is read in the default
            // time zone.
            if ((yearNow - year) > 10) {
                // fail if the year is stupid
                return false;
            }

            item.setDate(date.getTime());

            String duration = session.getDuration();
            String[] parts = duration.split(":");
            // "02:30:15" becomes 2*3600 + 30*60 + 15 = 9015 seconds; anything without exactly
            // three parts leaves the duration unset.
            if (parts.length == 3) {
                long totalLength = Long.parseLong(parts[0]) * 3600;
                totalLength += Long.parseLong(parts[1]) * 60;
                totalLength += Long.parseLong(parts[2]);
                item.setDuration(totalLength);
            }

            item.setTraffic(session.getTraffic_mb());

            item.setSavings(session.getSavings());

            item.setActive(session.getActive());

            item.setAdBlocked(session.getAd_hit());

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns the filled item tagged with serial, or null when parsing failed. Every caller here
     * checks for null before using the result.
     */
    public UsageSession convertUsageItem(UsageResponse.Session session, String serial) {
        UsageSession item = new UsageSession();
        boolean isValid = parseUsageItem(item, session);
        item.setSerial(serial);
        if (isValid) {
           return item;
        }
        return null;
    }
}
