// Stand-in for the event app's server: serves and stores JSON files from a data folder.
// GET /{event}/{type} -> {event}/{type}.json ("{{server}}" replaced by the base URL); GET /files/{name};
// POST /{event}/leads/{accountID} merges fields into that lead; POST /{event}/analytics appends records.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.Path;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Path dir;
    private final HttpServer http;

    private StubServer(Path dir, HttpServer http) { this.dir = dir; this.http = http; }

    public static StubServer start(Path dataDir, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer s = new StubServer(dataDir, http);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Path.of(args.length > 0 ? args[0] : "stubs/data"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stub server on " + s.baseUrl());
    }

    private static boolean safe(String name) { return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains(".."); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = (path.startsWith("/") ? path.substring(1) : path).split("/", -1);
            for (String seg : p) if (!safe(seg)) { send(ex, 404, "text/plain", "not found"); return; }
            String method = ex.getRequestMethod();
            if (method.equals("GET") && p.length == 2 && p[0].equals("files")) {
                Path f = dir.resolve("files").resolve(p[1]);
                if (Files.isRegularFile(f)) send(ex, 200, p[1].endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
                else send(ex, 404, "text/plain", "not found");
            } else if (method.equals("GET") && p.length == 2) {
                Path f = dir.resolve(p[0]).resolve(p[1] + ".json");
                if (Files.isRegularFile(f)) send(ex, 200, "application/json", Files.readString(f).replace("{{server}}", baseUrl()));
                else send(ex, 404, "text/plain", "not found");
            } else if (method.equals("POST") && p.length == 3 && p[1].equals("leads")) {
                send(ex, 200, "application/json", String.valueOf(mergeLead(p[0], p[2], body(ex).getAsJsonObject())));
            } else if (method.equals("POST") && p.length == 2 && p[1].equals("analytics")) {
                appendAnalytics(p[0], body(ex).getAsJsonArray());
                send(ex, 200, "application/json", "true");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JsonParseException | IllegalStateException e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private synchronized boolean mergeLead(String event, String accountID, JsonObject fields) throws IOException {
        Path f = dir.resolve(event).resolve("leads.json");
        if (!Files.isRegularFile(f)) return false;
        JsonArray leads = JsonParser.parseString(Files.readString(f)).getAsJsonArray();
        for (JsonElement e : leads) {
            JsonObject lead = e.getAsJsonObject();
            JsonElement id = lead.get("accountID");
            if (id != null && id.isJsonPrimitive() && accountID.equals(id.getAsString())) {
                fields.entrySet().forEach(kv -> lead.add(kv.getKey(), kv.getValue()));
                write(f, leads);
                return true;
            }
        }
        return false;
    }

    private synchronized void appendAnalytics(String event, JsonArray records) throws IOException {
        Path f = dir.resolve(event).resolve("analytics.json");
        JsonArray all = Files.isRegularFile(f) ? JsonParser.parseString(Files.readString(f)).getAsJsonArray() : new JsonArray();
        all.addAll(records);
        Files.createDirectories(f.getParent());
        write(f, all);
    }

    // Written whole to a temp file, then moved into place, so a GET never reads half a file.
    private static void write(Path f, JsonElement json) throws IOException {
        Path tmp = Files.writeString(f.resolveSibling(f.getFileName() + ".tmp"), GSON.toJson(json));
        Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static JsonElement body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
