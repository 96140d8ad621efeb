package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syviria.network.Cryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which cannot be had (README): a small HTTP server on this
 * machine. Its data comes from the JSON files beside it and lives in memory while it runs;
 * every answer is computed from that data and the request. Answers use the backend's envelope,
 * {"Header":{"ErrCode","ErrMsg"},"Body":"<Cryption-encoded JSON>"}, and request bodies come
 * Cryption-encoded too (MxrRequest.encryptionBody).
 * Each area of the app registers its endpoints in an *Endpoints class of this package.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18766;

    private static BackendServer running;

    /** the request as the endpoints read it */
    public static class Call {
        public final String method;
        public final String path;
        /** query parameters, decoded as URLEncoder encodes them ("+" is a space) */
        public final Map<String, String> query = new LinkedHashMap<>();
        /** the decoded body, an empty object when there is none */
        public final JsonObject body;
        public final String rawBody;
        /** the "mxr-key" header decoded: {"uid","deviceId"}, empty when not sent */
        public JsonObject key = new JsonObject();
        /** the body's bytes as sent (an uploaded file) */
        public byte[] bytes = new byte[0];

        Call(String method, String path, String rawQuery, String rawBody) {
            this.method = method;
            this.path = path;
            this.rawBody = rawBody;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key.replace("+", " ")), decode(value.replace("+", " ")));
                }
            }
            this.body = parseBody(rawBody);
        }

        /** the asking user's id from the "mxr-key" header, 0 for a guest */
        public int uid() {
            JsonElement uid = key.get("uid");
            return uid == null ? 0 : uid.getAsInt();
        }

        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            try {
                return value == null ? fallback : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** a parameter that the app sends as Base64 of its Cryption encoding, mostly not URL-encoded */
        public String encryptedParam(String name) {
            String value = param(name);
            // Base64 has no space: a space is a "+" that came unencoded
            return value == null ? null : Cryption.decryption(value.replace(" ", "+"));
        }

        /** the path after the given prefix: the GUID or id that the app appends */
        public String tail(String prefix) {
            return path.length() > prefix.length() ? decode(path.substring(prefix.length())) : "";
        }

        /** a part of the URL; "+" stays "+", as in a path */
        private static String decode(String text) {
            try {
                return java.net.URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        private static JsonObject parseBody(String raw) {
            if (raw == null || raw.trim().isEmpty()) {
                return new JsonObject();
            }
            String text = raw.trim();
            if (!text.startsWith("{")) {
                String decoded = Cryption.decryption(text);
                if (decoded != null) {
                    text = decoded;
                }
            }
            try {
                JsonElement element = JsonParser.parseString(text);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** an error answer: the envelope's ErrCode and ErrMsg */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** an answer that is a web page (the app shows it in a WebView) or a file: sent as it is, no envelope */
    public static class Page {
        final String type;
        final byte[] data;

        public Page(String html) {
            this("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public Page(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** an answer outside the envelope: a file's bytes as they are, a "Range: bytes=N-" honoured */
    public static class Raw {
        public final byte[] data;
        public final String type;

        public Raw(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    public interface Endpoint {
        /** @return the Body: a JsonElement, a String or any object that Gson writes; or a Page */
        Object answer(Call call);
    }

    private final Map<String, Endpoint> exact = new LinkedHashMap<>();
    private final Map<String, Endpoint> prefixes = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;
    public final Store store;

    public BackendServer(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // each area of the app adds its endpoints here
        UserEndpoints.register(this);
        StartEndpoints.register(this);
        MainEndpoints.register(this);
        BookhomeEndpoints.register(this);
        ReportEndpoints.register(this);
        RechargeEndpoints.register(this);
        QuizEndpoints.register(this);
        ShelfEndpoints.register(this);
        DetailEndpoints.register(this);
        MyEndpoints.register(this);
        ListEndpoints.register(this);
        VipEndpoints.register(this);
        SearchEndpoints.register(this);
        RestCouponEndpoints.register(this);
        ReadThroughEndpoints.register(this);
    }

    /** the shared instance on the port of the "dreambook.server" setting, started once */
    public static synchronized BackendServer ensureStarted() {
        String setting = System.getProperty("dreambook.server");
        int port = setting == null ? DEFAULT_PORT : URI.create(setting).getPort();
        // A test run may load this class again in another Robolectric sandbox: the server of the
        // other one gives the port up to this one, and back.
        String slot = "backend.server." + port;
        Object earlier = System.getProperties().get(slot);
        if (running == null || earlier != running.server) {
            try {
                if (earlier instanceof HttpServer) {
                    ((HttpServer) earlier).stop(0);
                }
                running = new BackendServer(port);
                running.server.start();
                System.getProperties().put(slot, running.server);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen", e);
            }
        }
        return running;
    }

    /** where this server listens, for the addresses that its answers carry */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void on(String path, Endpoint endpoint) {
        exact.put(path, endpoint);
    }

    /** for paths that end with an id the app appends */
    public void onPrefix(String prefix, Endpoint endpoint) {
        prefixes.put(prefix, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] bytes = readBytes(exchange.getRequestBody());
        String raw = new String(bytes, StandardCharsets.UTF_8);
        Call call = new Call(exchange.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(), raw);
        call.bytes = bytes;
        String key = exchange.getRequestHeaders().getFirst("mxr-key");
        if (key != null) {
            call.key = Call.parseBody(key);
        }
        Endpoint endpoint = exact.get(call.path);
        if (endpoint == null) {
            String longest = null;
            for (String prefix : prefixes.keySet()) {
                if (call.path.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) {
                    longest = prefix;
                }
            }
            endpoint = longest == null ? null : prefixes.get(longest);
        }
        JsonObject header = new JsonObject();
        JsonObject envelope = new JsonObject();
        int status = 200;
        if (endpoint == null) {
            status = 404;
            header.addProperty("ErrCode", 404);
            header.addProperty("ErrMsg", "no such endpoint: " + call.path);
        } else {
            try {
                Object body;
                synchronized (store) {
                    body = endpoint.answer(call);
                }
                if (body instanceof Page) {
                    send(exchange, 200, ((Page) body).type, ((Page) body).data);
                    return;
                }
                if (body instanceof Raw) {
                    sendRaw(exchange, (Raw) body);
                    return;
                }
                header.addProperty("ErrCode", 0);
                header.addProperty("ErrMsg", "");
                String json = body instanceof String ? (String) body
                        : body instanceof JsonElement ? body.toString() : gson.toJson(body);
                envelope.addProperty("Body", Cryption.encryptionToStr(json, true));
            } catch (Refusal refusal) {
                header.addProperty("ErrCode", refusal.code);
                header.addProperty("ErrMsg", refusal.getMessage());
            }
        }
        envelope.add("Header", header);
        send(exchange, status, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static void sendRaw(HttpExchange exchange, Raw raw) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), raw.data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (raw.data.length - 1) + "/" + raw.data.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, raw.data.length - from);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(raw.data, from, raw.data.length - from);
        }
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /**
     * The data: one JSON file a kind beside this class (users.json, books.json, ...), read on
     * first use and then changed in memory by the endpoints.
     */
    public static class Store {
        private final Map<String, JsonObject> files = new LinkedHashMap<>();

        public JsonObject data(String name) {
            JsonObject data = files.get(name);
            if (data == null) {
                try (InputStream in = BackendServer.class.getResourceAsStream(name + ".json")) {
                    if (in == null) {
                        throw new IllegalStateException("no backend data " + name + ".json");
                    }
                    data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                files.put(name, data);
            }
            return data;
        }
    }
}
