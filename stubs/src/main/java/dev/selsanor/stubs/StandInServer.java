// Stand-in for every plain-HTTP server the apps name: the own server 203.0.113.10 (sign-in, QR login,
// account info, card redeem, payment, version.json, tools.json and APKs), the online lyric service
// (search, candidates, download) and the weather service (geocoding, forecast). It listens on a free
// loopback port and is used as the JVM's HTTP proxy, so requests arrive in proxy form and are
// dispatched on host + path. Data comes from stubs/files/, the APKs that the build makes from
// stubs/apk/ into stubs/target/apk/, and AccountStore; nothing is canned.
package dev.selsanor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class StandInServer implements AutoCloseable {
    static final String OWN = "203.0.113.10";
    static final String LYRIC_SEARCH = "mobilecdn.kugou.com", LYRIC_CANDIDATES = "krcs.kugou.com", LYRIC_DOWNLOAD = "lyrics.kugou.com";
    static final String GEOCODING = "geocoding-api.open-meteo.com", FORECAST = "api.open-meteo.com";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path files;
    private final AccountStore accounts = new AccountStore();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile String versionJson;   // null: serve files/version.json

    private StandInServer(Path files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port, serving files from stubs/files (found from user.dir or -Dstandin.files). */
    public static StandInServer start() throws IOException { return start(findFiles()); }

    public static StandInServer start(Path files) throws IOException { return new StandInServer(files); }

    public int port() { return http.getAddress().getPort(); }

    /** Points this JVM's HTTP (and HTTPS, so those fail here at once instead of going out) proxy at this server. */
    public StandInServer useAsProxy() {
        for (String p : new String[] {"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(port()));
        }
        return this;
    }

    @Override public void close() { http.stop(0); pool.shutdownNow(); }

    /** Replaces the served version.json body; null goes back to files/version.json. */
    public void setVersionJson(String json) { versionJson = json; }

    /** Test-only: the phone confirms QR-login session {@code session} for registered user {@code phone}. */
    public boolean confirmQr(String session, String phone) { return accounts.confirmQr(session, phone); }

    /** Test-only: marks a payment order paid (its user becomes a member for the order's days). */
    public boolean markPaid(String orderId) { return accounts.markPaid(orderId); }

    public String lastQrSession() { synchronized (accounts) { return accounts.lastQrSession; } }

    public String lastOrderId() { synchronized (accounts) { return accounts.lastOrderId; } }

    /** Every request seen, as "METHOD host/path?query". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public static void main(String[] args) throws Exception {
        StandInServer s = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + " serving " + s.files);
        System.out.println("use: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            host = host.toLowerCase(Locale.ROOT);
            if (host.equals("127.0.0.1") || host.equals("localhost")) host = OWN;   // direct calls (main(), curl)
            String path = uri.getPath() == null ? "/" : uri.getPath();
            requests.add(ex.getRequestMethod() + " " + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            Map<String, String> q = query(uri.getRawQuery());
            if (ex.getRequestMethod().equals("POST")) q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));   // a form body
            switch (host) {
                case OWN -> own(ex, path, q);
                case LYRIC_SEARCH -> send(ex, 200, path.equals("/api/v3/search/song") ? lyricSearch(q.get("keyword")) : null);
                case LYRIC_CANDIDATES -> send(ex, 200, path.equals("/search") ? lyricCandidates(q) : null);
                case LYRIC_DOWNLOAD -> send(ex, 200, path.equals("/download") ? lyricDownload(q.get("id"), q.get("accesskey")) : null);
                case GEOCODING -> send(ex, 200, path.equals("/v1/search") ? geocode(q.get("name")) : null);
                case FORECAST -> send(ex, 200, path.equals("/v1/forecast") ? forecast(q.get("latitude"), q.get("longitude")) : null);
                default -> send(ex, 502, "stand-in: no such host " + host);
            }
        } catch (Refusal r) {
            send(ex, r.code, r.body);
        } catch (Exception e) {
            send(ex, 500, "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Thrown by a handler to answer with an error status. */
    private static final class Refusal extends RuntimeException {
        final int code; final String body;
        Refusal(int code, String body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    private void own(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String body = switch (path) {
            case "/api/reg.ashx" -> accounts.register(q.get("phone"), q.get("pwd"));
            case "/api/log.ashx", "/api/login.ashx" -> accounts.login(q.get("phone"), q.get("pwd"));
            case "/api/me.ashx" -> accounts.me(q.get("token"));
            case "/api/redeem.ashx" -> accounts.redeem(q.get("token"), q.get("code"));
            case "/api/qrnew.ashx" -> accounts.qrNew();
            case "/api/qrpoll.ashx" -> accounts.qrPoll(q.getOrDefault("session", q.get("token")));
            case "/api/pay.ashx" -> switch (q.getOrDefault("action", "")) {
                case "create" -> accounts.payCreate(q.get("token"), q.getOrDefault("days", ""));
                case "status" -> accounts.payStatus(q.get("orderId"));
                default -> Json.fail("未知操作");
            };
            case "/version.json" -> versionJson;
            default -> null;
        };
        if (body != null) { send(ex, 200, body); return; }
        if (path.equals("/")) { send(ex, 200, "stand-in for the own server; see the README"); return; }
        Path dir = path.endsWith(".apk") ? files.resolveSibling("target").resolve("apk") : files;   // the APKs: made by stubs/pom.xml
        Path f = dir.resolve(path.substring(1)).normalize();   // version.json, tools.json, the APKs
        if (!f.startsWith(dir) || !Files.isRegularFile(f) || f.startsWith(files.resolve("lyrics"))) { send(ex, 404, null); return; }
        String type = f.toString().endsWith(".apk") ? "application/vnd.android.package-archive"
                : f.toString().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        send(ex, 200, Files.readAllBytes(f), type);
    }

    // ---- lyric service: hits come from files/lyrics/*.lrc, matched by title against the keyword ----

    private record Lyric(String id, String title, String artist, int seconds, String hash, String key, String text) {}

    private List<Lyric> lyrics() throws IOException {
        List<Lyric> out = new ArrayList<>();
        Path dir = files.resolve("lyrics");
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".lrc")).sorted().toList()) {
                String text = Files.readString(p, StandardCharsets.UTF_8);
                String id = p.getFileName().toString().replaceFirst("\\.lrc$", "");
                int seconds = 0;
                for (Matcher m = Pattern.compile("\\[(\\d+):(\\d+)").matcher(text); m.find(); )
                    seconds = Math.max(seconds, Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)));
                String sum = AccountStore.hash("", text).toUpperCase(Locale.ROOT);
                out.add(new Lyric(id, tag(text, "ti", id), tag(text, "ar", ""), seconds, sum.substring(0, 32), sum.substring(32, 48), text));
            }
        }
        return out;
    }

    private static String tag(String lrc, String name, String dflt) {
        Matcher m = Pattern.compile("\\[" + name + ":([^\\]]*)\\]").matcher(lrc);
        return m.find() ? m.group(1).trim() : dflt;
    }

    private static String norm(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[\\s\\p{Punct}\\p{IsPunctuation}]", "");
    }

    private List<Lyric> matching(String keyword) throws IOException {
        String k = norm(keyword);
        List<Lyric> hits = new ArrayList<>();
        for (Lyric l : lyrics()) {
            String t = norm(l.title);
            if (!k.isEmpty() && !t.isEmpty() && (k.contains(t) || t.contains(k))) hits.add(l);
        }
        return hits;
    }

    private String lyricSearch(String keyword) throws IOException {
        List<Object> info = new ArrayList<>();
        for (Lyric l : matching(keyword))
            info.add(Json.raw(Json.obj("songname", l.title, "singername", l.artist, "duration", l.seconds, "hash", l.hash, "album_id", "0")));
        return Json.obj("status", 1, "errcode", 0, "data", Json.raw(Json.obj("total", info.size(), "info", info)));
    }

    private String lyricCandidates(Map<String, String> q) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Lyric l : lyrics())
            if (l.hash.equalsIgnoreCase(q.getOrDefault("hash", "")) || (q.getOrDefault("hash", "").isEmpty() && matching(q.get("keyword")).contains(l)))
                out.add(Json.raw(Json.obj("id", l.id, "accesskey", l.key, "song", l.title, "singer", l.artist, "duration", l.seconds * 1000)));
        return Json.obj("status", 200, "info", "OK", "candidates", out);
    }

    /** The caller base64-decodes "content" and reads the bytes as UTF-8. */
    private String lyricDownload(String id, String key) throws IOException {
        for (Lyric l : lyrics())
            if (l.id.equals(id) && l.key.equals(key))
                return Json.obj("status", 200, "info", "OK", "fmt", "lrc", "charset", "utf8",
                        "content", Base64.getEncoder().encodeToString(l.text.getBytes(StandardCharsets.UTF_8)));
        throw new Refusal(404, Json.obj("status", 404, "info", "no such lyric", "content", ""));
    }

    // ---- weather: files/weather.tsv, one city a line ----
    // names (| separated)  latitude  longitude  temp  humidity  weather_code  wind_kmh  max  min

    private List<String[]> cities() throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(files.resolve("weather.tsv"), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t"));
        return out;
    }

    private String geocode(String name) throws IOException {
        String want = name == null ? "" : name.trim().replaceFirst("市$", "").toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<>();
        for (String[] c : cities())
            for (String n : c[0].split("\\|"))
                if (!want.isEmpty() && n.toLowerCase(Locale.ROOT).equals(want) && results.isEmpty())
                    results.add(Json.raw(Json.obj("name", c[0].split("\\|")[0], "latitude", num(c[1]), "longitude", num(c[2]))));
        return Json.obj("results", results);
    }

    private String forecast(String lat, String lon) throws IOException {
        for (String[] c : cities()) {
            if (Math.abs(Double.parseDouble(c[1]) - Double.parseDouble(lat)) > 0.05
                    || Math.abs(Double.parseDouble(c[2]) - Double.parseDouble(lon)) > 0.05) continue;
            String now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).toString();
            return Json.obj("latitude", num(c[1]), "longitude", num(c[2]),
                    "current", Json.raw(Json.obj("time", now, "temperature_2m", num(c[3]), "relative_humidity_2m", num(c[4]),
                            "weather_code", num(c[5]), "wind_speed_10m", num(c[6]))),
                    "daily", Json.raw(Json.obj("time", List.of(LocalDate.now().toString()),
                            "temperature_2m_max", List.of(num(c[7])), "temperature_2m_min", List.of(num(c[8])))));
        }
        throw new Refusal(400, Json.obj("error", true, "reason", "no weather data for " + lat + "," + lon));
    }

    private static Number num(String s) {
        return s.contains(".") ? (Number) Double.valueOf(s) : (Number) Integer.valueOf(s.trim());
    }

    // ---- plumbing ----

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        return m;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        if (body == null) { code = 404; body = "not found"; }
        String type = body.startsWith("{") || body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Path findFiles() {
        String prop = System.getProperty("standin.files");
        if (prop != null) return Paths.get(prop).toAbsolutePath().normalize();
        for (Path d = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.isDirectory(d.resolve("stubs/files"))) return d.resolve("stubs/files").normalize();
            if (d.getFileName() != null && d.getFileName().toString().equals("stubs") && Files.isDirectory(d.resolve("files")))
                return d.resolve("files");
            if (Files.isDirectory(d.resolveSibling("stubs").resolve("files"))) return d.resolveSibling("stubs").resolve("files");
        }
        throw new IllegalStateException("stubs/files not found; set -Dstandin.files");
    }

    /** Hand-written JSON: obj("k", v, ...) with String, Number, Boolean, List or raw(...) values. */
    static final class Json {
        private record Raw(String text) {}

        static Object raw(String json) { return new Raw(json); }

        static String fail(String msg) { return obj("ok", false, "msg", msg); }

        static String obj(Object... kv) {
            StringBuilder b = new StringBuilder("{");
            for (int i = 0; i < kv.length; i += 2) { value(b.append(i > 0 ? "," : ""), kv[i]); value(b.append(':'), kv[i + 1]); }
            return b.append('}').toString();
        }

        private static void value(StringBuilder b, Object v) {
            if (v instanceof Raw r) b.append(r.text);
            else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof List<?> list) {
                b.append('[');
                for (int i = 0; i < list.size(); i++) { if (i > 0) b.append(','); value(b, list.get(i)); }
                b.append(']');
            } else {
                b.append('"');
                for (char c : String.valueOf(v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
