package com.alnetix.bbsr.bband.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Cache of JSON strings keyed by action name, stored in a single table with at most one row per
 * action.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DataCache.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Any version change drops the table and recreates it empty, so all cached rows are lost. Bump
     * DATABASE_VERSION whenever the schema changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the cached data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);

    }
    /**
     * Without this override SQLiteOpenHelper throws on a downgrade. Here a downgrade also just
     * rebuilds the empty table.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
    public abstract static class JsonStrEntry implements BaseColumns {
        public static final String TABLE_NAME = "jsonstr_entry";
        public static final String COLUMN_NAME_TYPE = "action_type";
        public static final String COLUMN_NAME_JSON_STRING = "json_string";
        public static final String COLUMN_NAME_DATE_ADDED = "date_added";
    }
    private static final String TEXT_TYPE = " TEXT";

    private static final String COMMA_SEP = ",";
    /**
     * _ID as INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns it on insert.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + JsonStrEntry.TABLE_NAME + " (" +
                    JsonStrEntry._ID + " INTEGER PRIMARY KEY," +
                    JsonStrEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                    JsonStrEntry.COLUMN_NAME_JSON_STRING + TEXT_TYPE + COMMA_SEP +
                    JsonStrEntry.COLUMN_NAME_DATE_ADDED + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + JsonStrEntry.TABLE_NAME;

    /**
     * Deleting existing rows for this action before inserting keeps at most one row per action
     * name. A new value replaces the old one.
     */
    public void addJsonStr(String action_name, String json_str) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = JsonStrEntry.COLUMN_NAME_TYPE + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(action_name) };
        // Issue SQL statement.
        db.delete(JsonStrEntry.TABLE_NAME, selection, selectionArgs);
        ContentValues values = new ContentValues();
        // Minute resolution in the device's default time zone, formatted as year-month-day
        // hour:minute.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
        values.put(JsonStrEntry.COLUMN_NAME_TYPE, action_name);
        values.put(JsonStrEntry.COLUMN_NAME_JSON_STRING, json_str);
        values.put(JsonStrEntry.COLUMN_NAME_DATE_ADDED, now);
        // Insert the new row
        db.insert(
                JsonStrEntry.TABLE_NAME,
                null,
                values);
    }
    /**
     * Returns null when no row exists for the action name.
     */
    public String getJsonStr(String action_name) {
        String json_str = null;
        SQLiteDatabase db = this.getReadableDatabase();
// Only the json string column is needed.
        String[] projection = {
                JsonStrEntry.COLUMN_NAME_JSON_STRING,
        };

// Filter results by action type
        String selection = JsonStrEntry.COLUMN_NAME_TYPE + " = ?";
        String[] selectionArgs = {String.valueOf(action_name)};

        Cursor c  = db.query(
                JsonStrEntry.TABLE_NAME,  // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null                 // no sort order
        );
        // With no sort order the first row is arbitrary. addJsonStr keeps only one row per action,
        // so there is nothing else to choose from.
        if (c.getCount() > 0) {
            c.moveToFirst();
            json_str = c.getString(
                    c.getColumnIndexOrThrow(JsonStrEntry.COLUMN_NAME_JSON_STRING)
            );
        }
        c.close();
        return json_str;

    }


}
