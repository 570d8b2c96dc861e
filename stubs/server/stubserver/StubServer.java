/*
 * A stand-in for the app's search server (stubs/server), not the real server: a small HTTP server
 * on the JDK's com.sun.net.httpserver, started in-process by tests and the launcher. The app's
 * shipped settings point every service here (http://localhost:18080):
 *   /mwrapper/<env>/<action>?...  the search actions, computed over data.json (see Directory)
 *   /lbs/...?dv=|com=             the place autocomplete
 *   /shinystat...                 tracking hits (200, kept)
 *   /pusho/...                    push registrations (200, kept)
 *   /web/<path>                   a plain HTML page per path
 *   /static/.../map/              the map page (map.html)
 *   /staticmap?xpix=&ypix=&cs=    a plain PNG of one colour
 *   /video/<id>.mp4               one placeholder video (video.mp4, a second of one colour)
 * Every request is kept per service (the first path segment) for tests: hits("shinystat").
 * Alone: java -cp <test classes>:<gson jar> stubserver.StubServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    public static final int PORT = 18080;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, List<String>> HITS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> BODIES = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static Directory directory;
    private static String mapPage;
    private static byte[] video;

    private StubServer() {
    }

    /** Starts the server once on localhost:18080 and returns the port; later calls do nothing. */
    public static synchronized int start() {
        if (server != null) return PORT;
        try {
            String base = "http://localhost:" + PORT;
            directory = new Directory(read("data.json"), base);
            mapPage = read("map.html");
            video = bytes("video.mp4");
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so that the dispatcher thread is a daemon too and a
            // test run can end while the server is up.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return PORT;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        HITS.clear();
        BODIES.clear();
    }

    /** The requests received on a service ("mwrapper", "lbs", "shinystat", "pusho", "web", ...), as path?query, newest last. */
    public static List<String> hits(String service) {
        return kept(HITS, service);
    }

    /** The bodies of the requests received on a service (a push registration's device JSON), "" for a GET; same order as hits. */
    public static List<String> bodies(String service) {
        return kept(BODIES, service);
    }

    private static List<String> kept(Map<String, List<String>> kept, String service) {
        List<String> l = kept.get(service);
        if (l == null) return new ArrayList<>();
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer (the search server's stand-in) on http://localhost:" + PORT + "/ - Ctrl+C to stop");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String[] seg = path.replaceAll("^/+", "").split("/");
            String service = seg[0];
            Map<String, String> q = params(query);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(params(body));
            synchronized (HITS) {
                HITS.computeIfAbsent(service, k -> Collections.synchronizedList(new ArrayList<>())).add(path + (query == null ? "" : "?" + query));
                BODIES.computeIfAbsent(service, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
            }

            if (service.equals("mwrapper") && seg.length >= 2) {
                // /mwrapper/<env>/<action>: the env only picks the settings on the app side.
                json(ex, directory.answer(seg[seg.length - 1], q));
            } else if (service.equals("lbs")) {
                json(ex, directory.autocomplete(q));
            } else if (service.startsWith("shinystat")) {
                reply(ex, 200, "text/plain", "");
            } else if (service.equals("pusho")) {
                json(ex, Directory.object("status", "OK"));
            } else if (service.equals("web") && seg.length >= 2) {
                reply(ex, 200, "text/html", page(path.substring("/web/".length())));
            } else if (service.equals("static") && path.contains("/map")) {
                reply(ex, 200, "text/html", mapPage);
            } else if (service.equals("staticmap")) {
                png(ex, q);
            } else if (service.equals("video")) {
                ex.getResponseHeaders().set("Content-Type", "video/mp4");
                ex.sendResponseHeaders(200, video.length);
                ex.getResponseBody().write(video);
                ex.close();
            } else {
                reply(ex, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        reply(ex, 200, "application/json", GSON.toJson(o));
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    /** A plain page titled after its path: "note-legali" gives "Note legali". */
    private static String page(String path) {
        String name = path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replace('-', ' ');
        String title = name.isEmpty() ? "Pagina" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<p>Pagina di prova servita dal server sostitutivo (" + esc(path) + ").</p></body></html>";
    }

    /** A PNG of xpix x ypix (at most 2048) in one colour taken from cs, so different requests look different. */
    private static void png(HttpExchange ex, Map<String, String> q) throws IOException {
        int w = clamp(q.get("xpix"), 320), h = clamp(q.get("ypix"), 80);
        String key = q.containsKey("cs") ? q.get("cs") : q.get("x") + "," + q.get("y");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
        ex.close();
    }

    private static int clamp(String s, int fallback) {
        try {
            return Math.max(1, Math.min(2048, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return q;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A file beside this class: from the class path, else from stubs/server/stubserver under the working directory. */
    private static String read(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in != null) return readAll(in);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path f = dir.resolve("stubs/server/stubserver").resolve(name);
            if (Files.isRegularFile(f)) return Files.readAllBytes(f);
        }
        throw new IOException("stubserver: " + name + " not found");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
