/*
 * Stand-in for the events server (outside code). It answers GET /events?api_key=KEY on localhost
 * with the events of a JSON file, read on each request, as {"items":{"data":[...]}}; no API key,
 * 401.
 *
 * Run: java stubs/EventsServer.java PORT EVENTS_FILE
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

public class EventsServer {

    private static final Pattern API_KEY = Pattern.compile("(^|&)api_key=[^&]+");

    public static void main(String[] args) throws IOException {
        Path events = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/events", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean hasKey = query != null && API_KEY.matcher(query).find();
            String body = hasKey
                    ? "{\"items\":{\"data\":" + new String(Files.readAllBytes(events), StandardCharsets.UTF_8) + "}}"
                    : "{\"error\":\"no API key\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(hasKey ? 200 : 401, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
