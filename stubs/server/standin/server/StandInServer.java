/*
 * STAND-IN for the SDK's server, which cannot be had. A small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver that does the real work of the calls the SDK makes (accounts and tokens
 * here; the other parts register their calls through on()). Run alone:
 *   java -cp target/test-classes standin.server.StandInServer <port>
 * and point the SDK at it with the system property lobi.server=http://127.0.0.1:<port>.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One server call: returns a JSON value (Map, Collection, String, Number, Boolean) or byte[]. */
    public interface Call {
        Object handle(Request request) throws Refusal;
    }

    /** A refused call: answered with its status and {"error":{"message":...}}. */
    public static class Refusal extends Exception {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class User {
        public final String uid;
        public final String token;
        public String name;
        public String icon = "";
        public String externalId;

        User(String name) {
            this.uid = newId();
            this.token = newId();
            this.name = name;
        }

        public Map<String, Object> toJson() {
            return json("uid", uid, "name", name, "icon", icon);
        }
    }

    public class Request {
        public final String method;
        public final String[] segments;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        final String base;

        Request(HttpExchange exchange) throws IOException, Refusal {
            method = exchange.getRequestMethod();
            segments = exchange.getRequestURI().getPath().substring(1).split("/");
            base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** The user whose token the request carries; 401 without a valid one. */
        public User user() throws Refusal {
            User user = byToken.get(params.get("token"));
            if (user == null) {
                throw new Refusal(401, "invalid token");
            }
            return user;
        }

        /** The parameter, or 400 when it is missing or empty. */
        public String require(String name) throws Refusal {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal(400, name + " is required");
            }
            return value;
        }

        /** This server's URL as the client reached it. */
        public String base() {
            return base;
        }

        private void parseForm(String query) throws UnsupportedEncodingException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void parseMultipart(byte[] body, String boundary) throws Refusal {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            if (!text.contains("--" + boundary + "--")) {
                throw new Refusal(400, "multipart body has no closing boundary");
            }
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = between(headers, "name=\"", "\"");
                if (headers.contains("filename=\"")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    final RankingCalls ranking;
    final ChatCalls chat;
    final Map<String, User> byToken = new LinkedHashMap<>();
    final Map<String, byte[]> icons = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        // Binds to the loopback address only, so only clients on the same machine can reach it,
        // unlike the networked server it stands in for.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        on("POST", "1/signup", request -> {
            User user = createUser(request.require("name"));
            Map<String, Object> reply = user.toJson();
            reply.put("token", user.token);
            return reply;
        });
        on("POST", "oauth/access_token", request -> {
            if (!"refresh_token".equals(request.require("grant_type"))) {
                throw new Refusal(400, "grant_type must be refresh_token");
            }
            User user = byToken.get(request.require("refresh_token"));
            if (user == null) {
                throw new Refusal(401, "invalid refresh token");
            }
            // Hands back the user's one fixed token, which is the same string as the refresh
            // token, so a refresh never yields a new token. The reply also has no token_type or
            // expiry, which an OAuth 2.0 token reply carries.
            return json("access_token", user.token);
        });
        on("POST", "1/me/name", request -> {
            User user = request.user();
            user.name = request.require("name");
            return user.toJson();
        });
        on("POST", "1/me/icon", request -> {
            User user = request.user();
            byte[] icon = request.files.get("icon");
            if (icon == null || icon.length == 0) {
                throw new Refusal(400, "icon is required");
            }
            icons.put(user.uid, icon);
            user.icon = request.base() + "/icons/" + user.uid;
            return user.toJson();
        });
        on("GET", "icons/*", request -> {
            byte[] icon = icons.get(request.segments[1]);
            if (icon == null) {
                throw new Refusal(404, "no such icon");
            }
            return icon;
        });
        ranking = RankingCalls.register(this);
        chat = ChatCalls.register(this);
        ProfileCalls.register(this);
    }

    /** Registers a call; a "*" segment of the pattern matches any one segment. */
    public void on(String method, String pattern, Call call) {
        calls.put(method + " " + pattern, call);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the SDK's lobi.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public synchronized User createUser(String name) {
        User user = new User(name);
        users.put(user.uid, user);
        byToken.put(user.token, user);
        return user;
    }

    /** A user with an external id, as the game's own server would set one. */
    public synchronized User seedUser(String name, String externalId) {
        User user = createUser(name);
        user.externalId = externalId;
        return user;
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A JSON object from alternating keys and values. */
    public static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            Request request = new Request(exchange);
            Call call = find(request);
            if (call == null) {
                throw new Refusal(404, "no such call: " + request.method + " /" + String.join("/", request.segments));
            }
            synchronized (this) {
                reply = call.handle(request);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = json("error", json("message", refusal.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = json("error", json("message", String.valueOf(e)));
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            StringBuilder out = new StringBuilder();
            write(out, reply);
            body = out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Call find(Request request) {
        for (Map.Entry<String, Call> entry : calls.entrySet()) {
            String[] key = entry.getKey().split(" ", 2);
            String[] pattern = key[1].split("/");
            if (!key[0].equals(request.method) || pattern.length != request.segments.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(request.segments[i]);
            }
            if (match) {
                return entry.getValue();
            }
        }
        return null;
    }

    static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(comma);
                write(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            String comma = "";
            for (Object item : (Collection<?>) value) {
                out.append(comma);
                write(out, item);
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server on " + server.url() + " (set -Dlobi.server=" + server.url() + ")");
    }
}
