package com.solsabex.framework.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Handle of one SQLite database, given to the tables. The connection is opened on first use
 * (by the helper), so a Database can be made before the file exists.
 */
public class Database {

    private final SQLiteOpenHelper helper;

    public Database(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }
}
