/*
 * Creates the JalmeLor SQLite database with its single usageSession table, and handles schema
 * changes by recreating that table.
 */
package com.jalmelor.services.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JalmeLorDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "JalmeLor";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String TABLE_USAGE_SESSION = "usageSession";
    private static final String CREATE_USAGE_SESSION_TABLE = " " +
            "create table " + TABLE_USAGE_SESSION + " (" +
            "_id integer primary key autoincrement, date long, traffic double, duration long, serial text not null, active integer" +
            ")";

    public JalmeLorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USAGE_SESSION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, whatever the old version, drops the table and recreates it, so all stored
        // sessions are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USAGE_SESSION);
        db.execSQL(CREATE_USAGE_SESSION_TABLE);
    }
}
