// Stand-in for the client's sync server, which can't be had here: a plain Java HTTP server on
// 127.0.0.1. It keeps the client registrations, the category tree, the movelets and the
// customizations it hands out in a JSON data file that it reads at start (see sync-data.json).
// It also hands out auth tokens at POST /auth/token, /auth/user and /auth/dn, and takes requests
// sent to it as an HTTP proxy (absolute URIs), so it can stand in for a proxy too.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncServer {
    public final JSONObject data;
    public final HttpServer http;
    /** Each request seen, as "METHOD path body". */
    public final List<String> requests = new ArrayList<>();
    /** Each auth token handed out. */
    public final List<String> tokens = new ArrayList<>();
    /** The token paths and the bodies each takes: the sorted field names of one of the lists. */
    static final Map<String, List<String>> TOKEN_BODIES = Map.of("/auth/token", List.of(""),
            "/auth/user", List.of("id,password"), "/auth/dn", List.of("id", "email"));

    public SyncServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::sync);
        http.createContext("/auth/", this::token);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        SyncServer server = new SyncServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Sync server on http://127.0.0.1:" + server.http.getAddress().getPort() + "/sync");
    }

    public void stop() {
        http.stop(0);
    }

    /** A registered client gets the tree, movelets and customizations; any other 403. */
    void sync(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(read(exchange));
            JSONObject registration = findRegistration(request.optLong("id"), request.optString("key"));
            if (registration == null) {
                answer(exchange, 403, error("unknown registration"));
                return;
            }
            registration.put("installation", request.opt("installation")).put("features", request.opt("features"));
            answer(exchange, 200, new JSONObject().put("tree", data.getJSONObject("tree"))
                    .put("movelets", data.optJSONArray("movelets"))
                    .put("customizations", data.optJSONObject("customizations")).toString());
        } catch (Exception e) {
            answer(exchange, 400, error(String.valueOf(e)));
        }
    }

    /**
     * A fresh token in {"auth_token": ...} for a header "Basic base64(<long>:<long>)" and a body
     * with the fields of the path, each a non-empty string; any other 401.
     */
    void token(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        try {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            String[] user = new String(Base64.getDecoder().decode(header.substring("Basic ".length())),
                    StandardCharsets.UTF_8).split(":", 2);
            Long.parseLong(user[0]);
            Long.parseLong(user[1]);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            boolean formed = header.startsWith("Basic ") && TOKEN_BODIES.getOrDefault(exchange.getRequestURI().getPath(),
                    List.of()).contains(String.join(",", new TreeSet<>(request.keySet())));
            for (String field : request.keySet()) {
                formed &= !request.getString(field).isEmpty();
            }
            if (formed) {
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                answer(exchange, 200, new JSONObject().put("auth_token", token).toString());
                return;
            }
        } catch (Exception e) {
            // not well-formed
        }
        answer(exchange, 401, error("unauthorized"));
    }

    public static String error(String message) {
        return "{\"error\": " + JSONObject.quote(message) + "}";
    }

    synchronized JSONObject findRegistration(long id, String key) throws Exception {
        JSONArray registrations = data.optJSONArray("registrations");
        for (int i = 0; registrations != null && i < registrations.length(); i++) {
            JSONObject registration = registrations.getJSONObject(i);
            if (registration.optLong("id") == id && registration.optString("key").equalsIgnoreCase(key)) {
                return registration;
            }
        }
        return null;
    }

    public String read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        }
        return body;
    }

    public static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
