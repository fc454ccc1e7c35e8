package com.solsabex.framework.network;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.cache.CacheTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Makes one HTTP call and fills the result bean passed in, which it returns. The call is
 * synchronous: callers run it on a background thread. A call that gets no answer gives a failed
 * result ({@link DataResult#getStatusCode()} = {@link DataResult#STATUS_NO_RESPONSE}), never an
 * exception.
 */
public class DataRequester<T extends DataResult> {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public DataRequester() {
    }

    /** GET without cache. */
    public T get(String url, T result) {
        return get(url, result, -1);
    }

    /**
     * GET. With cacheTime > 0 (ms) an answer stored in the HTTP cache table for this URL that
     * is younger than cacheTime is used instead of the network, and a fresh available answer is
     * stored there; -1 means no cache.
     */
    public T get(String url, T result, long cacheTime) {
        CacheTable cacheTable = null;
        if (cacheTime > 0) {
            cacheTable = DataBaseManager.getInstance().getTable(CacheTable.class);
            if (cacheTable != null) {
                String cached = cacheTable.getCache(url, cacheTime);
                if (cached != null) {
                    result.parseJsonString(cached);
                    return result;
                }
            }
        }
        execute("GET", url, null, result);
        if (cacheTable != null && result.isAvailable()) {
            cacheTable.putCache(url, result.getJsonString());
        }
        return result;
    }

    /** POST of a JSON body (Content-Type: application/json). Never cached. */
    public T post(String url, String body, T result) {
        execute("POST", url, body == null ? "" : body, result);
        return result;
    }

    private void execute(String method, String url, String body, DataResult result) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // An error status may still carry an envelope with the server's code and message.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            result.setStatusCode(status);
            result.parseJsonString(text);
        } catch (IOException | RuntimeException e) {
            // No connection, timeout, malformed or null URL.
            result.setTransportFailed();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
