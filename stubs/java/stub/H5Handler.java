/*
 * Stand-in for the H5 portal's file server: GET /h5/NAME serves stubs/data/h5/NAME (the documents
 * dfmFileMgr.openDocument downloads); 404 for anything else.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

public final class H5Handler {
    private H5Handler() {
    }

    public static void register(HttpServer server) {
        server.createContext("/h5/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/h5/".length());
            File file = new File("stubs/data/h5", name);
            if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
    }
}
