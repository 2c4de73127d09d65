/*
 * Opens the analytics SQLite database at version 1 and creates its three tables when the file is
 * first made.
 */
package com.cashfree.pg.cf_analytics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics database: one PAYMENT_EVENT row per payment session, and the user events and
 * exceptions stored under the same _id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "cf_analytics.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the primary key here, so inserting a second row with the same session id fails.
        // The two tables below have no such key, so each session can own many rows in them.
        db.execSQL("CREATE TABLE PAYMENT_EVENT (_id TEXT PRIMARY KEY, environment TEXT,"
                + " sdk_version TEXT, release_version TEXT, source TEXT, request_id TEXT,"
                + " contexts TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE USER_EVENT (_id TEXT NOT NULL, name TEXT, network_type TEXT,"
                + " free_ram TEXT, extra_params TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE USER_EXCEPTION (_id TEXT NOT NULL, exception_values TEXT,"
                + " exception_level TEXT, exception_culprit TEXT, timestamp INTEGER)");
    }

    /**
     * Nothing is migrated: raising VERSION without adding code here leaves the existing tables as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
