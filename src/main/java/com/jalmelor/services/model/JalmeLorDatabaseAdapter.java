/*
 * Stores and queries usage sessions in the usageSession SQLite table created by
 * JalmeLorDatabaseHelper. open must run first: it builds the helper and keeps a writable database
 * in mDatabase, which every other method uses, and close releases it. Writes run inside a
 * transaction. Reads go through usageSessionList, which builds raw SELECT statements from a WHERE
 * or ORDER BY suffix and maps each row to a UsageSession. All public methods are synchronized on
 * the adapter, so calls on one instance are serialized.
 */
package com.jalmelor.services.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelor.services.services.pojo.UsageSession;
import com.jalmelor.services.utilities.GlobalDebugging;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;

public class JalmeLorDatabaseAdapter {
    private static final String TAG = "DatabaseAdapter";
    public static final String KEY_USAGE_AUTO_ID = "_id";
    public static final String KEY_USAGE_SESSION_TRAFFIC = "traffic";
    public static final String KEY_USAGE_SESSION_DURATION = "duration";
    public static final String KEY_USAGE_SESSION_DATE = "date";
    public static final String KEY_USAGE_SESSION_SERIAL = "serial";
    public static final String KEY_USAGE_SESSION_ACTIVE = "active";
    private static final String TABLE_USAGE_SESSION = "usageSession";
    /**
     * Column list qualified by table name for the SELECT; the result columns still carry their
     * bare names, and those bare names are what getColumnIndexOrThrow looks up.
     */
    private static final String USAGE_SESSION_STAR = TABLE_USAGE_SESSION + "." +
            KEY_USAGE_AUTO_ID + ", " + TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_DATE + ","
            + TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_TRAFFIC + "," +
            TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_DURATION + "," +
            TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_SERIAL + "," +
            TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_ACTIVE;

    private JalmeLorDatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;

    /**
     * Only stores the context; nothing is opened until open() is called.
     */
    public JalmeLorDatabaseAdapter(Context ctx) {
        this.mContext = ctx;
    }

