package com.ixvalix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers: the app API under /api and the ad API under /bc, on 127.0.0.1:8866.
 * State lives in memory, seeded from seed.json. Not the real servers.
 */
public class StubServer {

    public static final int PORT = 8866;
    private static StubServer instance;

    final Gson gson = new Gson();
    final JsonObject seed;
    private final HttpServer server;
    /** The ad API, with the shows and clicks it recorded. */
    public final BcApi bc;
    /** The app API, with its users and the SMS codes it sent. */
    public final AppApi app;
    /** The app's configuration and main-screen data, with the visit reports it received. */
    public final ContentApi content;

    /** The home feed, with the pages it served. */
    public final FeedApi feed;
    /** Search, with the search keys reported. */
    public final SearchApi search;
    /** Circles and topics, with the topics published. */
    public final CircleApi circle;
    /** User pages, follows and push switches. */
    public final UserApi user;
    /** Movie details: comments, marks, ratings and movie sets. */
    public final MovieApi movie;
    /** Articles: comments, praises and collects. */
    public final ArticleApi article;
    /** Theme topics' opus, praises and comments. */
    public final ThemeApi theme;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = bind();
        server.setExecutor(Executors.newCachedThreadPool());
        bc = new BcApi(this);
        app = new AppApi(this);
        feed = new FeedApi(this);
        content = new ContentApi(this);
        search = new SearchApi(this);
        circle = new CircleApi(this);
        user = new UserApi(this);
        movie = new MovieApi(this);
        new CardApi(this);
        article = new ArticleApi(this);
        theme = new ThemeApi(this);
        server.start();
    }

    /** Binds the port; while another test run holds it, waits for it (ten minutes at most). */
    private static HttpServer bind() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (tries >= 600) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                Object reply = handler.handle(new Request(exchange));
                if (reply instanceof byte[]) {
                    send(exchange, 200, "application/octet-stream", (byte[]) reply);
                } else if (reply instanceof String) {
                    send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } catch (NoSuchElementException e) {
                send(exchange, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** One request: its path, its query and form parameters, and its body. */
    public static class Request {
        public final String path;
        public final String body;
        /** The app's session token (header X-Token), or null. */
        public final String token;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            token = exchange.getRequestHeaders().getFirst("X-Token");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public interface Handler {
        /** Returns the reply: an object written as JSON, raw bytes, or a String sent as an HTML page. */
        Object handle(Request request) throws Exception;
    }

    public static void main(String[] args) {
        get();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT);
    }
}
