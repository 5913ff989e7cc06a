// Base of the HTTP stand-ins in this folder for the outside servers the app talks to: a
// com.sun.net.httpserver server on 127.0.0.1 at a free port that answers each request from its
// path, its query and form fields and the caller's address (404 when a stand-in has no answer).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StubServer implements Closeable {
    private final HttpServer server;

    protected StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    /**
     * http://127.0.0.1:{port}/
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    protected abstract String answer(String path, Map<String, String> fields, InetAddress caller) throws Exception;

    private void respond(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), fields(exchange), exchange.getRemoteAddress().getAddress());
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : (query == null ? form : query + "&" + form).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
