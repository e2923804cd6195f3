// Stand-in for the client's sync server, which can't be had here: a plain Java HTTP server on
// 127.0.0.1. It keeps the client registrations, the category tree, the movelets and the
// customizations it hands out in a JSON data file that it reads at start (see sync-data.json).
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncServer {
    public final JSONObject data;
    public final HttpServer http;
    /** Each request seen, as "METHOD path body". */
    public final List<String> requests = new ArrayList<>();

    public SyncServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::sync);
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
