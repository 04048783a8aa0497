package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's server, on the JDK's HTTP server and bound to loopback only. Every
 * operation is a POST: on "/" with the operation in "r" (form field, query parameter or multipart
 * part), or on one of the few own paths ApiService names; the few the app asks for with a GET
 * (notifySignedEmail) also answer a GET with "r" in the query. Answers are JSON objects computed from
 * the state it keeps (ServerState, started from a seed file of other members). A GET of one of the
 * service's web pages (ServerState.pages, e.g. terms.html, or "/?r=phone_cert_terms") answers that page.
 *
 * Run: java stubserver.StubServer PORT [SEED_FILE]   (seed defaults to stubs/server/seed.json)
 */
public final class StubServer {

    private final HttpServer http;
    private final ServerState state;
    private final Operations operations = new Operations();

    private StubServer(int port, ServerState state) throws IOException {
        this.state = state;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port with the state read from the seed file. */
    public static StubServer start(int port, Path seed) throws IOException {
        StubServer server = new StubServer(port, ServerState.load(seed));
        server.state.baseUrl = "http://127.0.0.1:" + port + "/";
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public ServerState state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String page = state.pages.get(exchange.getRequestURI().getPath().substring(1));
            // A page the app asks for by name on "/" (e.g. "?r=phone_cert_terms&carrier=...").
            if (page == null && "/".equals(request.path) && request.string("r") != null) page = state.pages.get(request.string("r"));
            if ("GET".equals(exchange.getRequestMethod()) && page != null) {
                sendPage(exchange, page);
                return;
            }
            byte[] photo = "GET".equals(exchange.getRequestMethod()) ? state.photoFiles.get(request.path.substring(1)) : null;
            if (photo != null) {
                // A photo or image, by the url a member's photo list (or the seed) holds.
                exchange.getResponseHeaders().set("Content-Type", request.path.endsWith(".png") ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, photo.length);
                exchange.getResponseBody().write(photo);
                return;
            }
            boolean get = "GET".equals(exchange.getRequestMethod()) && operations.takesGet(request);
            if (!"POST".equals(exchange.getRequestMethod()) && !get) {
                send(exchange, 405, Operations.result(-1, "POST only"));
                return;
            }
            JsonObject answer;
            try {
                answer = operations.answer(request, state);
            } catch (RuntimeException e) {
                send(exchange, 500, Operations.result(-1, String.valueOf(e)));
                return;
            }
            if (answer == null) {
                send(exchange, 404, Operations.result(-1, "unknown operation: " + request.operation()));
            } else {
                send(exchange, 200, answer);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One of the service's web pages (the policy pages the app shows in its WebViewActivity). */
    private static void sendPage(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubserver.StubServer PORT [SEED_FILE]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
        System.out.println("stub server on http://127.0.0.1:" + port + "/ (seed " + seed + ")");
    }
}
