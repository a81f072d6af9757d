package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in server for everything the app asks of the outside world (weather API, earthquake and
 * typhoon pages, pictures, announcement, update and hot-fix checks, crash upload, backend table).
 * It is no part of the app: the app's http requests reach it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=stub.port), so every host name in the code stays.
 * Each answer is computed from the request and the data files under stubs/server/data.
 */
public class StubServer {

    /** One group of addresses; returns false when the request is not its own. */
    public interface Route {
        boolean handle(Request request) throws IOException;
    }

    /** The parts of one request that the routes read, and the way to answer it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            URI uri = exchange.getRequestURI();
            String h = uri.getHost();
            if (h == null) {
                h = exchange.getRequestHeaders().getFirst("Host");
                if (h != null && h.contains(":")) h = h.substring(0, h.indexOf(':'));
            }
            method = exchange.getRequestMethod();
            host = h == null ? "" : h;
            path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
            query = parseForm(uri.getRawQuery());
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void send(int code, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        }

        public void send(int code, String contentType, String text) throws IOException {
            send(code, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final List<Route> routes = new ArrayList<>();
    private static HttpServer server;

    static {
        routes.add(new QWeatherRoutes());
        routes.add(new AppRoutes());
        routes.add(new PageRoutes());
    }

    public static int port() {
        return Integer.getInteger("stub.port", 18080);
    }

    /** Starts the server once per JVM; a port already bound means it is running. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::dispatch);
            s.start();
            server = s;
        } catch (BindException e) {
            // another class loader of this JVM (or another run) serves the port already
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            for (Route route : routes) {
                if (route.handle(request)) return;
            }
            request.send(404, "text/plain", "no such address: " + request.host + request.path);
        } catch (RuntimeException e) {
            byte[] msg = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, msg.length);
            exchange.getResponseBody().write(msg);
            exchange.close();
        }
    }

    /** Reads a data file of stubs/server/data (on the test class path under stubdata/). */
    public static byte[] data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) throw new IOException("no data file " + name);
            return readAll(in);
        }
    }

    public static String text(String name) throws IOException {
        return new String(data(name), StandardCharsets.UTF_8);
    }

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
