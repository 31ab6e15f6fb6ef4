// Stand-in for the app's server (can't be had here): one JSON POST URL on loopback, plus photos and KML over GET.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server: POST /api answers every operation (Api) from the in-memory store (Store),
 * GET /files/foto/&lt;name&gt; serves the photos and GET /files/kml/&lt;name&gt; the exported KML
 * files. Port from system property stubserver.port (default 8765, 0 = a free one), seed file from
 * stubserver.seed (default stubs/server/seed.json).
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final Path kmlDir;
    private boolean verbose;

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        this.store = new Store(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")),
                "http://127.0.0.1:" + getPort());
        this.kmlDir = Files.createTempDirectory("stubserver-kml");
        this.api = new Api(store, kmlDir);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/api", this::handleApi);
        http.createContext("/files/", this::handleFile);
    }

    /** Loads the seed, starts listening on 127.0.0.1:port (0 = a free port) and returns the server. */
    public static StubServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            try {
                StubServer server = new StubServer(http);
                http.start();
                return server;
            } catch (IOException | RuntimeException e) {
                http.stop(0);
                throw e;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:&lt;port&gt;/api */
    public String apiUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] files = kmlDir.toFile().listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        kmlDir.toFile().delete();
    }

    /** Roads as stored: id_line, id_ruas, type, polyline, nama_ruas, fid_upt, id_kab, nama_kab_kota, jarak, latng_center. */
    public List<Map<String, Object>> roads() {
        return copy(store.roads);
    }

    /** Assets as stored: id_jurnal, id_aset (kind), id_kab, nama_jalan, keterangan, luas, lng_center, polygon, ... */
    public List<Map<String, Object>> assets() {
        return copy(store.assets);
    }

    /** Photos as stored: id, owner (its id_line or id_jurnal), title, desc, marker_position, file, foto (URL). */
    public List<Map<String, Object>> photos() {
        return copy(store.photos);
    }

    /** Videos as stored: id, owner, video_title, video_link, video_date, video_time. */
    public List<Map<String, Object>> videos() {
        return copy(store.videos);
    }

    private List<Map<String, Object>> copy(List<Map<String, Object>> items) {
        synchronized (store) {
            return Store.snapshot(items);
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject req = null;
        try {
            JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            req = "POST".equals(ex.getRequestMethod()) && body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            // not JSON: answered below
        }
        Map<String, Object> reply;
        byte[] json;
        synchronized (store) {
            try {
                reply = req == null ? Api.reply("30", "Format permintaan salah") : api.handle(req);
            } catch (IOException | RuntimeException e) {
                reply = Api.reply("96", "Kesalahan server: " + e);
            }
            json = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " /api " + (req == null ? "?" : Api.text(req, "msg_type") + "/"
                    + Api.text(req, "processing_code")) + " -> " + reply.get("response_code"));
        }
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    /** GET /files/foto/NAME (photo bytes) and /files/kml/NAME (exported KML files). */
    private void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        boolean safe = name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*");
        byte[] bytes = null;
        if (safe && path.equals("/files/foto/" + name)) {
            synchronized (store) {
                bytes = store.fotoFiles.get(name);
            }
        } else if (safe && path.equals("/files/kml/" + name) && Files.isRegularFile(kmlDir.resolve(name))) {
            bytes = Files.readAllBytes(kmlDir.resolve(name));
        }
        if (verbose) {
            System.out.println("GET " + path + " -> " + (bytes == null ? 404 : 200));
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".kml") ? "application/vnd.google-earth.kml+xml" : "image/jpeg", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the server (port from stubserver.port, default 8765) and prints its URL. */
    public static void main(String[] args) {
        StubServer server = start(Integer.getInteger("stubserver.port", 8765));
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server: " + server.apiUrl());
    }
}
