/*
 * Stand-in for the publisher's A4U server (house ads and recommendations), run with the JDK on
 * 127.0.0.1:
 *
 *   java stubs/server/A4UServer.java PORT [KEEP_DIR]      (from the project root)
 *
 * PORT 0 takes a free port; the first line printed names the address, e.g.
 * "A4U server on http://127.0.0.1:8765". Point the app at it with -Da4u.server=<that address>.
 * Serves /mobile/a4u_config.php from stubs/server/a4u_config.json and /icons/<name>.png from
 * stubs/server/icons/, and appends the form bodies it is sent on /mobile/recom_report.php and
 * /mobile/a4u_event.php, one line each, to recom_report.log and a4u_event.log in KEEP_DIR (the
 * current directory when not given).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class A4UServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path keep = Path.of(args.length > 1 ? args[1] : ".");
        Files.createDirectories(keep);
        Path data = Path.of("stubs", "server");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobile/a4u_config.php", ex -> {
            ex.getRequestBody().readAllBytes();
            reply(ex, 200, "application/json", Files.readAllBytes(data.resolve("a4u_config.json")));
        });
        server.createContext("/icons/", ex -> {
            ex.getRequestBody().readAllBytes();
            Path icon = data.resolve("icons").resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(icon)) {
                reply(ex, 200, "image/png", Files.readAllBytes(icon));
            } else {
                reply(ex, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/mobile/recom_report.php", ex -> keep(ex, keep.resolve("recom_report.log")));
        server.createContext("/mobile/a4u_event.php", ex -> keep(ex, keep.resolve("a4u_event.log")));
        server.start();
        System.out.println("A4U server on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private static synchronized void keep(HttpExchange ex, Path file) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Files.write(file, (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
