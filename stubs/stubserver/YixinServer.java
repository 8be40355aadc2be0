/*
 * Stand-in for the Yixin open platform (open.yixin.im: OAuth) and the Yixin game API
 * (game.yixin.im/api): not the real services. Everything lives in memory and comes from what it
 * is sent: /oauth/authorize signs in the nick it is given (a new account per new nick; without
 * one it shows the sign-in form) and redirects with a one-time code; /oauth/token trades a code
 * or a refresh token, which stays good after use, for a token set whose expires_in is a day in
 * seconds (errors as "error_code"). The game API takes the tokens it issued (others: HTTP 401)
 * and answers {"code": 1, ...} on success, another code otherwise.
 * Each request is kept, as "path {params}", for received().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class YixinServer implements HttpHandler {
    private static boolean started;
    private static final List<String> received = new ArrayList<String>();

    private final Map<String, String> nicks = new LinkedHashMap<String, String>();    // account -> nick
    private final Map<String, String> codes = new HashMap<String, String>();          // code -> account
    private final Map<String, String> tokens = new HashMap<String, String>();         // access token -> account
    private final Map<String, String> refreshTokens = new HashMap<String, String>();  // refresh token -> account
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final Map<String, Map<String, BigDecimal>> boards = new HashMap<String, Map<String, BigDecimal>>();
    private final Set<String> players = new LinkedHashSet<String>();                  // accounts with play time

    public static synchronized void start() {
        if (!started) {
            YixinServer server = new YixinServer();
            StubServers.route("open.yixin.im", server);
            StubServers.route("game.yixin.im", server);
            started = true;
        }
    }

    /** The requests received so far, in order. */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StubServers.params(ex);
        synchronized (received) {
            received.add(path + " " + p);
        }
        try {
            synchronized (this) {
                if (host.startsWith("open.") && path.equals("/oauth/authorize")) {
                    authorize(ex, p);
                } else if (host.startsWith("open.") && path.equals("/oauth/token")) {
                    StubServers.send(ex, 200, "application/json", token(p).toString());
                } else if (host.startsWith("game.") && path.startsWith("/api/")) {
                    String account = tokens.get(p.get("access_token"));
                    if (account == null) {
                        StubServers.send(ex, 401, "application/json", "{\"code\":401,\"msg\":\"invalid access_token\"}");
                    } else {
                        StubServers.send(ex, 200, "application/json", api(path.substring(5), account, p).toString());
                    }
                } else {
                    StubServers.send(ex, 404, "text/plain", "not found: " + path);
                }
            }
        } catch (JSONException e) {
            StubServers.send(ex, 500, "text/plain", e.toString());
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_url");
        if (!"code".equals(p.get("response_type")) || blank(p.get("client_id")) || blank(redirect)) {
            StubServers.send(ex, 400, "text/html", "<html><body>invalid request</body></html>");
            return;
        }
        String nick = p.get("nick");
        if (blank(nick)) {
            StringBuilder form = new StringBuilder("<html><body><form method=\"post\">");
            for (Map.Entry<String, String> e : p.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue().replace("\"", "&quot;")).append("\"/>");
            }
            form.append("<input name=\"nick\"/><input type=\"submit\"/></form></body></html>");
            StubServers.send(ex, 200, "text/html", form.toString());
            return;
        }
        // Unlike a real sign-in, this stub asks for no password: any non-blank nick is accepted. A
        // nick that is already known reuses its account, and a new nick gets the next "yx" number.
        String account = null;
        for (Map.Entry<String, String> e : nicks.entrySet()) {
            if (e.getValue().equals(nick)) {
                account = e.getKey();
            }
        }
        if (account == null) {
            account = "yx" + (nicks.size() + 1);
            nicks.put(account, nick);
        }
        String code = newId();
        codes.put(code, account);
        String state = p.get("state") == null ? "" : "&state=" + p.get("state");
        ex.getResponseHeaders().set("Location", redirect + (redirect.indexOf('?') < 0 ? '?' : '&') + "code=" + code + state);
        StubServers.send(ex, 302, "text/plain", "");
    }

    private JSONObject token(Map<String, String> p) throws JSONException {
        String account = null;
        // Here client_id and client_secret only have to be non-blank. An OAuth 2.0 server instead
        // checks them against the clients registered with it.
        if (blank(p.get("client_id")) || blank(p.get("client_secret"))) {
            return error("invalid_client");
        } else if ("authorization_code".equals(p.get("grant_type"))) {
            account = codes.remove(p.get("code"));
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            account = refreshTokens.get(p.get("refresh_token"));
        } else {
            return error("unsupported_grant_type");
        }
        if (account == null) {
            return error("invalid_grant");
        }
        String access = newId();
        String refresh = newId();
        tokens.put(access, account);
        refreshTokens.put(refresh, account);
        // expires_in is reported as 86400 seconds, which under OAuth 2.0 is the access token's
        // lifetime, but this stub never checks it. Issued access and refresh tokens are never
        // removed, so each one keeps working until the JVM ends, even after a refresh.
        return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 86400);
    }

    private JSONObject api(String call, String me, Map<String, String> p) throws JSONException {
        String other = p.get("account");
        if (call.equals("user/info")) {
            return ok().put("userinfo", account(me));
        } else if (call.equals("friend/list")) {
            JSONArray list = new JSONArray();
            for (String f : friendsOf(me)) {
                list.put(account(f));
            }
            return ok().put("list", list);
        } else if (call.equals("friend/add")) {
            if (!nicks.containsKey(other) || other.equals(me)) {
                return fail(404, "no such account: " + other);
            }
            friendsOf(me).add(other);
            friendsOf(other).add(me);
            return ok();
        } else if (call.startsWith("message/")) {
            boolean toAccount = call.equals("message/invite") || call.equals("message/sendappmsg")
                    || call.equals("message/sendp2pmsg");
            if (!toAccount && !call.equals("message/sendappcirclemsg") && !call.equals("message/sendcirclemsg")) {
                return fail(404, "unknown call: " + call);
            }
            if (toAccount && !nicks.containsKey(other)) {
                return fail(404, "no such account: " + other);
            }
            try {
                if (blank(new JSONObject(String.valueOf(p.get("content"))).optString("title"))) {
                    return fail(400, "content without a title");
                }
            } catch (JSONException e) {
                return fail(400, "content is not JSON");
            }
            return ok();
        } else if (call.equals("stat/playtime")) {
            try {
                if (Long.parseLong(p.get("start")) >= Long.parseLong(p.get("end"))) {
                    return fail(400, "start not before end");
                }
            } catch (NumberFormatException e) {
                return fail(400, "bad start/end");
            }
            players.add(me);
            return ok();
        } else if (call.startsWith("board/friends/") || call.startsWith("board/top/")) {
            Map<String, BigDecimal> board = board(call.substring(call.lastIndexOf('/') + 1));
            final Map<String, BigDecimal> scores = new HashMap<String, BigDecimal>(board);
            if (call.startsWith("board/friends/")) {
                Set<String> circle = new LinkedHashSet<String>(friendsOf(me));
                circle.add(me);
                scores.keySet().retainAll(circle);
            }
            List<String> ranked = new ArrayList<String>(scores.keySet());
            Collections.sort(ranked, new Comparator<String>() {
                public int compare(String a, String b) {
                    return scores.get(b).compareTo(scores.get(a));
                }
            });
            int limit = p.get("limit") == null ? 0 : Integer.parseInt(p.get("limit"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < ranked.size() && (limit <= 0 || i < limit); i++) {
                list.put(account(ranked.get(i)).put("value", scores.get(ranked.get(i))));
            }
            return ok().put("boardList", list);
        } else if (call.startsWith("board/") && call.indexOf('/', 6) < 0) {
            try {
                board(call.substring(6)).put(me, new BigDecimal(String.valueOf(p.get("value"))));
            } catch (NumberFormatException e) {
                return fail(400, "bad value");
            }
            return ok();
        }
        return fail(404, "unknown call: " + call);
    }

    private Set<String> friendsOf(String account) {
        if (!friends.containsKey(account)) {
            friends.put(account, new LinkedHashSet<String>());
        }
        return friends.get(account);
    }

    private Map<String, BigDecimal> board(String name) {
        name = name.toLowerCase();
        if (!boards.containsKey(name)) {
            boards.put(name, new HashMap<String, BigDecimal>());
        }
        return boards.get(name);
    }

    private JSONObject account(String id) throws JSONException {
        return new JSONObject().put("accountId", id).put("nick", nicks.get(id)).put("icon", "")
                .put("ingame", players.contains(id));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 1);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject error(String error) throws JSONException {
        return new JSONObject().put("error_code", 400).put("error", error);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
