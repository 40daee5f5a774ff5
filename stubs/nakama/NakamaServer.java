// Plain stand-in of the Nakama game server (a game's server, not rebuilt here): it serves, on a loopback
// port, the custom-auth and remote-config RPCs that take the http key, and with a token that it issued
// the storage API and the game's RPCs that RRNakama calls. All its state lives in memory.
// Run: NakamaServer PORT HTTP_KEY CONFIG_FILE TOKEN_LIFETIME_SECONDS
package nakama;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class NakamaServer {
    private final HttpServer server;
    private final String httpKey;
    private final String config;
    private final long tokenLifetimeSeconds;
    private final Map<String, JSONObject> usersByLogin = new HashMap<>();
    private final Map<String, JSONObject> usersById = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> storage = new HashMap<>();
    private final List<JSONObject> leaderboard = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        NakamaServer server = new NakamaServer(Integer.parseInt(args[0]), args[1],
                new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8), Long.parseLong(args[3]));
        System.out.println("Nakama stand-in listening on 127.0.0.1:" + server.getPort());
    }

    public NakamaServer(int port, String httpKey, String config, long tokenLifetimeSeconds) throws IOException {
        this.httpKey = httpKey;
        this.config = config;
        this.tokenLifetimeSeconds = tokenLifetimeSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            answer = route(exchange).toString();
        } catch (RequestException e) {
            status = e.status;
            answer = error(e.getMessage(), e.code);
        } catch (JSONException e) {
            status = 400;
            answer = error(e.getMessage(), 3);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message, int code) {
        Map<String, Object> json = new HashMap<>();
        json.put("error", message);
        json.put("message", message);
        json.put("code", code);
        return new JSONObject(json).toString();
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        if (query != null && query.startsWith("http_key=")) {
            if (!query.substring("http_key=".length()).equals(httpKey)) {
                throw new RequestException(401, 16, "HTTP key invalid");
            }
            if (method.equals("POST") && path.equals("/v2/rpc/rpcAuthenticateCustom")) {
                return payload(authenticate(unwrap(body)).toString());
            }
            if (method.equals("GET") && path.equals("/v2/rpc/rc")) {
                return payload(config);
            }
            throw new RequestException(404, 5, "RPC function not found");
        }

        JSONObject user = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/v2/storage") && method.equals("PUT")) {
            return writeStorage(user, new JSONObject(body).getJSONArray("objects"));
        }
        if (path.equals("/v2/storage") && method.equals("POST")) {
            return readStorage(user, new JSONObject(body).getJSONArray("object_ids"));
        }
        if (path.startsWith("/v2/rpc/") && method.equals("POST")) {
            Object payload = rpc(user, path.substring("/v2/rpc/".length()), new JSONObject(unwrap(body)));
            return payload(payload.toString());
        }
        throw new RequestException(404, 5, "Not found");
    }

    private static JSONObject payload(String payload) throws JSONException {
        return new JSONObject().put("payload", payload);
    }

    // An RPC body is either a JSON string holding the payload, or the payload itself.
    private static String unwrap(String body) throws JSONException {
        Object value = new JSONTokener(body).nextValue();
        return value instanceof String ? (String) value : body;
    }

    private JSONObject authenticate(String login) throws JSONException {
        JSONObject user = usersByLogin.get(login);
        if (user == null) {
            String id = UUID.randomUUID().toString();
            user = new JSONObject().put("id", id)
                    .put("metadata", new JSONObject().put("help_id", String.format("%06d", new Random().nextInt(1000000))));
            usersByLogin.put(login, user);
            usersById.put(id, user);
        }
        String id = user.getString("id");
        long expiry = System.currentTimeMillis() / 1000 + tokenLifetimeSeconds;
        String claims = new JSONObject().put("uid", id).put("exp", expiry).toString();
        // The token has the JWT shape but is unsigned: its header names no algorithm and its last
        // part is a random id, where Nakama signs its tokens. It passes only because the tokens
        // map remembers it, so no token outlives this process.
        String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims) + "." + UUID.randomUUID();
        tokens.put(token, id);
        return new JSONObject().put("token", token).put("user_id", id);
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject authorize(String authorization) throws JSONException {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        String id = tokens.get(token);
        if (id == null) {
            throw new RequestException(401, 16, "Auth token invalid");
        }
        String claims = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
        if (System.currentTimeMillis() / 1000 >= new JSONObject(claims).getLong("exp")) {
            tokens.remove(token);
            throw new RequestException(401, 16, "Auth token invalid");
        }
        return usersById.get(id);
    }

    private JSONObject writeStorage(JSONObject user, JSONArray objects) throws JSONException {
        JSONArray acks = new JSONArray();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            // Any version sent with the object is replaced by a random one, so a write never fails
            // on a version mismatch as Nakama's conditional writes can. The value is also stored
            // without Nakama's check that it holds a JSON object.
            object.put("user_id", user.getString("id")).put("version", UUID.randomUUID().toString());
            storage.put(storageKey(object), object);
            acks.put(new JSONObject().put("collection", object.getString("collection"))
                    .put("key", object.getString("key")).put("version", object.getString("version"))
                    .put("user_id", object.getString("user_id")));
        }
        return new JSONObject().put("acks", acks);
    }

    private JSONObject readStorage(JSONObject user, JSONArray objectIds) throws JSONException {
        JSONArray objects = new JSONArray();
        for (int i = 0; i < objectIds.length(); i++) {
            JSONObject object = storage.get(storageKey(objectIds.getJSONObject(i)));
            // Owner read (1) lets only the owner read; public read (2) lets anyone.
            if (object != null && (object.getString("user_id").equals(user.getString("id")) || object.getInt("permission_read") == 2)) {
                objects.put(object);
            }
        }
        return new JSONObject().put("objects", objects);
    }

    private static String storageKey(JSONObject object) throws JSONException {
        return object.getString("user_id") + "/" + object.getString("collection") + "/" + object.getString("key");
    }

    private Object rpc(JSONObject caller, String id, JSONObject payload) throws JSONException {
        switch (id) {
            case "rpcSetUserMetaData":
                user(payload).getJSONObject("metadata").put("object_id", payload.getString("object_id"));
                return "{}";
            case "rpcGetAccount":
                JSONObject account = user(payload);
                return new JSONObject().put("user", new JSONObject().put("id", account.getString("id")))
                        .put("metadata", account.getJSONObject("metadata"));
            case "rpcSaveData":
                user(payload).put("data", payload.getString("data"));
                return "{}";
            case "rpcLoadData":
                JSONObject owner = user(payload);
                return owner.has("data") ? new JSONObject().put("value", new JSONObject(owner.getString("data"))) : "{}";
            case "rpcSaveLeaderboardResult":
                leaderboard.add(payload.put("user_id", caller.getString("id")));
                return "{}";
            case "rpcGetLeaderboardForLevel":
                JSONArray results = new JSONArray();
                for (JSONObject result : leaderboard) {
                    if (matches(result, payload)) {
                        results.put(result);
                    }
                }
                return results;
            default:
                throw new RequestException(404, 5, "RPC function not found");
        }
    }

    private JSONObject user(JSONObject payload) throws JSONException {
        JSONObject user = usersById.get(payload.optString("user_id"));
        if (user == null) {
            throw new RequestException(404, 5, "User not found: " + payload.optString("user_id"));
        }
        return user;
    }

    private static boolean matches(JSONObject result, JSONObject query) throws JSONException {
        for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!result.has(key) || !String.valueOf(result.get(key)).equals(String.valueOf(query.get(key)))) {
                return false;
            }
        }
        return true;
    }

    private static class RequestException extends RuntimeException {
        final int status;
        final int code;

        RequestException(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
