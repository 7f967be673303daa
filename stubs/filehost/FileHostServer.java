// Stand-in for the public file host that chapters download from, which can't be reached here:
// an HTTP server on 127.0.0.1 that serves "<id>.pdf" of one folder at "uc?export=download&id=<id>",
// and 404 for an id it doesn't have. The system property booksapp.base_url=<baseUrl()>
// points the app's downloads at it.
package filehost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileHostServer implements AutoCloseable {
    private static final String PREFIX = "export=download&id=";
    private final HttpServer server;

    public FileHostServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uc", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            File file = query != null && query.startsWith(PREFIX) ? new File(folder, query.substring(PREFIX.length()) + ".pdf") : null;
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
