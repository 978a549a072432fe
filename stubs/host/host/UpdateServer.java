/*
 * Stand-in for the maker's update and crash-report server, which cannot be had here. It serves the
 * version file it is given at /app/version_1.0_up.txt and takes the crash POST (form fields
 * package_name, package_version, content) at /crashHandler.php, keeping each one it received in
 * crashReports. The app's URLs name updates.example and crash-reports.example on port 80; a JVM
 * hosts file (-Djdk.net.hosts.file) points both at 127.0.0.1.
 * Run alone: java -cp target/test-classes host.UpdateServer VERSION_FILE
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
    public final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer server;

    public UpdateServer(int port, final String versionFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/version_1.0_up.txt", exchange -> {
            if (versionFile == null) {
                respond(exchange, 404, "not found");
            } else {
                respond(exchange, 200, versionFile);
            }
        });
        server.createContext("/crashHandler.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            crashReports.add(fields);
            System.out.println("crash report received: " + fields.get("package_name") + " "
                    + fields.get("package_version"));
            respond(exchange, 200, "OK");
        });
        server.start();
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String versionFile = args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : null;
        new UpdateServer(80, versionFile);
        System.out.println("update and crash-report stand-in listening on 127.0.0.1:80");
    }
}
