/*
 * Downloads usage sessions from the server and replaces the locally stored ones with them.
 * loadDataFromNetwork fetches a serial and requests usage with it, using the span flag and span
 * given at construction. If the database adapter opens, it deletes every stored session and then
 * inserts the parsed sessions for this device and for all devices. Each session goes through
 * storeUsageItem and parseUsageItem, which turn the date, duration, traffic and active values into
 * a UsageSession; rows that fail to parse are dropped.
 */
package com.jalmelor.services.services;

import android.content.Context;

import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.model.JalmeLorDatabaseAdapter;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.SerialResponse;
import com.jalmelor.services.services.pojo.UsageResponse;
import com.jalmelor.services.services.pojo.UsageSession;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class UsageRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    /**
     * These tag strings are written into each stored item's serial field to tell this device's
     * sessions apart from the all-devices ones.
     */
    public static final String SERIAL_THIS_DEVICE = "thisDeviceSerial";
    public static final String SERIAL_ALL_DEVICES = "allDevicesSerial";
    public static final int SPAN = 30;
    public static final String SPAN_FLAG_DAYS = "days";
    public static final String SPAN_FLAG_SESSIONS = "sessions";
    public static final String ERROR_CODE_DEVICE_NOT_REGISTERED = "0014";
    private final int span;
    private final String spanFlag;
    private final Context applicationContext;

    public UsageRequest(Context context) {
        this(context, SPAN_FLAG_SESSIONS, SPAN);
    }

    public UsageRequest(Context context, String spanFlag, int span) {
        super(BaseResponse.class, MobileService.class);
        this.applicationContext = context;
        this.span = span;
        this.spanFlag = spanFlag;
    }

    /**
     * The text is read as UTC with an English locale; text that does not match the pattern throws
     * ParseException.
     */
    public static Date convertDateString(String dateText, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(dateText);
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        SerialResponse serialResponse = getService().getSerial(ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                ClientProfile.getStoredEncryptedPassword(),
                ClientProfile.getDeviceID());

        // A null or non-success status, compared case-insensitively, stops here and returns the
        // serial response, so the caller sees that status instead of a usage result.
        if (!"success".equalsIgnoreCase(serialResponse.getStatus())) {
            return serialResponse;
        }

        UsageResponse usageResponse = getService().usage(ClientProfile.getAppID(),
                ClientProfile.getStoredUserEmail(),
                ClientProfile.getStoredEncryptedPassword(),
                ClientProfile.getDeviceID(),
                serialResponse.getSerial(),
                spanFlag,
                span);

        // The same check for the usage call; on failure nothing in the database is touched.
        if (!"success".equalsIgnoreCase(usageResponse.getStatus())) {
            return usageResponse;
        }

        JalmeLorDatabaseAdapter usageDAO = new JalmeLorDatabaseAdapter(applicationContext);
        // stays null when the database can't be opened
        JalmeLorDatabaseAdapter openedDAO = usageDAO.open();
        if (openedDAO != null) {
            List<UsageResponse.Session> sessions = usageResponse.getSessions();
            List<UsageResponse.Session> listAllDevices = usageResponse.getAll_sessions();

            // remove all previously stored sessions
            usageDAO.deleteAllUsageSessions();

            // Deleting before the inserts means the table ends up holding only this response's
            // sessions. Both lists go into the same table and are told apart only by the serial
            // tag.
            for (UsageResponse.Session thisDeviceSession : sessions) {
                storeUsageItem(usageDAO, thisDeviceSession, SERIAL_THIS_DEVICE);
            }

            for (UsageResponse.Session allDevicesSession : listAllDevices) {
                storeUsageItem(usageDAO, allDevicesSession, SERIAL_ALL_DEVICES);
            }

            usageDAO.close();
        }
        // The usage response is returned even when the database could not be opened and nothing
        // was stored.
        return usageResponse;
    }

    /**
     * Fills item in place and returns whether it is usable; any exception is logged and gives
     * false.
     */
    private boolean parseUsageItem(UsageSession item, UsageResponse.Session session) {
        try {
            Date date = convertDateString(session.getDate_of_usage(), "yyyy-MM-dd HH:mm:ss");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);

            calendar.setTimeInMillis(System.currentTimeMillis());
            int yearNow = calendar.get(Calendar.YEAR);
            // Dates more than ten calendar years before now are rejected: a difference of 11 fails
            // and 10 passes. Future years give a negative difference and pass. The parsed instant
            // is UTC, but the year is read in the default time zone.
            if ((yearNow - year) > 10) {
                // fail if the year is stupid
                return false;
            }

            item.setDate(date.getTime());

            String duration = session.getDuration();
            String[] parts = duration.split(":");
            // A duration in "HH:mm:ss" form becomes seconds; for example, "01:02:03" gives 3600 +
            // 120 + 3 = 3723. Other shapes leave the duration unset while the item still counts as
            // valid.
            if (parts.length == 3) {
                long totalLength = Long.parseLong(parts[0]) * 3600;
                totalLength += Long.parseLong(parts[1]) * 60;
                totalLength += Long.parseLong(parts[2]);
                item.setDuration(totalLength);
            }

            item.setTraffic(session.getTraffic_mb());

            item.setActive(session.getActive());

            return true;
        } catch (Exception e) {
            Timber.e(e, "Can't parse usage item.");
        }
        return false;
    }

    /**
     * Items that fail parsing are skipped. Otherwise the adapter chooses between update and insert.
     */
    public void storeUsageItem(JalmeLorDatabaseAdapter usageDAO, UsageResponse.Session session, String serial) {
        UsageSession item = new UsageSession();
        boolean isValid = parseUsageItem(item, session);
        item.setSerial(serial);
        if (isValid) {
            usageDAO.insertOrUpdateUsageSession(item);
        }
    }
}
