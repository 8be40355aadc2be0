// Stand-in for the outside servers (not the real services): see the class comment below.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in network for the outside servers the app talks to (Weibo, Yixin, the ad server, image
 * hosts). Not the real services: one HTTP server on port 80 and one HTTPS server on port 443, bound
 * to a fresh loopback address, hand each request to the handler registered for its Host header.
 * Every registered host name is written into the file that -Djdk.net.hosts.file names, so the
 * app's URLs stay as written and resolve to this machine. The HTTPS certificate is the one the
 * build makes (-Dstub.keystore); the test JVM trusts it through javax.net.ssl.trustStore.
 */
public final class StubServers {
    private static final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();
    private static String address;

    private StubServers() {
    }

    /** Serves host with handler, starting the servers on first use. */
    public static synchronized void route(String host, HttpHandler handler) {
        routes.put(host, handler);
        try {
            start();
            writeHosts();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers", e);
        }
    }

    private static void start() throws Exception {
        if (address != null) {
            return;
        }
        Random random = new Random();
        String ip = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (2 + random.nextInt(250));
        InetAddress bind = InetAddress.getByAddress(ipBytes(ip));
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') >= 0) {
                    host = host.substring(0, host.indexOf(':'));
                }
                HttpHandler handler;
                synchronized (StubServers.class) {
                    handler = routes.get(host);
                }
                try {
                    if (handler == null) {
                        send(exchange, 404, "text/plain", "no stand-in for " + host);
                    } else {
                        handler.handle(exchange);
                    }
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, 80), 0);
        http.createContext("/", dispatch);
        http.setExecutor(Executors.newCachedThreadPool(daemons()));
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, 443), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", dispatch);
        https.setExecutor(Executors.newCachedThreadPool(daemons()));
        https.start();
        address = ip;
    }

    private static byte[] ipBytes(String ip) {
        String[] parts = ip.split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) Integer.parseInt(parts[i]);
        }
        return b;
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        };
    }

    private static void writeHosts() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            return;
        }
        // Each call rewrites the whole hosts file, so while jdk.net.hosts.file is set only
        // localhost and the routed hosts resolve, and every routed host maps to the one random
        // loopback address chosen in start(). This differs from the real network, where these
        // names resolve through DNS to the services' own addresses.
        StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : routes.keySet()) {
            sb.append(address).append(' ').append(host).append('\n');
        }
        FileWriter w = new FileWriter(file);
        try {
            w.write(sb.toString());
        } finally {
            w.close();
        }
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The query string and a form body, decoded into one map. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body(exchange), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
