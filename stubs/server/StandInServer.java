// Stand-in for the servers this machine can't reach: the keyboard catalog, the geolocation server
// and the package download server. JDK only; run as
//   java stubs/server/StandInServer.java <port, 0 for a free one> <data folder>
// It serves the data folder's files by request path (a path ending in "/" gives its index.json; a
// path without a file gives path.json), writes "${base}" in .json files as its own address, and
// prints each request's path, query and api-version/api-package headers.
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StandInServer {

    public static void main(String[] args) throws IOException {
        Path root = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Headers headers = exchange.getRequestHeaders();
            System.out.println(uri.getPath() + " query=" + uri.getQuery() + " api-version=" + headers.getFirst("api-version")
                    + " api-package=" + headers.getFirst("api-package"));
            Path file = root.resolve(uri.getPath().substring(1) + (uri.getPath().endsWith("/") ? "index.json" : "")).normalize();
            if (!Files.isRegularFile(file)) {
                file = Path.of(file + ".json");
            }
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            if (file.toString().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }
}
