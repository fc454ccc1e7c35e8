package com.solsabex.framework.network.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

import java.util.List;

/**
 * The framework's HTTP cache: the last answer body per URL with the time it was stored.
 * Filled by DataRequester (cache time > 0) and by the pages' cache requests.
 */
public class CacheTable extends BaseTable<CacheTable.CacheItem> {

    public static final String TABLE_NAME = "HTTP_CACHE_TABLE";

    public static class CacheItem {
        public String url;
        public String content;
        /** System.currentTimeMillis() when stored. */
        public long time;
    }

    public CacheTable(Database database) {
        super(database, TABLE_NAME);
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key, "
                + "URL varchar UNIQUE, CONTENT text, TIME integer)";
    }

    @Override
    public ContentValues getContentValues(CacheItem item) {
        ContentValues values = new ContentValues();
        values.put("URL", item.url);
        values.put("CONTENT", item.content);
        values.put("TIME", item.time);
        return values;
    }

    @Override
    public CacheItem getItemFromCursor(Cursor cursor) {
        CacheItem item = new CacheItem();
        item.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
        item.content = cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
        item.time = cursor.getLong(cursor.getColumnIndexOrThrow("TIME"));
        return item;
    }

    /**
     * The body stored for url, or null when there is none or it is older than maxAge ms
     * (maxAge <= 0: any age).
     */
    public String getCache(String url, long maxAge) {
        if (url == null) {
            return null;
        }
        List<CacheItem> items = query("URL = ?", new String[]{url}, null);
        if (items.isEmpty()) {
            return null;
        }
        CacheItem item = items.get(0);
        if (maxAge > 0 && System.currentTimeMillis() - item.time > maxAge) {
            return null;
        }
        return item.content;
    }

    /** Stores content as the body for url, replacing the one stored before. */
    public void putCache(String url, String content) {
        if (url == null || content == null) {
            return;
        }
        CacheItem item = new CacheItem();
        item.url = url;
        item.content = content;
        item.time = System.currentTimeMillis();
        save(item);
    }
}
