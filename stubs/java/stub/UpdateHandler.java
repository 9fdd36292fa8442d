/*
 * Stand-in for the app's update server: POST /update/check takes the app's versions (JSON body, or the
 * query of a GET) and answers CommonResponse {code, body} in lower_case_with_underscores, comparing them
 * with the latest client (apk) and resource (zip bundle) versions configured here (tests set them);
 * GET /update/files/... serves those files (a tiny stand-in apk and a zip built here).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateHandler {
    /** The app id this server knows (R.string.app_id); another one is answered with code 4004. */
    public static String appId = "union";
    /** Latest client version (the app's manifest versionCode is 1: no update). */
    public static int clientVersion = 1;
    /** Latest resource bundle version (the app's R.integer.resource_version is 1: no update). */
    public static int resourceVersion = 1;
    public static boolean mandatory = false;
    public static boolean silent = true;
    public static String installMode = "00";
    public static String description = "修复问题";
    /** HTTP status of /update/check (503: the server is down). */
    public static int status = 200;
    /** The last request's method and its parameters. */
    public static String lastMethod;
    public static Map<String, String> lastParams;

    private UpdateHandler() {
    }

    public static void register(HttpServer server) {
        server.createContext("/update/check", UpdateHandler::check);
        server.createContext("/update/files/", UpdateHandler::file);
    }

    /** Puts the configuration back to "no update". */
    public static void reset() {
        appId = "union";
        clientVersion = 1;
        resourceVersion = 1;
        mandatory = false;
        silent = true;
        installMode = "00";
        status = 200;
    }

    private static void check(HttpExchange exchange) throws IOException {
        lastMethod = exchange.getRequestMethod();
        lastParams = "GET".equals(lastMethod) ? query(exchange.getRequestURI().getRawQuery())
                : new Gson().<Map<String, String>>fromJson(StubServer.body(exchange), new TypeToken<Map<String, String>>() { }.getType());
        if (status != 200) {
            StubServer.send(exchange, status, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        if (lastParams == null || !appId.equals(lastParams.get("appId"))) {
            response.put("code", 4004);
        } else {
            response.put("code", 3000);
            if (clientVersion > number(lastParams.get("clientVersionCode"))) {
                body.put("need_update_client", true);
                body.put("client_version_info", info("union-" + clientVersion + ".apk", clientVersion, false));
            }
            if (resourceVersion > number(lastParams.get("resourceVersionCode"))) {
                body.put("need_update_resource", true);
                body.put("resource_version_info", info("bundle-" + resourceVersion + ".zip", resourceVersion, silent));
            }
            response.put("body", body);
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8",
                new Gson().toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> info(String fileName, int version, boolean silentUpdate) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("download_url", StubServer.URL + "/update/files/" + fileName);
        info.put("file_name", fileName);
        info.put("version_code", version);
        info.put("version_name", version + ".0.0");
        info.put("mandatory", mandatory);
        info.put("platform_type", "00");
        info.put("description", description);
        info.put("silent", silentUpdate);
        info.put("install_mode", installMode);
        return info;
    }

    /** The apk is a stand-in (text); the zip holds www/index.html of that version. */
    private static void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/update/files/".length());
        if (name.endsWith(".apk")) {
            StubServer.send(exchange, 200, "application/vnd.android.package-archive",
                    ("stand-in apk " + name).getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("www/index.html"));
                zip.write(("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            StubServer.send(exchange, 200, "application/zip", bytes.toByteArray());
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
