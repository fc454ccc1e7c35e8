package com.solsabex.framework.app.fragment.cache;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.network.cache.CacheTable;

/**
 * A page's request for its cached answer: the URL the answer is stored under and the result
 * bean to fill from it. The page loads it before its network call ({@link #loadCache()}, handed
 * to onCacheLoaded) and stores the fresh answer afterwards ({@link #saveCache(DataResult)}).
 * Both touch the database: call them off the UI thread.
 */
public class CacheRequest {

    private final String url;
    private final DataResult template;

    public CacheRequest(String url, DataResult template) {
        this.url = url;
        this.template = template;
    }

    public String getUrl() {
        return url;
    }

    public DataResult getTemplate() {
        return template;
    }

    /** The template filled from the body cached for the URL, or null when none is usable. */
    public DataResult loadCache() {
        CacheTable table = DataBaseManager.getInstance().getTable(CacheTable.class);
        if (table == null || template == null) {
            return null;
        }
        String content = table.getCache(url, -1);
        if (content == null) {
            return null;
        }
        template.parseJsonString(content);
        return template.isAvailable() ? template : null;
    }

    /** Stores the body of a fresh available result under the URL; other results are not kept. */
    public void saveCache(DataResult fresh) {
        if (fresh == null || !fresh.isAvailable()) {
            return;
        }
        CacheTable table = DataBaseManager.getInstance().getTable(CacheTable.class);
        if (table != null) {
            table.putCache(url, fresh.getJsonString());
        }
    }
}
