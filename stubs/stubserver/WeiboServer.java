/*
 * Stand-in for the Weibo Open API at api.weibo.com: not the real service. It knows the users added
 * to it (addUser, with whom each follows) and the tokens it has handed out (issueToken: what the
 * Weibo client's SSO answer carries), and answers from what it is sent: friendships/friends/ids
 * lists whom the token's user follows, users/show shows a known user, statuses/upload_url_text
 * posts a status. A missing, unknown or expired token, a missing parameter or an unknown user
 * gets an error_code body (HTTP 200); an unknown path gets HTTP 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboServer {
    public static final String HOST = "api.weibo.com";

    private static final Map<String, String> names = new HashMap<String, String>();
    private static final Map<String, List<Long>> friends = new HashMap<String, List<Long>>();
    private static final Map<String, String> tokenUid = new HashMap<String, String>();
    private static final Map<String, Long> tokenExpiry = new HashMap<String, Long>();
    private static long nextStatusId = 1;

    private WeiboServer() {
    }

    public static void start() {
        StubServers.route(HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> params = StubServers.params(exchange);
                String body;
                try {
                    body = answer(path, exchange.getRequestMethod(), params);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (body == null) {
                    StubServers.send(exchange, 404, "application/json", error(path, 10014, "Request api not found"));
                } else {
                    StubServers.send(exchange, 200, "application/json", body);
                }
            }
        });
    }

    /** Adds (or replaces) a user with the ids of the users it follows. */
    public static synchronized void addUser(String uid, String name, long... follows) {
        names.put(uid, name);
        List<Long> ids = new ArrayList<Long>();
        for (long id : follows) {
            ids.add(id);
        }
        friends.put(uid, ids);
    }

    /** Signs a known user in: a new token good for expiresIn seconds. */
    public static synchronized String issueToken(String uid, long expiresIn) {
        if (!names.containsKey(uid)) {
            throw new IllegalArgumentException("unknown user " + uid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUid.put(token, uid);
        tokenExpiry.put(token, System.currentTimeMillis() + expiresIn * 1000);
        return token;
    }

    private static synchronized String answer(String path, String method, Map<String, String> params) throws JSONException {
        boolean known = path.equals("/2/friendships/friends/ids.json") || path.equals("/2/users/show.json")
                || path.equals("/2/statuses/upload_url_text.json") && "POST".equals(method);
        if (!known) {
            return null;
        }
        String token = params.get("access_token");
        if (token == null || token.length() == 0) {
            return error(path, 21301, "Auth failed");
        }
        String uid = tokenUid.get(token);
        if (uid == null) {
            return error(path, 21332, "Invalid access token");
        }
        if (System.currentTimeMillis() >= tokenExpiry.get(token)) {
            return error(path, 21327, "Token expired");
        }
        if (path.endsWith("/ids.json")) {
            List<Long> ids = friends.get(uid);
            int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 500;
            JSONArray page = new JSONArray(ids.subList(0, Math.min(count, ids.size())));
            return new JSONObject().put("ids", page).put("total_number", ids.size()).toString();
        }
        if (path.endsWith("/show.json")) {
            String who = params.get("uid");
            if (who == null) {
                return error(path, 10016, "Miss required parameter (uid)");
            }
            if (!names.containsKey(who)) {
                return error(path, 20003, "User does not exists");
            }
            return user(who).toString();
        }
        String status = params.get("status");
        if (status == null || status.length() == 0 || params.get("url") == null) {
            return error(path, 10016, "Miss required parameter (status, url)");
        }
        if (status.length() > 140) {
            return error(path, 20012, "Text too long, please input text less than 140 characters");
        }
        return new JSONObject().put("id", nextStatusId++).put("text", status).put("original_pic", params.get("url"))
                .put("user", user(uid)).toString();
    }

    private static JSONObject user(String uid) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(uid)).put("screen_name", names.get(uid))
                .put("avatar_large", "https://" + HOST + "/avatar/" + uid + ".jpg");
    }

    private static String error(String path, int code, String message) {
        try {
            return new JSONObject().put("request", path).put("error_code", code).put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
