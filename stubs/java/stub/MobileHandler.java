/*
 * Stand-in for the H5 front end of the IM app's tabs: GET /mobile/NAME (firstPage1, unionMe) answers
 * with one redirect to /front_mobile/NAME (a relative Location, query kept), which serves a small page
 * naming the user the query carries. Keeps the last query asked for.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

public final class MobileHandler {
    /** The raw query of the last /mobile/ request. */
    public static volatile String lastQuery;

    private MobileHandler() {
    }

    public static void register(HttpServer server) {
        server.createContext("/mobile/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/mobile/".length());
            lastQuery = exchange.getRequestURI().getRawQuery();
            String query = lastQuery == null ? "" : "?" + lastQuery;
            exchange.getResponseHeaders().set("Location", "/front_mobile/" + name + query);
            StubServer.send(exchange, 302, "text/plain", new byte[0]);
        });
        server.createContext("/front_mobile/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/front_mobile/".length());
            String page = "<html><head><meta charset=\"utf-8\"><script>window.cbOnload=function(){};</script></head>"
                    + "<body><h3>" + name + "</h3><p id=\"user\"></p><script>document.getElementById('user').textContent="
                    + "new URLSearchParams(location.search).get('userName');</script></body></html>";
            StubServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }
}