    private synchronized boolean insertUsageSession(UsageSession usageSession) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USAGE_SESSION_DATE, usageSession.getDate());
        initialValues.put(KEY_USAGE_SESSION_TRAFFIC, usageSession.getTraffic());
        initialValues.put(KEY_USAGE_SESSION_DURATION, usageSession.getDuration());
        initialValues.put(KEY_USAGE_SESSION_SERIAL, usageSession.getSerial());
        // Unlike the update path, an insert also writes the active flag.
        initialValues.put(KEY_USAGE_SESSION_ACTIVE, usageSession.getActive());

        boolean result;

        try {
            mDatabase.beginTransaction();

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so this is true only
            // when a row was added.
            result = mDatabase.insert(TABLE_USAGE_SESSION, null, initialValues) > 0;

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        return result;
    }

    private synchronized boolean updateUsageSession(UsageSession usageSession) {
        ContentValues args = new ContentValues();
        args.put(KEY_USAGE_SESSION_DATE, usageSession.getDate());
        args.put(KEY_USAGE_SESSION_TRAFFIC, usageSession.getTraffic());
        args.put(KEY_USAGE_SESSION_DURATION, usageSession.getDuration());
        // The active column is not written, so an update keeps the stored active value.
        args.put(KEY_USAGE_SESSION_SERIAL, usageSession.getSerial());

        boolean result;

        // Matches the row on serial plus date. The serial is quoted by sqlEscapeString, so o'k
        // becomes 'o''k'; the date is wrapped in plain quotes.
        String where = KEY_USAGE_SESSION_SERIAL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(usageSession.getSerial())) + "AND" + " " + KEY_USAGE_SESSION_DATE + " = '" + usageSession.getDate() + "'";

        try {
            mDatabase.beginTransaction();

            // update returns the number of changed rows, so true means at least one row matched.
            result = mDatabase.update(TABLE_USAGE_SESSION, args, where, null) > 0;

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        return result;
    }

    private synchronized List<UsageSession> usageSessionList(String extraSql, String joinSql) {
        List<UsageSession> list = new ArrayList<UsageSession>();

        // joinSql and extraSql are inserted as they are, so callers must pass finished SQL; every
        // caller shown passes an empty join.
        String query = "SELECT " + USAGE_SESSION_STAR + " FROM " + TABLE_USAGE_SESSION + " " +
                joinSql + " " + extraSql;

        GlobalDebugging.logOut(TAG, "query = " + query);

        Cursor cursor = null;

        try {
            cursor = mDatabase.rawQuery(query, null);
            // With no rows, moveToFirst returns false and the result is an empty list, not null.
            if (cursor.moveToFirst()) {
                do {
                    UsageSession usageSession = new UsageSession(
                            cursor.getLong(cursor.getColumnIndexOrThrow(KEY_USAGE_AUTO_ID)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(KEY_USAGE_SESSION_DATE)),
                            cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_USAGE_SESSION_TRAFFIC)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(KEY_USAGE_SESSION_DURATION)),
                            cursor.getString(cursor.getColumnIndexOrThrow(KEY_USAGE_SESSION_SERIAL)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(KEY_USAGE_SESSION_ACTIVE)));

                    list.add(usageSession);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public synchronized void close() {
        try {
            // If open() never ran or failed, mDbHelper is null; the resulting exception is caught
            // and logged instead of being thrown.
            mDbHelper.close();
        } catch (Exception e) {
            GlobalDebugging.errorLogOut(TAG, "Error while closing database", e);
        }

    }

    public synchronized boolean deleteAllUsageSessions() {
        boolean result;
        try {
            mDatabase.beginTransaction();

            // A where clause of "1" matches every row. The result is true only if at least one row
            // was deleted, so an empty table gives false.
            result = mDatabase.delete(TABLE_USAGE_SESSION, "1", null) > 0;

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        return result;
    }

    public synchronized List<UsageSession> fetchActiveUsageSessionBySerial(String serial) {
        // Returns only sessions whose active column equals 1, with no ORDER BY.
        return usageSessionList("WHERE " + KEY_USAGE_SESSION_SERIAL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(serial)) + " AND "
                + KEY_USAGE_SESSION_ACTIVE + " = 1", "");
    }

    public synchronized List<UsageSession> fetchUsageSessionBySerial(String serial) {
        return usageSessionList("WHERE " + KEY_USAGE_SESSION_SERIAL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(serial)), "");
    }

    public synchronized List<UsageSession> fetchUsageSessionBySerialOrdered(String serial) {
        // Uses the same filter as fetchUsageSessionBySerial, with the newest date first.
        return usageSessionList("WHERE " + KEY_USAGE_SESSION_SERIAL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(serial)) + " ORDER BY " +
                TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_DATE + " DESC", "");
    }

    public synchronized List<UsageSession> fetchUsageSessions() {
        return usageSessionList("ORDER BY " + TABLE_USAGE_SESSION + "." + KEY_USAGE_SESSION_DATE +
                " DESC", "");
    }

    public synchronized void insertOrUpdateUsageSession(UsageSession usageSession) {
        // A session counts as existing when a row has the same serial and date, so two sessions
        // with the same serial but different dates become separate rows.
        if (usageSessionExist(usageSession)) {
            updateUsageSession(usageSession);
        } else {
            insertUsageSession(usageSession);
        }
    }

    /**
     * Returns this so that calls can chain, or null when the context is null or opening fails;
     * callers must check for null before using the result.
     */
    public synchronized JalmeLorDatabaseAdapter open() {
        try {
            if (mContext != null) {
                mDbHelper = new JalmeLorDatabaseHelper(mContext);
                mDatabase = mDbHelper.getWritableDatabase();

                return this;
            } else {
                DebugLog.warn("Context is null!");
            }
        } catch (Exception e) {
            GlobalDebugging.errorLogOut(TAG, "Error: can't open database", e);
        }

        return null;
    }

    public synchronized boolean usageSessionExist(UsageSession usageSession) {
        // Uses the same serial-and-date filter as updateUsageSession, so the existence check and
        // the update that follows target the same rows.
        final List<UsageSession> usageSessions = usageSessionList("WHERE " + KEY_USAGE_SESSION_SERIAL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(usageSession.getSerial())) +
                "AND " + KEY_USAGE_SESSION_DATE + " = '" + usageSession.getDate() + "'", "");

        if (usageSessions == null) {
            return false;
        }

        return usageSessions.size() > 0;
    }
}
