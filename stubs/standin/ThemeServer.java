package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the theme's backend, which can't be reached here: a small JDK HttpServer on localhost
 * that answers the gray switch, the theme detail and the launcher version check from the small config
 * below, and serves the launcher builds in stubs/files (with Range requests, at a modest rate so a
 * download can be watched and paused).
 * Runs alone: java stubs/standin/ThemeServer.java [port] [files folder]
 */
public final class ThemeServer {
    /** The port the app's switch_base_url and theme_api_base_url name. */
    public static final int PORT = 18787;

    // The gray switch shows ULauncher for these channels and locales.
    static final Set<String> SWITCH_CHANNELS = Set.of("ofw");
    static final Set<String> SWITCH_LOCALES = Set.of("en_US", "en_GB");
    // The theme catalogue: objectId -> name.
    static final Map<String, String> CATALOGUE = Map.of("ocean-0001", "Ocean Deluxe");
    // The newest build of each launcher: apkType -> file in the files folder, lowest sdkVersion it runs on.
    static final Map<String, String[]> BUILDS = Map.of(
            "CLauncher", new String[] {"CLauncher-450.apk", "21"},
            "ULauncher", new String[] {"ULauncher-520.apk", "23"});
    static final int CHUNK = 4096;
    static final long CHUNK_PAUSE_MILLIS = 100;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, new File(args.length > 1 ? args[1] : "stubs/files"));
        System.out.println("ThemeServer on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port, File files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/switch/config", exchange -> {
            Map<String, String> q = query(exchange);
            boolean on = SWITCH_CHANNELS.contains(q.get("chn")) && SWITCH_LOCALES.contains(q.get("lc"));
            json(exchange, "{\"ulauncher\":" + on + "}");
        });
        server.createContext("/theme/detail", exchange -> {
            String name = CATALOGUE.get(query(exchange).get("objectId"));
            json(exchange, name == null ? "{\"code\":102}" : "{\"code\":100,\"name\":\"" + name + "\"}");
        });
        server.createContext("/launcher/version", exchange -> json(exchange, version(query(exchange), files, port)));
        server.createContext("/files/", exchange -> serveFile(exchange, new File(files,
                exchange.getRequestURI().getPath().substring("/files/".length()))));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "theme-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    static String version(Map<String, String> q, File files, int port) throws IOException {
        String[] build = BUILDS.get(q.get("apkType"));
        int sdkVersion;
        try {
            Integer.parseInt(q.get("version"));
            sdkVersion = Integer.parseInt(q.get("sdkVersion"));
        } catch (NumberFormatException e) {
            return "{\"code\":102}";
        }
        if (build == null || q.get("channel") == null || q.get("channel").isEmpty()) {
            return "{\"code\":102}";
        }
        if (sdkVersion < Integer.parseInt(build[1])) {
            return "{\"code\":101}";
        }
        byte[] apk = Files.readAllBytes(new File(files, build[0]).toPath());
        String md5;
        try {
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return "{\"code\":100,\"url\":\"http://localhost:" + port + "/files/" + build[0] + "\",\"md5\":\""
                + md5 + "\",\"size\":" + apk.length + "}";
    }

    static void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
                Thread.sleep(CHUNK_PAUSE_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client broke off the download
        }
        exchange.close();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
