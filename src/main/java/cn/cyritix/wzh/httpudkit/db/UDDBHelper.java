/*
 * Keeps one row per download key in a one-table SQLite database, holding the URL, save path, bytes
 * written, total length and status. getHelper lazily makes a single process-wide instance, and
 * each accessor is synchronized on it, so each single call runs alone, though a sequence of calls
 * can interleave with other threads. saveEntity writes whole rows, while updateDLStatus and
 * updateCurrentSize change one column of a row that must already exist.
 */
package cn.cyritix.wzh.httpudkit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cyritix.wzh.httpudkit.db.entity.DLDBEntity;
import cn.sytalor.core.AppCoreKit;

/**
 * The download records, one row per unique key, in the kit's own SQLite database, so an
 * interrupted download can resume from the size it had reached.
 */
public class UDDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "httpudkit.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade on an
     * existing database when this is higher.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_DL = "dl_record";
    private static final String COL_UNIQUE_KEY = "unique_key";
    private static final String COL_DL_URL = "dl_url";
    private static final String COL_SAVE_FILE = "save_file";
    private static final String COL_CURRENT_SIZE = "current_size";
    private static final String COL_TOTAL_SIZE = "total_size";
    private static final String COL_DL_STATUS = "dl_status";

    /**
     * Volatile so the double-checked lock in getHelper hands other threads a fully built helper.
     */
    private static volatile UDDBHelper sHelper;

    /**
     * Opens the database with the Application held by AppCoreKit, which must be initialised.
     */
    public static UDDBHelper getHelper() {
        if (sHelper == null) {
            synchronized (UDDBHelper.class) {
                // Checked again under the lock, so two threads that both saw null do not each
                // build a helper.
                if (sHelper == null) {
                    // The Application context lives as long as the process, like this helper.
                    sHelper = new UDDBHelper(AppCoreKit.getInstance().getApplication());
                }
            }
        }
        return sHelper;
    }

    private UDDBHelper(Context context) {
        // The null factory gives default cursors; the file is opened, and onCreate run on first
        // use, only when a database is first requested.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unique_key as primary key is what lets saveEntity's CONFLICT_REPLACE overwrite the row
        // with the same key; total_size defaults to -1 for an unknown length and dl_status to 0,
        // STATUS_WAIT.
        db.execSQL("CREATE TABLE " + TABLE_DL + " ("
                + COL_UNIQUE_KEY + " TEXT PRIMARY KEY, "
                + COL_DL_URL + " TEXT, "
                + COL_SAVE_FILE + " TEXT, "
                + COL_CURRENT_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + COL_TOTAL_SIZE + " INTEGER NOT NULL DEFAULT -1, "
                + COL_DL_STATUS + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the record of the key, or null when there is none
     */
    public synchronized DLDBEntity getEntity(String uniqueKey) {
        // The key is bound as a selection argument, not spliced into the SQL; a null column list
        // reads every column.
        Cursor cursor = getReadableDatabase().query(TABLE_DL, null, COL_UNIQUE_KEY + " = ?",
                new String[]{uniqueKey}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DLDBEntity entity = new DLDBEntity();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the result.
            entity.setUniqueKey(cursor.getString(cursor.getColumnIndexOrThrow(COL_UNIQUE_KEY)));
            entity.setDlUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_DL_URL)));
            entity.setSaveFile(cursor.getString(cursor.getColumnIndexOrThrow(COL_SAVE_FILE)));
            entity.setCurrentSize(cursor.getLong(cursor.getColumnIndexOrThrow(COL_CURRENT_SIZE)));
            entity.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TOTAL_SIZE)));
            entity.setDlStatus(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DL_STATUS)));
            return entity;
        } finally {
            // Runs on every exit, the early null return included.
            cursor.close();
        }
    }

    /**
     * Inserts the record, or replaces the one with the same key.
     */
    public synchronized void saveEntity(DLDBEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COL_UNIQUE_KEY, entity.getUniqueKey());
        values.put(COL_DL_URL, entity.getDlUrl());
        values.put(COL_SAVE_FILE, entity.getSaveFile());
        values.put(COL_CURRENT_SIZE, entity.getCurrentSize());
        values.put(COL_TOTAL_SIZE, entity.getTotalSize());
        values.put(COL_DL_STATUS, entity.getDlStatus());
        // CONFLICT_REPLACE deletes the row with this key and inserts the new one, so any column
        // not put would fall back to its default; all six are put here.
        getWritableDatabase().insertWithOnConflict(TABLE_DL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the status of an existing record; a key without a record is left alone.
     */
    public synchronized void updateDLStatus(String uniqueKey, int dlStatus) {
        ContentValues values = new ContentValues();
        values.put(COL_DL_STATUS, dlStatus);
        getWritableDatabase().update(TABLE_DL, values, COL_UNIQUE_KEY + " = ?", new String[]{uniqueKey});
    }

    /**
     * Records how far a running download has written.
     */
    public synchronized void updateCurrentSize(String uniqueKey, long currentSize) {
        ContentValues values = new ContentValues();
        values.put(COL_CURRENT_SIZE, currentSize);
        // Changes nothing when no row has the key; DLSaveImpl calls it only after saveEntity has
        // written the row.
        getWritableDatabase().update(TABLE_DL, values, COL_UNIQUE_KEY + " = ?", new String[]{uniqueKey});
    }

    public synchronized void deleteEntity(String uniqueKey) {
        // Deleting a key with no row does nothing.
        getWritableDatabase().delete(TABLE_DL, COL_UNIQUE_KEY + " = ?", new String[]{uniqueKey});
    }
}
