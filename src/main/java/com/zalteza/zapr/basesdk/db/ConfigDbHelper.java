/*
 * Holds the SDK's SQLite database, with a key-value config table and an events table, shared
 * process-wide through one instance bound to the application context. put stores any value as its
 * String.valueOf text, and the opt getters parse that text back, so the getter used decides a
 * value's type. E.g. put(key, true) stores "true": optBoolean reads it as true, while optInt fails
 * to parse it and returns its default.
 */
package com.zalteza.zapr.basesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: its config store, one value per key kept as text, and the table of logged
 * events. The opt getters return the given default for a missing key or an unreadable value.
 */
public class ConfigDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zapr_sdk.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_CONFIG = "config";
    public static final String TABLE_EVENTS = "events";

    private static ConfigDbHelper instance;

    private ConfigDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized ConfigDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONFIG + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event TEXT, action TEXT, time INTEGER, stack_trace TEXT)");
    }

    /**
     * Schema version 1 has nothing to migrate; raising DB_VERSION with this body keeps the
     * existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the value's text under the key, replacing any earlier value.
     */
    public void put(String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        // String.valueOf turns null into "null", which optString returns as text and the number
        // getters treat as unreadable.
        values.put("value", String.valueOf(value));
        // CONFLICT_REPLACE on the key primary key turns a second put into an overwrite, so each
        // key has at most one row.
        getWritableDatabase().insertWithOnConflict(TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String optString(String key, String defaultValue) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_CONFIG, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            // A missing row or a NULL value yields the default; try-with-resources closes the
            // cursor either way.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return defaultValue;
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        String value = optString(key, null);
        // Case is ignored, so "TRUE" and "False" parse; anything else, such as "1", gives the
        // default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public int optInt(String key, int defaultValue) {
        try {
            // A missing key makes optString return null, and the NullPointerException from trim is
            // caught as that case; e.g. " 42 " gives 42, while "4.5" or a number outside int range
            // gives the default.
            return Integer.parseInt(optString(key, null).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public long optLong(String key, long defaultValue) {
        try {
            // Same rules as optInt, over the long range.
            return Long.parseLong(optString(key, null).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }
}
