/*
 * Stand-in for the ad wall's server (switch, adlist, adinfo, adrecord, the points callback), its
 * image resize hosts and its apk downloads: not the real service. Each POST's "data" field is
 * decrypted the way com.netease.util.Encrypt makes it (AES/ECB/PKCS5Padding, key
 * "NeteaseJfqParams", Base64) and answered from what the server holds: the ads its caller added
 * (addAd), the coin records each user ("appid,account") earned, where a points callback adds one,
 * the app ids whose wall is closed and the endpoints a test has taken down. Images are PNGs drawn at
 * the asked width; an ad's apk is a minimal real apk of its package (aapt builds it when the ad is
 * added), sent in chunks like over a slow link. Every request is kept, in order, in sent().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AdServer {
    /** The ad wall version the switch answers for. */
    public static final String VERSION = "1.0";
    /** App ids whose ad wall the switch answers as off. */
    public static final Set<String> closed = Collections.synchronizedSet(new HashSet<String>());
    /** Endpoints ("adlist", "adinfo", "adrecord", "apk", ...) that answer 503 as if down. */
    public static final Set<String> down = Collections.synchronizedSet(new HashSet<String>());

    private static final String[] HOSTS = { "m.163.com", "m.jfq.example", "jfq.example", "ads.example",
            "m.ads.example", "s.cimg.163.com", "imgsize.ph.126.net" };
    // by appid: appid, adName, actionType, points, pn, size, versionName, step, step_prompt, desc
    private static final Map<String, String[]> ads = new LinkedHashMap<String, String[]>();
    // by package: its apk
    private static final Map<String, byte[]> apks = new HashMap<String, byte[]>();
    private static final Pattern WIDTH = Pattern.compile("[._](\\d+)x\\d+");
    private static final Gson GSON = new Gson();
    private static final List<String> sent = new ArrayList<String>();
    private static final Map<String, List<Map<String, Object>>> records = new HashMap<String, List<Map<String, Object>>>();
    private static boolean started;

    private AdServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AdServer.handle(exchange);
            }
        };
        for (String host : HOSTS) {
            StubServers.route(host, handler);
        }
        started = true;
    }

    /** Each request as "endpoint decrypted-data" (POSTs) or "endpoint uri" (GETs), in arrival order. */
    public static List<String> sent() {
        synchronized (sent) {
            return new ArrayList<String>(sent);
        }
    }

    /**
     * Adds (or replaces) an ad the wall lists, with its package pn, whose apk (a minimal real one that
     * aapt builds) is served at http://ads.example/apk/{appid}.apk.
     */
    public static void addAd(String appid, String name, int actionType, int points, String pn, String size,
            String versionName, String step, String stepPrompt, String desc) {
        byte[] apk = buildApk(pn);
        synchronized (ads) {
            apks.put(pn, apk);
            ads.put(appid, new String[] { appid, name, String.valueOf(actionType), String.valueOf(points), pn, size,
                    versionName, step, stepPrompt, desc });
        }
    }

    /** Keeps a coin record for user ("appid,account"). */
    public static void record(String user, String ad, int points, long createTime) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ad", ad);
        row.put("points", points);
        row.put("createTime", createTime);
        synchronized (records) {
            List<Map<String, Object>> list = records.get(user);
            if (list == null) {
                list = new ArrayList<Map<String, Object>>();
                records.put(user, list);
            }
            list.add(row);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String kind = path.startsWith("/apk/") ? "apk" : path.startsWith("/ads/android/") ? name : "img";
        Map<String, String> params = StubServers.params(exchange);
        String json = params.containsKey("data") ? decrypt(params.get("data")) : null;
        Map<String, Object> data = json == null ? null
                : GSON.<Map<String, Object>>fromJson(json, new TypeToken<Map<String, Object>>() {
                }.getType());
        synchronized (sent) {
            sent.add(kind + " " + (json != null ? json : exchange.getRequestURI().toString()));
        }
        if (down.contains(kind)) {
            StubServers.send(exchange, 503, "text/plain", "down");
            return;
        }
        String appid = text(data, "appid");
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if ("switch".equals(kind)) {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("v", VERSION);
            v.put("s", closed.contains(appid) ? 0 : 1);
            answer.put("vs", Arrays.asList(v));
        } else if ("adlist".equals(kind)) {
            // the channel is the app the wall runs in
            answer.put("chnid", appid);
            answer.put("chntask", "http://ads.example/ads/android/task?appid=" + appid);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (String[] ad : ads()) {
                rows.add(row(ad, appid + "," + text(data, "user")));
            }
            answer.put("applist", rows);
        } else if ("adinfo".equals(kind) && ad(text(data, "adid"), 0) != null) {
            String[] ad = ad(text(data, "adid"), 0);
            Map<String, Object> row = row(ad, appid + "," + text(data, "user"));
            row.put("size", ad[5]);
            row.put("versionName", ad[6]);
            row.put("step", ad[7]);
            row.put("step_prompt", ad[8]);
            row.put("desc", ad[9]);
            row.put("ssUrls", Arrays.asList(image(ad[0] + "_shot1"), image(ad[0] + "_shot2")));
            answer.put("result", row);
        } else if ("adrecord".equals(kind)) {
            answer.put("content", page(text(data, "user"), (Number) data.get("size"), (Number) data.get("before")));
        } else if ("ntescpa".equals(kind) && ad(text(data, "pn"), 4) != null) {
            String[] ad = ad(text(data, "pn"), 4);
            record(text(data, "user"), ad[1], Integer.parseInt(ad[3]), System.currentTimeMillis());
            answer.put("code", 0);
        } else if ("task".equals(kind)) {
            StubServers.send(exchange, 200, "text/html", "<html><body>Install an app, do its task, get coins.</body></html>");
            return;
        } else if ("apk".equals(kind) && ad(name.replace(".apk", ""), 0) != null) {
            sendApk(exchange, ad(name.replace(".apk", ""), 0));
            return;
        } else if ("img".equals(kind)) {
            String url = URLDecoder.decode(exchange.getRequestURI().toString(), StandardCharsets.UTF_8);
            Matcher m = WIDTH.matcher(url);
            int width = m.find() ? Math.max(1, Math.min(256, Integer.parseInt(m.group(1)))) : 64;
            StubServers.send(exchange, 200, "image/png", png(width, width, url.hashCode()));
            return;
        } else {
            StubServers.send(exchange, 404, "text/plain", "unknown " + kind);
            return;
        }
        StubServers.send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private static String image(String name) {
        return "http://ads.example/img/" + name + ".png";
    }

    private static String text(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static List<String[]> ads() {
        synchronized (ads) {
            return new ArrayList<String[]>(ads.values());
        }
    }

    private static String[] ad(String value, int field) {
        for (String[] ad : ads()) {
            if (ad[field].equals(value)) {
                return ad;
            }
        }
        return null;
    }

    private static Map<String, Object> row(String[] ad, String user) {
        boolean done = false;
        synchronized (records) {
            List<Map<String, Object>> list = records.get(user);
            for (int i = 0; list != null && i < list.size(); i++) {
                done |= ad[1].equals(list.get(i).get("ad"));
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("appid", ad[0]);
        row.put("adName", ad[1]);
        row.put("adIconUrl", image(ad[0] + "_icon"));
        row.put("actionType", Integer.parseInt(ad[2]));
        row.put("points", Integer.parseInt(ad[3]));
        row.put("appStatus", done ? 1 : 0);
        row.put("pn", ad[4]);
        row.put("downloadUrl", "http://ads.example/apk/" + ad[0] + ".apk");
        return row;
    }

    /** The user's newest records older than before (when given), at most size of them. */
    private static List<Map<String, Object>> page(String user, Number size, Number before) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (records) {
            if (records.containsKey(user)) {
                list.addAll(records.get(user));
            }
        }
        Collections.sort(list, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get("createTime"), (Long) a.get("createTime"));
            }
        });
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : list) {
            if ((before == null || (Long) row.get("createTime") < before.longValue())
                    && (size == null || page.size() < size.intValue())) {
                page.add(row);
            }
        }
        return page;
    }

    private static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec("NeteaseJfqParams".getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad data: " + data, e);
        }
    }

    /** An apk of package pn with only its manifest, as aapt packages it. */
    private static byte[] buildApk(String pn) {
        try {
            File dir = Files.createTempDirectory("stub-apk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            File apk = new File(dir, "app.apk");
            Files.write(manifest.toPath(), ("<manifest package=\"" + pn + "\"/>").getBytes(StandardCharsets.UTF_8));
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-F", apk.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (aapt.waitFor() != 0) {
                throw new IllegalStateException("aapt failed for " + pn + ": " + output);
            }
            byte[] bytes = Files.readAllBytes(apk.toPath());
            apk.delete();
            manifest.delete();
            dir.delete();
            return bytes;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("no apk for " + pn, e);
        }
    }

    /** The ad's apk, sent in 16 pieces. */
    private static void sendApk(HttpExchange exchange, String[] ad) throws IOException {
        byte[] apk;
        synchronized (ads) {
            apk = apks.get(ad[4]);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length);
        OutputStream out = exchange.getResponseBody();
        int piece = (apk.length + 15) / 16;
        for (int off = 0; off < apk.length; off += piece) {
            out.write(apk, off, Math.min(piece, apk.length - off));
            out.flush();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                break;
            }
        }
        out.close();
    }

    /** A width x height PNG in one colour taken from seed. */
    private static byte[] png(int width, int height, int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(seed >> 16);
                raw.write(seed >> 8);
                raw.write(seed);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater());
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        byte[] ihdr = { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 };
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = body.length;
        out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n }, 0, 4);
        out.write(t, 0, 4);
        out.write(body, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c }, 0, 4);
    }
}
