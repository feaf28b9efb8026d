/*
 * Backend stand-in: a small working replacement for the merchant app's own server, which cannot be had.
 * One program on the JDK alone (com.sun.net.httpserver), run as its own process. It answers every host
 * name the app uses (a hosts file maps them to 127.0.0.1) on 127.0.0.1:80 (http) and 127.0.0.1:443 (https).
 * It keeps an in-memory store per shop, filled at start from the seed JSON files (seed/*.json, merged)
 * and the seeded images (seed/images, served like uploads);
 * what the app sends is stored and read back. The routes of each area are in the *Routes.java files here.
 * Stand-in-only paths, for tests and runs: /_stub/reset, /_stub/add, /_stub/shop, /_stub/sms.
 *
 * Usage: java -cp DIR Backend SEED_DIR KEYSTORE.p12 PASSWORD [ADDRESS]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class Backend {

    /** A route's work: returns a Map or List (sent as JSON), a String (HTML) or a byte[] (a file). */
    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private static final Map<String, Handler> routes = new TreeMap<>();
    private static final Map<String, Boolean> authed = new ConcurrentHashMap<>();
    private static Map<String, Object> seed = new LinkedHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    /** The store: shop id to that shop's data (lists such as "waiters", "foods", and single values). */
    static Map<String, Object> shops;
    /** Merchant accounts: username, password, paypass, phone, shop_id, shop_name. */
    static List<Map<String, Object>> merchants;
    /** token to shop id */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** SMS sent to a phone number, the newest last */
    static final Map<String, List<String>> outbox = new ConcurrentHashMap<>();
    /** Uploaded files, by the path they are served at */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The seeded images (seed/images/*), there again after each reset */
    private static final Map<String, byte[]> seedFiles = new LinkedHashMap<>();

    /** Registers a route. A path ending in "/" also takes longer paths, whose rest is Call.rest. */
    static void route(String path, boolean auth, Handler h) {
        routes.put(path, h);
        authed.put(path, auth);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < keyValues.length; k += 2) m.put((String) keyValues[k], keyValues[k + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = map("state", "200");
        m.putAll(map(keyValues));
        return m;
    }

    /** An amount as the app reads it, with two decimals */
    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", "400");
        m.put("msg", msg);
        return m;
    }

    static String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Unix seconds, as the app reads times */
    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static Map<String, Object> merchant(String shopId) {
        for (Map<String, Object> m : merchants) if (shopId.equals(String.valueOf(m.get("shop_id")))) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> shop(String shopId) {
        return (Map<String, Object>) shops.computeIfAbsent(shopId, k -> new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static synchronized void reset() {
        Map<String, Object> copy = (Map<String, Object>) Json.parse(Json.write(seed));
        shops = (Map<String, Object>) copy.computeIfAbsent("shops", k -> new LinkedHashMap<String, Object>());
        merchants = (List<Map<String, Object>>) copy.computeIfAbsent("merchants", k -> new ArrayList<Object>());
        tokens.clear();
        outbox.clear();
        files.clear();
        files.putAll(seedFiles);
        for (Map<String, Object> m : merchants) {
            if (m.get("token") != null) tokens.put((String) m.get("token"), String.valueOf(m.get("shop_id")));
        }
    }

    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else if (old instanceof List && e.getValue() instanceof List) {
                ((List<Object>) old).addAll((List<Object>) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        File[] seeds = new File(args[0]).listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(seeds);
        for (File f : seeds) {
            merge(seed, (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        File[] images = new File(args[0], "images").listFiles();
        for (File f : images == null ? new File[0] : images) {
            seedFiles.put(FoodRoutes.IMAGES + f.getName(), Files.readAllBytes(f.toPath()));
        }
        reset();
        CoreRoutes.register();
        StaffRoutes.register();
        FoodRoutes.register();
        MealRoutes.register();
        OrderRoutes.register();
        ShopRoutes.register();
        MoneyRoutes.register();
        SettingRoutes.register();

        String address = args.length > 3 ? args[3] : "127.0.0.1";
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        System.out.println("backend stand-in listening on " + address + ":80 and :443");
    }

    private static void serve(HttpExchange ex) {
        try {
            Call c = new Call(ex);
            Object reply = dispatch(c);
            byte[] body;
            String type;
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = c.type;
            } else if (reply instanceof String) {
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                synchronized (Backend.class) { // the reply may hold the store's live lists
                    body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
                }
                type = "application/json; charset=utf-8";
            }
            System.out.println(ex.getRequestMethod() + " " + c.path + " " + c.params.keySet() + " -> "
                    + (reply == null ? 404 : body.length + " bytes"));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(Call c) throws Exception {
        String best = null;
        for (String p : routes.keySet()) {
            if (c.path.equals(p) || (p.endsWith("/") && c.path.startsWith(p))) {
                if (best == null || p.length() > best.length()) best = p;
            }
        }
        if (best == null) return null;
        c.rest = c.path.substring(best.length());
        if (authed.get(best)) {
            String shopId = c.p("token") == null ? null : tokens.get(c.p("token"));
            if (shopId == null) {
                Map<String, Object> m = fail("token invalid");
                m.put("state", "403");
                return m;
            }
            c.shopId = shopId;
            c.shop = shop(shopId);
        }
        synchronized (Backend.class) {
            return routes.get(best).handle(c);
        }
    }

    /** One request: its path, its query and form parameters read together, and its uploaded files. */
    static class Call {
        final String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final byte[] body;
        String rest = "", shopId, type = "application/octet-stream";
        Map<String, Object> shop;

        Call(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            body = buf.toByteArray();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(ct.substring(ct.indexOf("boundary=") + 9));
            } else if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String p(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        /** The shop's list under key, made when absent */
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> list(String key) {
            return (List<Map<String, Object>>) shop.computeIfAbsent(key, k -> new ArrayList<Object>());
        }

        /** The record with this id in the shop's list, or null */
        Map<String, Object> find(String key, String id) {
            for (Map<String, Object> m : list(key)) if (String.valueOf(m.get("id")).equals(id)) return m;
            return null;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                int n = headers.indexOf("name=\"");
                if (n < 0) continue;
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=\"")) {
                    files.put(name, bytes);
                } else {
                    params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }
}
