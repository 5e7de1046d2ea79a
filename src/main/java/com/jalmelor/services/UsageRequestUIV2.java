/*
 * Fetches VPN usage history from the mobile service and caches it in the default shared
 * preferences as Gson JSON. loadDataFromNetwork first requests the serial; only on a success
 * status does it make a usage call whose span depends on requestType. It then parses each returned
 * session, drops those that can't be parsed or are implausibly old, sorts the rest by date and
 * writes them under keys for that span. The static getters read those keys back without any
 * network call. Only the active, week and 30-day paths write or clear the active-session key.
 */
package com.jalmelor.services;

import android.preference.PreferenceManager;
import android.util.Log;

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

/**
 * Please avoid using this class: it makes a network call every time it's executed.
 */
@Deprecated
public class UsageRequestUIV2 extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    /**
     * The constructor's requestType selects the span; only ACTIVE, WEEK and 6MONTH are compared,
     * so MONTH and any other value take the 30-day path.
     */
    public static final int REQUEST_TYPE_ACTIVE = 0;
    public static final int REQUEST_TYPE_WEEK = 1;
    public static final int REQUEST_TYPE_MONTH = 2;
    public static final int REQUEST_TYPE_6MONTH = 3;

    /**
     * Span counts, each sent together with a unit flag: 1 session, 7 or 30 days, or 6 months.
     */
    public final static int SPAN_30 = 30;
    public final static int SPAN_1 = 1;
    public final static int SPAN_7 = 7;
    public final static int SPAN_6 = 6;

    public final static String ERROR_CODE_DEVICE_NOT_REGISTERED = "0014";

    /**
     * Markers stored as each session's serial to tell this-device lists from all-devices lists;
     * the real serial from the service is only sent in requests.
     */
    public final static String SERIAL_THIS_DEVICE = "thisDeviceSerial";
    public final static String SERIAL_ALL_DEVICES = "allDevicesSerial";

    /**
     * Holds at most one session as JSON, and is removed when a refresh finds no active session.
     */
    public final static String SP_KEY_ACTIVE_SESSION = "SP_KEY_ACTIVE_SESSION";
    // week span
    public final static String SP_KEY_THIS_DEVICE_7_DAYS = "SP_KEY_THIS_DEVICE_7_DAYS";
    public final static String SP_KEY_ALL_DEVICES_7_DAYS = "SP_KEY_ALL_DEVICES_7_DAYS";
    // month span
    public final static String SP_KEY_THIS_DEVICE_30_DAYS = "SP_KEY_THIS_DEVICE_30_DAYS";
    // 6 months span
    public final static String SP_KEY_THIS_DEVICE_6_MONTHS = "SP_KEY_THIS_DEVICE_6_MONTHS";
    // month span
    public final static String SP_KEY_ALL_DEVICES_30_DAYS = "SP_KEY_ALL_DEVICES_30_DAYS";
    // 6 months span
    public final static String SP_KEY_ALL_DEVICES_6_MONTHS = "SP_KEY_ALL_DEVICES_6_MONTHS";

    public final static String SPAN_FLAG_MONTHS = "months";
    public final static String SPAN_FLAG_DAYS = "days";
    public final static String SPAN_FLAG_SESSIONS = "sessions";

    private final int requestType;

    public UsageRequestUIV2(int requestType) {
        super(BaseResponse.class, MobileService.class);
        this.requestType = requestType;
    }
    /**
     * Returns null when nothing is stored under the active-session key.
     */
    public static UsageSession getStoredActiveSession() {
        UsageSession session = null;
        String json = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext()).getString(SP_KEY_ACTIVE_SESSION, null);
        if (json != null) {
            Gson gson = new Gson();
            session = gson.fromJson(json, UsageSession.class);
        }
        return session;
    }

    /**
     * A missing key yields an empty list, not null, and each call returns a new list.
     */
    public static List<UsageSession> getStoredUsageSessions(String storageKey) {
        List<UsageSession> sessions = new ArrayList<>();

        String json = PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext()).getString(storageKey, null);
        if (json != null) {
            // The TypeToken carries the generic element type, so Gson builds UsageSession objects
            // instead of maps.
            Type type = new TypeToken<ArrayList<UsageSession>>(){}.getType();
            Gson gson = new Gson();
            sessions.addAll(gson.fromJson(json, type));
        }

        return sessions;
    }


    private boolean parseUsageItem(UsageSession usageSession, UsageResponse.Session item) {
        // Returns false instead of throwing when the date or duration can't be parsed, so callers
        // can drop the item.
        try {
            final String BACKEND_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
            Date date = UsageRequest.convertDateString(item.getDate_of_usage(), BACKEND_DATE_FORMAT);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            // The calendar is reused to read the current year; an item more than 10 calendar years
            // older is rejected, so one 11 years back is dropped while one exactly 10 years back
            // passes.
            c.setTimeInMillis(System.currentTimeMillis());

            //ignore unreal items
            if (c.get(Calendar.YEAR) - year > 10)
                return false;

            // The date is set before the duration is parsed; if parsing then throws, the
            // half-filled session is still discarded, because false is returned.
            usageSession.setDate(date.getTime());
            // The duration is expected as H:M:S, so "01:02:03" gives 3600 + 120 + 3 = 3723
            // seconds. A different number of parts leaves the duration unset but still counts as
            // parsed, and a non-numeric part throws and rejects the item.
            String[] duration = item.getDuration().split(":");
            if (duration.length == 3) {
                long secs = Long.parseLong(duration[0]) * 3600
                        + Long.parseLong(duration[1]) * 60
                        + Long.parseLong(duration[2]);
                usageSession.setDuration(secs);
            }

            usageSession.setTraffic(item.getTraffic_mb());
            usageSession.setSavings(item.getSavings());
            usageSession.setActive(item.getActive());
            usageSession.setAdBlocked(item.getAd_hit());

            return true;
        } catch (Exception e) {
            Log.e(UsageRequest.class.getSimpleName(), "Can't parse usage item.", e);
            return false;
        }
    }

    /**
     * Stores the first list as this device under thisDeviceKey and the second as all devices
     * under allDevicesKey; callers pass the two keys of one span.
     */
    private void storeUsage(List<UsageResponse.Session> sessions, List<UsageResponse.Session> all_sessions, String thisDeviceKey, String allDevicesKey, boolean aggregated) {
        // Only the this-device list is checked for an active session, and only when aggregated is
        // false; if several items are active, each overwrites the key and the last one stays.
        List<UsageSession> usage_sessions = new ArrayList<>();
        boolean activeSessionFound = false;
        for (UsageResponse.Session usage: sessions) {
            UsageSession item = convertUsageItem(usage, SERIAL_THIS_DEVICE);

            if (item != null) {
                usage_sessions.add(item);
                if (item.getActive() == 1 && !aggregated) {
                    storeSessionInSP(SP_KEY_ACTIVE_SESSION, item);
                    activeSessionFound = true;
                }
            }
        }
        // Clearing here keeps an old active session from outliving a refresh that returns none.
        if (!activeSessionFound && !aggregated) {
            PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext()).edit().remove(SP_KEY_ACTIVE_SESSION).apply();
        }
        storeSortedSessionsInSP(thisDeviceKey, usage_sessions);

        // A fresh list, so all-devices items are not appended to the this-device items already
        // stored.
        usage_sessions = new ArrayList<>();
        for (UsageResponse.Session usage: all_sessions) {
            UsageSession item = convertUsageItem(usage, SERIAL_ALL_DEVICES);

            if (item != null) {
                usage_sessions.add(item);
            }
        }
        storeSortedSessionsInSP(allDevicesKey, usage_sessions);
    }

    /**
     * Returns null for an item that parseUsageItem rejects; the serial marker is set either way
     * but only matters on success.
     */
    protected UsageSession convertUsageItem(UsageResponse.Session usage, String serial) {
        UsageSession item = null;

        UsageSession usageSession = new UsageSession();
        boolean parseSuccess = parseUsageItem(usageSession, usage);
        usageSession.setSerial(serial);

        if (parseSuccess) {
            item = usageSession;
        }

        return item;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * getters see the value as soon as this returns.
     */
    protected void storeSessionInSP(String storageKey, UsageSession session) {
        Gson gson = new Gson();
        String json  = gson.toJson(session);
        PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext()).edit().putString(storageKey, json).apply();
    }

    protected void storeSortedSessionsInSP(String storageKey, List<UsageSession> usage_sessions) {
        // Sorts the caller's list in place, oldest first; comparing with branches avoids the
        // overflow that subtracting two long dates and casting to int could cause.
        Collections.sort(usage_sessions, new Comparator<UsageSession>() {
            @Override
            public int compare(UsageSession usageSession, UsageSession other) {
                return usageSession.getDate() > other.getDate() ? 1 :
                        (usageSession.getDate() < other.getDate() ? -1 : 0);
            }
        });

        Gson gson = new Gson();
        String json  = gson.toJson(usage_sessions);
        PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext()).edit().putString(storageKey, json).apply();
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        // The serial call comes first because its serial is a parameter of every usage call below.
        SerialResponse serialResponse = getService().getSerial(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
                ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID());
        // Any status other than success, in any letter case, returns the serial response unchanged
        // and stores nothing.
        if ("success".equalsIgnoreCase(serialResponse.getStatus())) {
            if (requestType == REQUEST_TYPE_ACTIVE) {
                UsageResponse usageResponse = getService().usage(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
                        ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), serialResponse.getSerial(), SPAN_FLAG_SESSIONS, SPAN_1);
                boolean activeSessionFound = false;
                // Only the first returned session is examined; an empty list goes straight to
                // clearing the active-session key.
                if (usageResponse.getSessions().size() > 0) {
                    UsageSession item = convertUsageItem(usageResponse.getSessions().get(0), SERIAL_THIS_DEVICE);
                    if (item != null) {
                        if (item.getActive() == 1) {
                            activeSessionFound = true;
                            storeSessionInSP(SP_KEY_ACTIVE_SESSION, item);
                        }
                    }
                }

                if (!activeSessionFound) {
                    PreferenceManager.getDefaultSharedPreferences(JalmeLorApplication.getAppContext()).edit().remove(SP_KEY_ACTIVE_SESSION).apply();
                }

                return usageResponse;
            }else if (requestType == REQUEST_TYPE_WEEK){
                UsageResponse usageResponse = getService().usage(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
                        ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), serialResponse.getSerial(), SPAN_FLAG_DAYS, SPAN_7);
                // Week results have keys of their own, so the 30-day branch does not replace them.
                storeUsage(usageResponse.getSessions(), usageResponse.getAll_sessions(), SP_KEY_THIS_DEVICE_7_DAYS, SP_KEY_ALL_DEVICES_7_DAYS, false);

                return usageResponse;
            } else if (requestType == REQUEST_TYPE_6MONTH){
                UsageResponse usageResponse = getService().usage(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
                        ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), serialResponse.getSerial(), SPAN_FLAG_MONTHS, SPAN_6);
                // Aggregated lists are stored with aggregated set to true, which leaves the
                // active-session key as it is.
                storeUsage(usageResponse.getAggregated_sessions(), usageResponse.getAggregated_all_sessions(), SP_KEY_THIS_DEVICE_6_MONTHS, SP_KEY_ALL_DEVICES_6_MONTHS, true);

                return usageResponse;
            }else {
                // Reached for REQUEST_TYPE_MONTH and for any unrecognized type.
                UsageResponse usageResponse = getService().usage(ClientProfile.getAppID(), ClientProfile.getStoredUserEmail(),
                        ClientProfile.getStoredEncryptedPassword(), ClientProfile.getDeviceID(), serialResponse.getSerial(), SPAN_FLAG_DAYS, SPAN_30);
                storeUsage(usageResponse.getSessions(), usageResponse.getAll_sessions(), SP_KEY_THIS_DEVICE_30_DAYS, SP_KEY_ALL_DEVICES_30_DAYS, false);

                return usageResponse;
            }
        } else {
            return serialResponse;
        }
    }
}
