package com.lordevia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the library's backend, which can't be reached here: serves GET config and
 * GET messages for the apps of a data file (stubs/apps.txt), and keeps and prints the events
 * POSTed to log/send and log/receive. An unknown or missing api_key gets 401.
 * Run alone: java stubs/backend/com/lordevia/backend/SBBackend.java PORT stubs/apps.txt
 */
public class SBBackend {
    private static final Pattern API_KEY = Pattern.compile("api_key[=\":]+([^&\"]*)");
    /** Each event received, as "log/send {json}" or "log/receive {json}". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** API key to {config, messages}. */
    private final Map<String, String[]> apps = new HashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        SBBackend backend = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("backend stand-in at http://127.0.0.1:" + backend.port() + "/");
    }

    public static SBBackend start(int port, Path data) throws IOException {
        SBBackend backend = new SBBackend();
        for (String line : Files.readAllLines(data)) {
            String[] app = line.split(" ", 3);
            if (!line.startsWith("#")) backend.apps.put(app[0], new String[]{app[1], app[2]});
        }
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher key = API_KEY.matcher(exchange.getRequestURI().getRawQuery() + body);
        String[] app = key.find() ? apps.get(key.group(1)) : null;
        int status = 200;
        String reply = "{\"status\":\"ok\"}";
        if (app == null) {
            status = 401;
            reply = "{\"error\":\"unknown api key\"}";
        } else if (path.equals("/config")) {
            reply = app[0];
        } else if (path.equals("/messages")) {
            reply = app[1];
        } else {
            events.add(path.substring(1) + " " + body);
            System.out.println(events.get(events.size() - 1));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
