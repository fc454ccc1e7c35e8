/*
 * Tests run the requester against a loopback HTTP server on a free port, started before each test
 * and stopped after. /rank always returns a fixed success envelope and counts its hits. /login
 * succeeds only for a JSON POST with the right password, echoing the mobile as userName, and
 * otherwise returns an error envelope. Tests check bean filling from the envelope, error code and
 * message even when parse skips super, a no-response result for an unreachable port, and a cached
 * GET answered after the server stops.
 */
package com.solsabex.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvorio.teacher.base.bean.RankListResult;
import com.solsabex.framework.app.fragment.cache.CacheRequest;
import com.solsabex.framework.database.BaseDatabaseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRequesterTest {

    /**
     * Success envelope with the code as the string "0" and one list item.
     */
    private static final String RANK_BODY = "{\"code\":\"0\",\"message\":\"\",\"data\":{\"list\":"
            + "[{\"studentName\":\"\u674e\u96f7\",\"rank\":1,\"star\":3}]}}";

    private HttpServer server;
    private String base;
    /**
     * The cache test reads this to prove the second GET never reached the server.
     */
    private final AtomicInteger rankHits = new AtomicInteger();

    /** A bean whose parse does not call super. */
    public static class LoginBean extends DataResult {
        String userName;

        @Override
        public void parse(JSONObject json) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                userName = data.optString("userName");
            }
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rank", exchange -> {
            rankHits.incrementAndGet();
            send(exchange, RANK_BODY);
        });
        server.createContext("/login", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject body;
            // A body that is not JSON is treated as empty, so it fails the password check and gets
            // the error envelope.
            try {
                body = new JSONObject(read(exchange.getRequestBody()));
            } catch (org.json.JSONException e) {
                body = new JSONObject();
            }
            // All three must hold: method POST, a Content-Type of exactly application/json, and
            // password "secret".
            boolean ok = "POST".equals(exchange.getRequestMethod()) && "application/json".equals(type)
                    && "secret".equals(body.optString("password"));
            send(exchange, ok
                    ? "{\"code\":\"0\",\"message\":\"\",\"data\":{\"userName\":\"" + body.optString("mobile") + "\"}}"
                    : "{\"code\":\"20201\",\"message\":\"\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\",\"data\":null}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void successEnvelopeFillsBean() {
        // The last argument is -1L here, while the cache test passes 60000L.
        RankListResult result = new DataRequester<RankListResult>().get(base + "/rank", new RankListResult(), -1L);
        assertTrue(result.isAvailable());
        // The HTTP status is kept alongside the envelope data.
        assertEquals(200, result.getStatusCode());
        // RankListResult reads its items only when isAvailable() already holds inside parse.
        assertEquals(1, result.items.size());
        assertEquals("\u674e\u96f7", result.items.get(0).studentName);

        LoginBean login = new DataRequester<LoginBean>().post(base + "/login",
                "{\"mobile\":\"13800000000\",\"password\":\"secret\"}", new LoginBean());
        // Code "0" counts as success, and userName is the mobile value echoed by the server.
        assertTrue(login.isSuccess());
        assertEquals("13800000000", login.userName);
    }

    @Test
    public void errorEnvelopeIsFailureWithCodeAndMessage() {
        // The bean's parse skips super: the envelope is still read.
        LoginBean login = new DataRequester<LoginBean>().post(base + "/login",
                "{\"mobile\":\"13800000000\",\"password\":\"wrong\"}", new LoginBean());
        assertFalse(login.isSuccess());
        assertFalse(login.isAvailable());
        // The raw code and the error code both carry "20201" from the envelope.
        assertEquals("20201", login.getRawCode());
        assertEquals("20201", login.getErrorCode());
        assertEquals("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", login.getMessage());
        assertEquals(login.getMessage(), login.getErrorDescription());
    }

    @Test
    public void closedPortGivesFailedResult() throws IOException {
        int port;
        // Binds and closes a socket to get a port with nothing listening, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        DataResult result = new DataRequester<DataResult>().get("http://127.0.0.1:" + port + "/rank", new DataResult());
        assertFalse(result.isAvailable());
        // No response means no envelope was read, so the raw code stays empty.
        assertEquals(DataResult.STATUS_NO_RESPONSE, result.getStatusCode());
        assertEquals("", result.getRawCode());
    }

    @Test
    public void cachedGetIsAnsweredFromCacheTable() {
        // Creates the database before the cached requests.
        new BaseDatabaseHelper(RuntimeEnvironment.getApplication(), null, 1) { };
        String url = base + "/rank";
        // The first GET reaches the server and its response is stored; stopping the server means
        // the second GET can only be answered from the cache.
        new DataRequester<RankListResult>().get(url, new RankListResult(), 60000L);
        server.stop(0);

        RankListResult cached = new DataRequester<RankListResult>().get(url, new RankListResult(), 60000L);
        // One hit over two GETs.
        assertEquals(1, rankHits.get());
        assertTrue(cached.isAvailable());
        assertEquals("\u674e\u96f7", cached.items.get(0).studentName);

        // The pages' cache request reads the same entry.
        RankListResult page = (RankListResult) new CacheRequest(url, new RankListResult()).loadCache();
        assertNotNull(page);
        assertEquals(1, page.items.size());
    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The length given to sendResponseHeaders is the UTF-8 byte count, which differs from the
     * character count for the non-ASCII text. Closing the response stream ends the exchange.
     */
    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
