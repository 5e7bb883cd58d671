/*
 * Stand-in for the banner server, which can't be had here: it answers GET /milioner with the JSON
 * of a PopupMessage read (at each request) from the file it is given. On its own:
 *   java stubs/server/banner/BannerServer.java stubs/server/popup.json 8080
 * The app names a fixed host; the JVM setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 * sends its requests here.
 */
package banner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BannerServer {

    /** Serves the file on the loopback address; port 0 takes a free port. */
    public static HttpServer start(final Path json, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/milioner", exchange -> {
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(json);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("banner server: GET http://127.0.0.1:" + server.getAddress().getPort() + "/milioner");
    }
}
