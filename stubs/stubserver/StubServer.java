/*
 * Stand-in for the remote wallpaper web API and the app-info / app-resource server that the app
 * reaches at http://localhost:8765/. Serves the search endpoint (filtered from wallpapers.json),
 * the extra-category list and pages, generated images and thumbnails, AppInfo JSON and resource
 * images. JDK only; listens on the loopback interface.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String API_KEY = "stub-api-key";
    private static final int MAX_SIDE = 1920;
    /** Extra categories: id suffix, name, thumbnail entry id, enabled. */
    private static final Object[][] EXTRAS = {
            {"space", "Space", 1068, true}, {"abstract", "Abstract", 1008, true},
            {"minimal", "Minimal", 1016, true}, {"retro", "Retro", 1053, false}};
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":(\"([^\"]*)\"|[^,}]+)");
    private static final Pattern RES = Pattern.compile("/res/[^/]+/android/[^/]+/images/[\\w.-]+_s(\\d+)\\.(png|jpg)");
    private static final Pattern IMG = Pattern.compile("/(img|thumb)/(\\d+)\\.jpg");

    private static volatile String appVersion = "2";
    private static volatile int resVer = 1;
    private static HttpServer running;

    private final List<Map<String, String>> entries = new ArrayList<>();
    private final int port;

    private StubServer(int port) throws IOException {
        this.port = port;
        byte[] data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/wallpapers.json")) {
            data = in.readAllBytes();
        }
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            Matcher m = FIELD.matcher(line);
            Map<String, String> e = new HashMap<>();
            while (m.find()) e.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2).trim());
            if (e.containsKey("id")) entries.add(e);
        }
    }

    public static void setAppVersion(String version) { appVersion = version; }

    public static void setResVer(int version) { resVer = version; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stub server listening on http://localhost:" + port + "/");
    }

    /** Starts the server in this process on 8765 unless something there already answers /health. */
    public static synchronized void ensureRunning() {
        if (running != null || answers(DEFAULT_PORT)) return;
        // Started from a daemon thread so the server's dispatcher thread is a daemon too.
        Thread t = new Thread(() -> {
            try {
                start(DEFAULT_PORT);
            } catch (IOException e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (running == null) throw new IllegalStateException("stub server failed to start");
    }

    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/health").openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(1000);
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private static void start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(port);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        running = server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", bytes("method not allowed"));
        } else if (path.equals("/health")) {
            send(ex, 200, "text/plain", bytes("ok"));
        } else if (path.equals("/api/") || path.equals("/api")) {
            if (!API_KEY.equals(q.get("key"))) {
                json(ex, 401, "{\"error\":\"[ERROR 401] Invalid or missing API key\"}");
            } else {
                search(ex, q);
            }
        } else if (path.equals("/categories.json")) {
            StringBuilder sb = new StringBuilder("{\"categories\":[");
            for (Object[] x : EXTRAS) {
                if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
                sb.append("{\"id\":\"extra_").append(x[0]).append("\",\"name\":").append(str((String) x[1]))
                        .append(",\"url\":\"").append(base()).append("category/").append(x[0]).append(".json\"")
                        .append(",\"thumb\":\"").append(base()).append("thumb/").append(x[2]).append(".jpg\"")
                        .append(",\"enabled\":").append(x[3]).append('}');
            }
            json(ex, 200, sb.append("]}").toString());
        } else if (path.startsWith("/category/") && path.endsWith(".json")) {
            String x = path.substring(10, path.length() - 5);
            if (Arrays.stream(EXTRAS).noneMatch(e -> e[0].equals(x))) {
                json(ex, 404, "{\"error\":\"unknown category\"}");
                return;
            }
            List<Map<String, String>> hits = new ArrayList<>();
            for (Map<String, String> e : entries) if (x.equals(e.get("extra"))) hits.add(e);
            json(ex, 200, page(hits, 1, 20));
        } else if (path.equals("/appinfo") || path.equals("/appinfo/")) {
            String token = ex.getRequestHeaders().getFirst("x-auth-token");
            if (token == null || token.isEmpty()) {
                json(ex, 401, "{\"error\":\"missing x-auth-token\"}");
            } else {
                json(ex, 200, "{\"appId\":\"101\",\"appName\":\"Stub App\",\"osName\":\"android\",\"resVer\":" + resVer
                        + ",\"version\":" + str(appVersion) + ",\"versionName\":" + str(appVersion + ".0") + "}");
            }
        } else if (RES.matcher(path).matches()) {
            Matcher m = RES.matcher(path);
            m.matches();
            int side = 48 * Math.max(1, Math.min(4, Integer.parseInt(m.group(1))));
            String fmt = m.group(2).equals("png") ? "png" : "jpg";
            send(ex, 200, "image/" + (fmt.equals("png") ? "png" : "jpeg"), image(path.hashCode(), side, side, fmt));
        } else if (IMG.matcher(path).matches()) {
            Matcher m = IMG.matcher(path);
            m.matches();
            Map<String, String> e = find(m.group(2));
            if (e == null) {
                send(ex, 404, "text/plain", bytes("no such image"));
                return;
            }
            int w = num(e, "w"), h = num(e, "h");
            int[] size = m.group(1).equals("thumb") ? fit(w, h, 150) : fit(w, h, MAX_SIDE);
            if (m.group(1).equals("img") && q.containsKey("w")) {
                int rw = Math.max(1, intParam(q, "w", w));
                int rh = Math.max(1, intParam(q, "h", rw * h / w));
                size = fit(rw, rh, Math.min(MAX_SIDE, Math.max(rw, rh)));
            }
            send(ex, 200, "image/jpeg", image(Integer.parseInt(m.group(2)), size[0], size[1], "jpg"));
        } else {
            send(ex, 404, "text/plain", bytes("not found"));
        }
    }

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        String cat = q.get("category"), type = q.get("image_type"), ori = q.get("orientation");
        boolean featured = "true".equals(q.get("editors_choice")), safe = "true".equals(q.get("safesearch"));
        int minW = intParam(q, "min_width", 0), minH = intParam(q, "min_height", 0);
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> e : entries) {
            List<String> tags = Arrays.asList(e.get("tags").toLowerCase(Locale.ROOT).split(" "));
            boolean ok = true;
            for (String w : words) ok &= w.isEmpty() || tags.contains(w);
            int w = num(e, "w"), h = num(e, "h");
            ok &= cat == null || cat.isEmpty() || cat.equalsIgnoreCase(e.get("cat"));
            ok &= type == null || type.equals("all") || type.equals("photo");
            ok &= !featured || "true".equals(e.get("featured"));
            ok &= !"vertical".equals(ori) || h > w;
            ok &= !"horizontal".equals(ori) || w > h;
            ok &= w >= minW && h >= minH;
            ok &= !safe || !"true".equals(e.get("unsafe"));
            if (ok) hits.add(e);
        }
        json(ex, 200, page(hits, Math.max(1, intParam(q, "page", 1)), Math.max(1, intParam(q, "per_page", 20))));
    }

    /** WallpaperData JSON: total and totalHits count every match; hits holds the requested page. */
    private String page(List<Map<String, String>> all, int page, int perPage) {
        StringBuilder sb = new StringBuilder("{\"total\":").append(all.size()).append(",\"totalHits\":")
                .append(all.size()).append(",\"hits\":[");
        int from = (int) Math.min(all.size(), (long) (page - 1) * perPage);
        for (int i = from; i < Math.min(all.size(), from + perPage); i++) {
            Map<String, String> e = all.get(i);
            int id = num(e, "id"), w = num(e, "w"), h = num(e, "h");
            int[] p = fit(w, h, 150), f = fit(w, h, 640);
            if (i > from) sb.append(',');
            sb.append("{\"imageId\":").append(id).append(",\"type\":\"photo\",\"tags\":").append(str(e.get("tags")))
                    .append(",\"user\":").append(str(e.get("user")))
                    .append(",\"user_id\":").append(Math.abs(e.get("user").hashCode() % 900000) + 1000)
                    .append(",\"previewURL\":\"").append(base()).append("thumb/").append(id).append(".jpg\"")
                    .append(",\"previewWidth\":").append(p[0]).append(",\"previewHeight\":").append(p[1])
                    .append(",\"webformatURL\":\"").append(base()).append("img/").append(id).append(".jpg?w=")
                    .append(f[0]).append("&h=").append(f[1]).append('"')
                    .append(",\"webformatWidth\":").append(f[0]).append(",\"webformatHeight\":").append(f[1])
                    .append(",\"imageURL\":\"").append(base()).append("img/").append(id).append(".jpg\"")
                    .append(",\"imageWidth\":").append(w).append(",\"imageHeight\":").append(h)
                    .append(",\"imageSize\":").append((long) w * h / 5)
                    .append(",\"createdDate\":").append(1500000000000L + id * 86400000L).append('}');
        }
        return sb.append("]}").toString();
    }

    private String base() { return "http://localhost:" + port + "/"; }

    private Map<String, String> find(String id) {
        for (Map<String, String> e : entries) if (id.equals(e.get("id"))) return e;
        return null;
    }

    /** Scales (w, h) so that the long side is at most max, keeping the aspect ratio. */
    private static int[] fit(int w, int h, int max) {
        if (w <= max && h <= max) return new int[]{w, h};
        return w >= h ? new int[]{max, Math.max(1, h * max / w)} : new int[]{Math.max(1, w * max / h), max};
    }

    /** A solid colour chosen by seed with a lighter diagonal band. */
    private static byte[] image(int seed, int w, int h, String fmt) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((seed * 0.618034f) % 1f, 0.6f, 0.8f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        int band = Math.max(2, Math.min(w, h) / 6);
        g.fillPolygon(new int[]{0, band, w, w - band}, new int[]{band, 0, h - band, h}, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String k, int def) {
        try {
            return q.containsKey(k) ? Integer.parseInt(q.get(k).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int num(Map<String, String> e, String k) { return Integer.parseInt(e.get(k)); }

    private static String str(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", bytes(body));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
