package com.solsabex.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One table of items of type T. Subclasses give the create SQL and the mapping between an item
 * and its row. Rows are written with insert-or-replace, so an item whose primary or UNIQUE key
 * is already stored replaces that row.
 */
public abstract class BaseTable<T> {

    private static final Pattern TABLE_NAME = Pattern.compile(
            "CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?[\"`\\[]?(\\w+)", Pattern.CASE_INSENSITIVE);

    private Database database;
    private String tableName;

    /**
     * @param database  the database; may be null when the table is given to
     *                  {@link BaseDatabaseHelper#addTable(Class, BaseTable)}, which sets it
     * @param tableName the table name; null takes the name from {@link #getCreateTableSql()}
     */
    public BaseTable(Database database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    public abstract String getCreateTableSql();

    public abstract ContentValues getContentValues(T item);

    public abstract T getItemFromCursor(Cursor cursor);

    public String getTableName() {
        if (tableName == null) {
            Matcher matcher = TABLE_NAME.matcher(getCreateTableSql());
            if (matcher.find()) {
                tableName = matcher.group(1);
            }
        }
        return tableName;
    }

    public Database getDatabase() {
        return database;
    }

    void attach(Database database) {
        if (this.database == null) {
            this.database = database;
        }
    }

    /** Stores the item; a stored row with the same key is replaced. Returns the row id, -1 on error. */
    public long save(T item) {
        return db().insertWithOnConflict(getTableName(), null, getContentValues(item),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the item over the stored row with the same key (stored when there is none). */
    public long updateItem(T item) {
        return save(item);
    }

    /** Writes the item's values into the rows matching where (null = all rows). Returns the count. */
    public int update(T item, String where, String[] whereArgs) {
        return db().update(getTableName(), getContentValues(item), where, whereArgs);
    }

    /** Deletes the rows matching where (null = all rows). Returns the count. */
    public int delete(String where, String[] whereArgs) {
        return db().delete(getTableName(), where, whereArgs);
    }

    public List<T> queryAll() {
        return query(null, null, null);
    }

    /** The items of the rows matching where (null = all), in orderBy order (null = row order). */
    public List<T> query(String where, String[] whereArgs, String orderBy) {
        List<T> items = new ArrayList<T>();
        Cursor cursor = database.getReadableDatabase()
                .query(getTableName(), null, where, whereArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                items.add(getItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private SQLiteDatabase db() {
        return database.getWritableDatabase();
    }
}
