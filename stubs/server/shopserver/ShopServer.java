/*
 * Replacement for the shop's REST server, which can't be had here. A small in-memory server on
 * the JDK's HTTP server and Gson, bound to 127.0.0.1 only and seeded from shop-data.json. It
 * answers the calls of the app's restful/APIWorker under /api/ (the logic is in Shop.java) and
 * serves GET /images/NAME.png as a generated solid-colour PNG, so every image URL it hands out
 * loads. Nothing is kept after stop().
 *
 * Data file: stubs/server/shop-data.json relative to the working directory, or the path in the
 * system property shopserver.data. Other settings (system properties): shopserver.version (the
 * version the app is told is current), shopserver.tokenSeconds (access-token lifetime, 1800),
 * shopserver.orderStepSeconds (seconds between two automatic order-state changes, 60; 0 = never).
 * Run alone: java shopserver.ShopServer [port] (8080 by default).
 */
package shopserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ShopServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Shop shop;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> failures = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ShopServer(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("shopserver.data", "stubs/server/shop-data.json"));
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        shop = new Shop(data, this::log, () -> "http://127.0.0.1:" + port() + "/");
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        log("shop server on " + baseUrl() + " (data " + dataFile.toAbsolutePath().normalize() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base the app's RetrofitClient.BASE_URL is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        shop.close();
        pool.shutdownNow();
        log("shop server stopped");
    }

    /** What the shop's staff do from its dashboard: send one customer (by "+" mobile) a notification. */
    public void sendNotification(String mobile, int triggerTypeId, int triggerId, String subject, String message) {
        shop.sendNotification(mobile, triggerTypeId, triggerId, subject, message);
    }

    /** What a broken shop server does: the next call of this API path (e.g. "Common/ContactUs") gets this error status. */
    public void failNext(String apiPath, int status) {
        failures.put(apiPath, status);
    }

    /** Every log line so far (requests, SMS codes, orders, crash reports). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[shop-server] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String shown = ex.getRequestMethod() + " " + path + (rawQuery != null ? "?" + rawQuery : "");
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                String name = path.substring(8, path.length() - 4);
                send(ex, 200, "image/png", png(name));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                log(shown + " -> 404");
                return;
            }
            Integer failure = failures.remove(path.substring(5));
            if (failure != null) {
                send(ex, failure, "application/json; charset=utf-8", "{\"Message\":\"An error has occurred.\"}".getBytes(StandardCharsets.UTF_8));
                log(shown + " -> " + failure);
                return;
            }
            Map<String, String> query = parseQuery(rawQuery);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Shop.Reply reply = shop.handle(ex.getRequestMethod(), path.substring(5), query, headers, body);
            send(ex, reply.status, "application/json; charset=utf-8", reply.json.toString().getBytes(StandardCharsets.UTF_8));
            log(shown + " -> " + reply.status);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A 96x96 PNG in one colour taken from the name, so each image is stable and distinct. */
    static byte[] png(String name) throws IOException {
        int size = 96;
        int rgb = pastel((name.hashCode() & 0xffff) / 65536.0);
        byte[] row = new byte[1 + size * 3];
        for (int x = 0; x < size; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++)
                z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** A light colour of the given hue (0..1): saturation 0.35, brightness 0.9. */
    private static int pastel(double hue) {
        double h = hue * 6, f = h - Math.floor(h), v = 0.9, p = v * 0.65, q = v * (1 - 0.35 * f), t = v * (1 - 0.35 * (1 - f));
        double[][] sectors = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        double[] c = sectors[(int) Math.floor(h) % 6];
        return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
