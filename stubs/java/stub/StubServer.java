/*
 * Stand-in for the app's servers (update server, RCE server, H5 pages, the official website at "/"): one
 * small HTTP server on this machine, the JDK's com.sun.net.httpserver. Started by tests
 * (StubServer.start()) and by the README's start command. Each area registers its own handlers here.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StubServer {
    /** The port the app's settings name (server.url, update_url). */
    public static final int PORT = Integer.getInteger("stub.port", 8900);
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once (later calls return at once) and points the server.url setting at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            UpdateHandler.register(server);
            H5Handler.register(server);
            RceHandler.register(server);
            MobileHandler.register(server);
            server.createContext("/", exchange -> {
                boolean site = exchange.getRequestURI().getPath().equals("/");
                send(exchange, site ? 200 : 404, "text/html; charset=utf-8",
                        site ? "<html><body><h3>工会官方网站</h3></body></html>".getBytes(StandardCharsets.UTF_8) : new byte[0]);
            });
            server.start();
        }
        System.setProperty("server.url", URL);
        return URL;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server at " + start());
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
