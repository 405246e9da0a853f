/*
 * Stand-in for the game's own server (orders, real-name check, bind checks, error logs) and the
 * analytics servers: one small HTTP server on a free port of this machine, started by the tests
 * and the start. Each part adds its endpoints through register(); every request that arrives is
 * kept, so a run can show what the client sent.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String path, String query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The form fields of a POST body; a field not sent reads as "". */
        public Map<String, String> form() {
            Map<String, String> fields = new HashMap<String, String>() {
                @Override
                public String get(Object key) {
                    return getOrDefault(key, "");
                }
            };
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
    }

    /** Answers one request: the bytes to send back with status 200. */
    public interface Endpoint {
        byte[] answer(Request request) throws IOException;
    }

    private static HttpServer server;
    private static final List<Request> received = new ArrayList<>();

    private GameServer() {
    }

    /** Starts the server once; returns its address, "http://127.0.0.1:port". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Each part's endpoints, one line per part.
            EventEndpoints.install();
            AnalyticsEndpoints.install();
            ChannelEndpoints.install();
            ErrorLogEndpoints.install();
            server.start();
        }
        return url();
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves path (and everything below it) with endpoint. */
    public static synchronized void register(String path, Endpoint endpoint) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // first registration
        }
        server.createContext(path, new Handler(endpoint));
    }

    /** The requests received so far on paths starting with prefix, oldest first. */
    public static synchronized List<Request> received(String prefix) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) {
            if (r.path.startsWith(prefix)) {
                out.add(r);
            }
        }
        return out;
    }

    public static synchronized void clear() {
        received.clear();
    }

    private static final class Handler implements HttpHandler {
        private final Endpoint endpoint;

        Handler(Endpoint endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Request request;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                request = new Request(exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), body.toByteArray());
            }
            synchronized (GameServer.class) {
                received.add(request);
            }
            byte[] answer;
            int status = 200;
            try {
                answer = endpoint.answer(request);
            } catch (IOException | RuntimeException e) {
                status = 500;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
    }
}
