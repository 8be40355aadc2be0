/*
 * Checks Volley requests that parse JSON with Gson and keep the raw text in a disk cache, and
 * cache tasks that read it back. A local server answers /map with an object, /list with a one-item
 * array and anything else with malformed text. Results arrive through listener lambdas that write
 * the field got. send and read first set got to the test object itself as a not-yet-answered
 * marker, and await idles the main looper until got changes.
 */
package com.netease.util.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.netease.util.SimpleDiskCacheUtils;
import com.netease.util.VolleyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    static class Item { int n; }
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final HttpServer server;
    /**
     * Holds the test instance while waiting, then the delivered result, error or null.
     */
    private Object got;

    public GsonRequestTest() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String p = ex.getRequestURI().getPath();
            byte[] b = (p.startsWith("/map") ? "{\"n\":1}" : p.startsWith("/list") ? "[{\"n\":2}]" : "{bad").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String p) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + p;
    }

    private Object await() throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 seconds, idling the main looper each time so
        // responses posted to it get delivered.
        for (int i = 0; i < 1000 && got == this; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got;
    }

    private Object send(Request<?> r) throws Exception {
        got = this;
        RequestQueue q = VolleyUtils.getRequestQueue(ctx);
        q.add(r);
        return await();
    }

    private Object read(CacheTask<?> t) throws Exception {
        got = this;
        t.execute();
        return await();
    }

    @Test
    public void parsedResultsAreCachedAndReadBack() throws Exception {
        // The listener and the error listener both write got, so the cast fails if an error came
        // back.
        Map<?, ?> m = (Map<?, ?>) send(new Gson4MapRequest(ctx, url("/map"), r -> got = r, e -> got = e));
        assertEquals(1.0, m.get("n"));
        // The cache is keyed by the request URL and holds the raw response text.
        assertEquals("{\"n\":1}", SimpleDiskCacheUtils.getSimpleDiskCache(ctx).get(url("/map")));
        m = (Map<?, ?>) read(new Gson4MapCacheTask(ctx, url("/map"), r -> got = r));
        assertEquals(1.0, m.get("n"));

        List<?> l = (List<?>) send(new Gson4MapListRequest(ctx, url("/list"), r -> got = r, e -> got = e));
        assertEquals(2.0, ((Map<?, ?>) l.get(0)).get("n"));
        l = (List<?>) read(new Gson4MapListCacheTask(ctx, url("/list"), r -> got = r));
        assertEquals(2.0, ((Map<?, ?>) l.get(0)).get("n"));

        // GsonRequest maps the same object onto Item, whose field n gets 1.
        assertEquals(1, ((Item) send(new GsonRequest<Item>(ctx, url("/map"), Item.class, r -> got = r, e -> got = e))).n);
    }

    @Test
    public void badTextIsAParseErrorAndUncachedIsAMiss() throws Exception {
        // The malformed text reaches the error listener as a ParseError.
        assertTrue(send(new GsonRequest<Item>(ctx, url("/bad"), Item.class, r -> got = r, e -> got = e)) instanceof ParseError);
        Request<?> r = new Gson4MapRequest(ctx, url("/map2"), x -> got = x, e -> got = e);
        // /map2 still gets the object from the server, but with caching off it is not written to
        // disk, so the cache task then delivers null.
        r.setShouldCache(false);
        assertNotNull(send(r));
        assertNull(read(new Gson4MapCacheTask(ctx, url("/map2"), x -> got = x)));
    }
}
