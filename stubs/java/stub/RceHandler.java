/*
 * Stand-in for the RCE server (the RCE library's HttpClientHelper talks to it under /rce/api/ and
 * /rce/css/): in-memory data seeded from stubs/data/rce.json (staff with passwords, companies, friend
 * requests, groups, the file-transfer robot), answering {code, msg, result}, keeping what the calls
 * change. Login sets the session cookie; uploaded files are kept and served back (an empty one is
 * refused); app/version names the latest app. /echo answers what it was sent (for the HTTP client's
 * own checks).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okio.Okio;

public final class RceHandler implements HttpHandler {
    static final int SUCCESS = 10000;
    static final int PASSWORD_NOT_MATCH = 10101;
    static final int FRIEND_ALREADY_CREATED = 10601;
    static final int FRIEND_REQUEST_TIMEOUT = 10602;
    static final String COOKIE = "RCESESSION";

    private static JsonObject data;
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    /** How long (ms) the answer to a logout is held back, as on a slow network; tests set it. */
    public static volatile long logoutDelay;

    public static void register(HttpServer server) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/data/rce.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
        server.createContext("/rce/", new RceHandler());
    }

    /** The server's data as the calls left it. */
    public static JsonObject data() {
        return data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/rce/(api|css)/", "");
        try {
            if (path.equals("echo")) {
                echo(ex, ex.getRequestMethod());
                return;
            }
            if (path.equals("user/logout")) {
                Thread.sleep(logoutDelay);
            }
            synchronized (RceHandler.class) {
                route(ex, ex.getRequestMethod(), path);
            }
        } catch (RuntimeException | InterruptedException e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange ex, String method, String path) throws IOException {
        String[] p = path.split("/");
        String me = sessionUser(ex);
        if (method.equals("POST") && path.equals("user/login")) {
            login(ex, json(ex));
        } else if (method.equals("POST") && path.equals("user/verify_password")) {
            if (me == null) {
                StubServer.send(ex, 401, "text/plain", new byte[0]);
            } else {
                boolean ok = staff(me).get("password").getAsString().equals(json(ex).get("password").getAsString());
                answer(ex, SUCCESS, "ok", new JsonPrimitive(String.valueOf(ok)));
            }
        } else if (method.equals("POST") && path.equals("user/logout")) {
            if (me != null) {
                sessions.remove(session(ex));
            }
            answer(ex, SUCCESS, "ok", null);
        } else if (method.equals("GET") && path.equals("staffs")) {
            JsonArray infos = new JsonArray();
            for (JsonElement staff : data.getAsJsonArray("staff")) {
                infos.add(staff.getAsJsonObject().get("info"));
            }
            answer(ex, SUCCESS, "ok", infos);
        } else if (p[0].equals("staffs") && p.length >= 2 && staff(p[1]) != null) {
            staffCall(ex, method, staff(p[1]), p.length > 2 ? p[2] : "");
        } else if (p[0].equals("friends") && me != null) {
            friendCall(ex, method, me, p);
        } else if (method.equals("GET") && path.equals("robots/file_transfer")) {
            answer(ex, SUCCESS, "ok", data.get("robot"));
        } else if (method.equals("GET") && p[0].equals("groups") && p.length == 2 && find("groups", "id", p[1]) != null) {
            answer(ex, SUCCESS, "ok", find("groups", "id", p[1]));
        } else if (method.equals("GET") && path.equals("app/version") && data.has("version")) {
            answer(ex, SUCCESS, "ok", version());
        } else if (method.equals("POST") && path.equals("files")) {
            upload(ex);
        } else if (method.equals("GET") && p[0].equals("files") && p.length == 2 && files.containsKey(p[1])) {
            StubServer.send(ex, 200, fileTypes.get(p[1]), files.get(p[1]));
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void login(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject staff = find("staff", "account", body.get("account").getAsString());
        if (staff == null || !staff.get("password").getAsString().equals(body.get("password").getAsString())) {
            answer(ex, PASSWORD_NOT_MATCH, "账号或密码错误", null);
            return;
        }
        String userId = staff.getAsJsonObject("info").get("userId").getAsString();
        String session = UUID.randomUUID().toString();
        sessions.put(session, userId);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        JsonObject result = new JsonObject();
        result.add("staff", staff.get("info"));
        result.addProperty("token", userId);
        result.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
        result.add("extra", staff.get("extra"));
        result.add("fileTransferRobotId", data.getAsJsonObject("robot").get("userId"));
        result.add("features", data.get("features"));
        answer(ex, SUCCESS, "ok", result);
    }

    private void staffCall(HttpExchange ex, String method, JsonObject staff, String what) throws IOException {
        JsonObject info = staff.getAsJsonObject("info");
        if (method.equals("GET") && what.isEmpty()) {
            answer(ex, SUCCESS, "ok", info);
        } else if (method.equals("GET") && what.equals("companies")) {
            JsonArray companies = new JsonArray();
            for (JsonElement id : staff.getAsJsonArray("companies")) {
                companies.add(find("companies", "id", id.getAsString()));
            }
            answer(ex, SUCCESS, "ok", companies);
        } else if (method.equals("PUT") && (what.equals("company") || what.equals("portrait"))) {
            for (Map.Entry<String, JsonElement> field : json(ex).entrySet()) {
                info.add(field.getKey(), field.getValue());
            }
            answer(ex, SUCCESS, "ok", null);
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void friendCall(HttpExchange ex, String method, String me, String[] p) throws IOException {
        JsonObject request = p.length > 2 && p[1].equals("requests") ? find("friendRequests", "requestId", p[2]) : null;
        if (method.equals("POST") && p.length == 2 && p[1].equals("invite")) {
            JsonObject body = json(ex);
            String userId = body.get("userId").getAsString();
            if (staff(me).getAsJsonArray("friends").contains(new JsonPrimitive(userId))) {
                answer(ex, FRIEND_ALREADY_CREATED, "已经是好友", null);
                return;
            }
            JsonObject info = staff(me).getAsJsonObject("info");
            JsonObject invite = new JsonObject();
            invite.addProperty("requestId", "r" + (data.getAsJsonArray("friendRequests").size() + 1));
            invite.addProperty("to", userId);
            invite.add("uid", info.get("userId"));
            invite.add("name", info.get("name"));
            invite.add("portraitUrl", info.get("portraitUrl"));
            invite.addProperty("state", "INVITED");
            invite.add("message", body.get("message"));
            data.getAsJsonArray("friendRequests").add(invite);
            answer(ex, SUCCESS, "ok", null);
        } else if (request == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        } else if (method.equals("PUT") && p.length == 3) {
            request.add("state", json(ex).get("state"));
            answer(ex, SUCCESS, "ok", null);
        } else if (method.equals("POST") && p.length == 4 && p[3].equals("accept") && request.get("to").getAsString().equals(me)) {
            if (request.get("state").getAsString().equals("TIME_OUT")) {
                answer(ex, FRIEND_REQUEST_TIMEOUT, "好友请求已过期", null);
                return;
            }
            request.addProperty("state", "ACCEPT");
            String other = request.get("uid").getAsString();
            staff(me).getAsJsonArray("friends").add(other);
            if (staff(other) != null) {
                staff(other).getAsJsonArray("friends").add(me);
            }
            answer(ex, SUCCESS, "ok", null);
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The app's latest version (the seed's "version"; its url a path on this server). */
    private static JsonObject version() {
        JsonObject version = data.getAsJsonObject("version").deepCopy();
        version.addProperty("url", StubServer.URL + version.get("url").getAsString());
        return version;
    }

    /** Keeps the first file part of a multipart/form-data body; answers the URL it is served under. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(Okio.buffer(Okio.source(ex.getRequestBody())).readByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd || part.length() - 2 <= headerEnd + 4) {
                continue;
            }
            String fileName = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String name = (files.size() + 1) + "_" + fileName.replaceAll("[^\\w.-]", "_");
            String headers = part.substring(0, headerEnd).toLowerCase();
            int typeAt = headers.indexOf("content-type:");
            fileTypes.put(name, typeAt < 0 ? "application/octet-stream" : headers.substring(typeAt + 13).split("\r\n")[0].trim());
            files.put(name, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            String host = ex.getRequestHeaders().getFirst("Host");
            answer(ex, SUCCESS, "ok", new JsonPrimitive("http://" + host + "/rce/api/files/" + name));
            return;
        }
        answer(ex, 400, "no file", null);
    }

    /**
     * Answers the method, path, query, headers and body it got; ?code=&msg= choose the answer's code,
     * ?delay= (ms) holds the answer back.
     */
    private void echo(HttpExchange ex, String method) throws IOException, InterruptedException {
        JsonObject result = new JsonObject();
        result.addProperty("method", method);
        result.addProperty("path", ex.getRequestURI().getPath());
        result.addProperty("query", ex.getRequestURI().getQuery());
        JsonObject headers = new JsonObject();
        for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
            headers.addProperty(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        result.add("headers", headers);
        result.addProperty("body", StubServer.body(ex));
        int code = SUCCESS;
        String msg = "ok";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("code")) {
                code = Integer.parseInt(kv[1]);
            } else if (kv[0].equals("msg")) {
                msg = URLDecoder.decode(kv[1], "UTF-8");
            } else if (kv[0].equals("delay")) {
                Thread.sleep(Long.parseLong(kv[1]));
            }
        }
        answer(ex, code, msg, result);
    }

    private void answer(HttpExchange ex, int code, String msg, JsonElement result) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (result != null) {
            answer.add("result", result);
        }
        StubServer.send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private String sessionUser(HttpExchange ex) {
        String session = session(ex);
        return session == null ? null : sessions.get(session);
    }

    /** The request's session cookie that the server knows, or null. */
    private String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? java.util.Collections.<String>emptyList() : cookies) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv[0].equals(COOKIE) && kv.length == 2 && sessions.containsKey(kv[1])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private JsonObject json(HttpExchange ex) throws IOException {
        JsonObject body = gson.fromJson(StubServer.body(ex), JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private static JsonObject staff(String userId) {
        for (JsonElement staff : data.getAsJsonArray("staff")) {
            if (staff.getAsJsonObject().getAsJsonObject("info").get("userId").getAsString().equals(userId)) {
                return staff.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }
}
