package com.solsabex.framework.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsabex.framework.network.cache.CacheTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's SQLite database. Subclasses add their tables in {@link #initTables(Database)}; the
 * framework's HTTP cache table is always there. Each time the database is opened, every table
 * that does not exist yet is created from its create SQL, so a table added in a later release
 * needs no version change. Making a helper registers it with {@link DataBaseManager}.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    private final Database database;
    private final Map<Class<?>, BaseTable> tables = new LinkedHashMap<Class<?>, BaseTable>();

    public BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        database = new Database(this);
        addTable(CacheTable.class, new CacheTable(database));
        initTables(database);
        DataBaseManager.getInstance().setDatabaseHelper(this);
    }

    /** Adds the app's tables with {@link #addTable(Class, BaseTable)}. */
    public void initTables(Database database) {
    }

    /** Registers table under key (the class callers pass to DataBaseManager.getTable). */
    public void addTable(Class<?> key, BaseTable table) {
        table.attach(database);
        synchronized (tables) {
            tables.put(key, table);
        }
    }

    public BaseTable getTable(Class<?> key) {
        synchronized (tables) {
            return tables.get(key);
        }
    }

    public Database getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored rows are kept; tables new in this version are created.
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        BaseTable[] all;
        synchronized (tables) {
            all = tables.values().toArray(new BaseTable[0]);
        }
        for (BaseTable table : all) {
            if (!exists(db, table.getTableName())) {
                db.execSQL(table.getCreateTableSql());
            }
        }
    }

    private static boolean exists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
                new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
