// Stand-in for the app's backend, which cannot be had: a small HTTP server answering the app's POST JSON
// requests with {"success", "code", "data", "msg"} and serving uploaded files, its data held in memory (see Store
// and seed.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public interface Endpoint {
        Object handle(Call call) throws ApiError;
    }

    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public class Call {
        private final JsonObject body;
        private final String token;

        Call(JsonObject body, String token) {
            this.body = body;
            this.token = token;
        }

        public JsonObject body() {
            return body;
        }

        public String token() {
            return token;
        }

        public JsonObject user() {
            JsonObject user = store.userByToken(token);
            if (user == null) throw new ApiError(401, "Please log in again");
            return user;
        }

        /** The other account named by the body's key (404 when there is none, 400 when it is the caller). */
        public JsonObject other(String key) {
            JsonObject other = store.find("userId", String.valueOf(str(key)));
            if (other == null) throw new ApiError(404, "No such user");
            if (other == user()) throw new ApiError(400, "Not with yourself");
            return other;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private static final Gson GSON = new Gson();
    private static final String NEW_USER =
            "{identityType: 1, openId: '', email: '', password: '', avatar: '', vipFlag: false, coins: 0}";
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<String[]> seen = new ArrayList<>();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not on the class path");
            store = new Store(JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject(), getUrl());
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        registerAccounts();
        register("/system/dictionaries", call -> store.dictionaries());
        UserEndpoints.register(this);
        InteractEndpoints.register(this);
        PayEndpoints.register(this);
        RoomEndpoints.register(this);
        MainEndpoints.register(this);
        SearchEndpoints.register(this);
        MeEndpoints.register(this);
        CardEndpoints.register(this);
        MessageEndpoints.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in at " + server.getUrl());
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public Store store() {
        return store;
    }

    /** Every request received so far, as {path, body}. */
    public synchronized List<String[]> seen() {
        return new ArrayList<>(seen);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean upload = path.equals("/files/upload");
        String text = upload ? "" : new String(body, UTF_8);
        synchronized (this) {
            seen.add(new String[] {path, text});
        }
        if (upload) { // the raw bytes of one file; ?name=<its name> gives the extension
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String name = UUID.randomUUID() + (query.contains(".") ? query.substring(query.lastIndexOf('.')) : "");
            respond(exchange, answer(200, new JsonPrimitive(store.putFile(name, body)), "ok"));
            return;
        }
        if (path.startsWith("/files/")) {
            byte[] file = store.file(path.substring("/files/".length()));
            exchange.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) out.write(file);
            }
            return;
        }
        JsonObject answer;
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) throw new ApiError(404, "Unknown path " + path);
            JsonElement parsed = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            if (!parsed.isJsonObject()) throw new ApiError(400, "The body must be a JSON object");
            synchronized (store) { // endpoints run one at a time, so they may change the store's objects freely
                String token = exchange.getRequestHeaders().getFirst("token");
                Object data = endpoint.handle(new Call(parsed.getAsJsonObject(), token));
                answer = answer(200, data instanceof JsonElement json ? json.deepCopy() : GSON.toJsonTree(data), "ok");
            }
        } catch (ApiError e) {
            answer = answer(e.code, null, e.getMessage());
        } catch (RuntimeException e) {
            answer = answer(400, null, "Bad input: " + e);
        }
        respond(exchange, answer);
    }

    private static void respond(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(int code, JsonElement data, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", code == 200);
        answer.addProperty("code", code);
        answer.add("data", data);
        answer.addProperty("msg", msg);
        return answer;
    }

    private void registerAccounts() {
        register("/user/login", call -> {
            JsonObject user = store.find("email", String.valueOf(call.str("email")));
            if (user == null || user.get("identityType").getAsInt() != 1
                    || !user.get("password").getAsString().equals(call.str("password"))) {
                throw new ApiError(1001, "Wrong e-mail or password");
            }
            return session(user);
        });
        register("/user/thirdLogin", call -> {
            JsonObject user = thirdParty(call.body());
            if (user == null) throw new ApiError(1002, "Account not registered");
            return session(user);
        });
        register("/user/register", call -> {
            JsonObject user = JsonParser.parseString(NEW_USER).getAsJsonObject();
            call.body().entrySet().forEach(e -> {
                if (!e.getValue().isJsonNull()) user.add(e.getKey(), e.getValue().deepCopy());
            });
            user.remove("userId");
            String name = call.str("nickName");
            if (name == null || name.isBlank()) throw new ApiError(400, "A nickname is needed");
            if (user.get("identityType").getAsInt() == 1) {
                String email = user.get("email").getAsString();
                if (email.isBlank() || user.get("password").getAsString().isEmpty()) {
                    throw new ApiError(400, "An e-mail and a password are needed");
                }
                if (store.find("email", email) != null) throw new ApiError(1003, "This e-mail is already registered");
            } else if (thirdParty(user) != null) {
                throw new ApiError(1003, "This account is already registered");
            }
            if (store.find("nickName", name) != null) throw new ApiError(1003, "This nickname is taken");
            user.addProperty("ryToken", "im-" + UUID.randomUUID());
            return session(store.addUser(user));
        });
        register("/user/checkName",
                call -> String.valueOf(store.find("nickName", String.valueOf(call.str("nickName"))) == null));
    }

    private JsonObject thirdParty(JsonObject body) {
        int type = body.has("identityType") ? body.get("identityType").getAsInt() : 0;
        String openId = body.has("openId") ? body.get("openId").getAsString() : "";
        if (type == 1 || openId.isEmpty()) throw new ApiError(400, "An identityType and an openId are needed");
        for (JsonObject u : store.users()) {
            if (u.get("identityType").getAsInt() == type && u.get("openId").getAsString().equals(openId)) return u;
        }
        return null;
    }

    private JsonObject session(JsonObject user) {
        JsonObject copy = store.baseInfo(user, true);
        copy.addProperty("token", store.issueToken(user));
        return copy;
    }
}
