/*
 * Runs a local HTTP server and checks the client's disk-cached GET. A response with Last-Modified
 * is stored, the next request sends If-Modified-Since, and a 304 is answered from the cache.
 * removeCache drops the entry, and responses without Last-Modified or with an error status are not
 * stored. The server records each If-Modified-Since header in request order, so tests read ims by
 * request index.
 */
package com.netease.util.net;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeteaseHttpClientTest {
    private HttpServer server;
    /**
     * One entry per request, null when the header was absent.
     */
    private final List<String> ims = new ArrayList<String>();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String p = ex.getRequestURI().getPath(), since = ex.getRequestHeaders().getFirst("If-Modified-Since");
                ims.add(since);
                // /err always gets 500; otherwise a request that sends back LM1 gets 304, and
                // anything else gets 200 with "body" plus the path.
                int code = p.equals("/err") ? 500 : "LM1".equals(since) ? 304 : 200;
                if (p.equals("/lm")) ex.getResponseHeaders().add("Last-Modified", "LM1");
                byte[] b = (code == 200 ? "body" + p : "").getBytes("UTF-8");
                // A length of -1 tells the server that the 304 has no body.
                ex.sendResponseHeaders(code, code == 304 ? -1 : b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        server.start();
        // a full pool fails a request after 2 s instead of leaving it waiting
        ConnManagerParams.setTimeout(NeteaseHttpClient.getHttpClient(new BasicHttpParams()).getParams(), 2000);
        NeteaseHttpClient.getCache(ctx).close(); // a cache left by an earlier test's directory
        NeteaseHttpClient.initCache(ctx);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String get(String path) {
        return NeteaseHttpClient.getforCache(new HttpGet(url(path)));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void storesRevalidatesAndRemoves() {
        assertEquals("body/lm", get("/lm"));
        assertEquals("body/lm", get("/lm")); // 304 answered from the disk cache
        // The second request carried the stored Last-Modified value.
        assertEquals("LM1", ims.get(1));
        NeteaseHttpClient.removeCache(ctx, url("/lm"));
        assertEquals("body/lm", get("/lm"));
        // After removal the third request sends no validator, so its body comes from a fresh 200.
        assertNull(ims.get(2));
    }

    @Test
    public void noLastModifiedIsNotStoredAndErrorsGiveNull() {
        assertEquals("body/x", get("/x"));
        get("/x");
        // /x sends no Last-Modified, so nothing was stored and the second request sent no
        // validator.
        assertNull(ims.get(1));
        assertNull(get("/err"));
        assertNull(NeteaseHttpClient.getforCache(null));
    }

    @Test
    public void errorResponsesGiveTheirConnectionsBack() {
        for (int i = 0; i < 10; i++) assertNull(get("/err")); // as many as the pool holds
        // If any of the ten failures had kept its connection, this request would wait on the pool
        // and fail after the 2-second timeout set in setUp.
        assertEquals("body/x", get("/x"));
    }
}
