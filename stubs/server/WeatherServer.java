/*
 * WeatherServer: a stand-in replacement for the app's servers (weather host, update/profile checks, plugin store,
 * feedback, news and notice bar, statistics, preview and tutorial pictures), for tests on this machine only.
 * It is not the real service: it answers from its own small data file (format at the top of data.txt) and does
 * the work on it: city search with paging, nearest city, a city's stored weather, China city DB rows newer than
 * a version, version compare for updates, saving feedback and counting statistics posts.
 *
 *     java stubs/server/WeatherServer.java <port>[,<port>...] [datafile] [feedbackfile]
 *
 * The first port must be free; further ports (e.g. 80, which the app's Apache HttpClient path reaches through a
 * hosts file naming its hosts as 127.0.0.1) are taken when they can be and skipped otherwise.
 * (This file is kept ASCII, other text as unicode escapes: the java launcher compiles it in the platform charset.)
 * datafile defaults to stubs/server/data.txt, feedbackfile to <tmpdir>/weather-feedback.txt (one JSON line each).
 * Every host name reaches the same handler, which dispatches on the path: the app may come through
 * -Dhttp.proxyHost (request line "GET http://update.example/xmedia/..."), or straight to a port.
 * The app puts raw characters such as '|' into its queries, which the JDK server refuses, so each public port
 * is a small relay that percent-encodes the request line and hands the connection to the internal HttpServer;
 * answers carry "Connection: close", so a connection holds one request.
 * Test helpers: GET /feedback (saved feedback as JSON), GET /stats (statistics posts and their sum),
 * GET /gzip?on=1|0 (answer text bodies gzipped, marked with the app's own header "X_Enc: gzip", until switched off).
 * Ad servers (banner, start-up ad, flip-page promo, recommended apps, push notices): the "ads" section at the end.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class WeatherServer {
    static final Map<String, List<Map<String, String>>> DATA = new HashMap<>();
    static final List<Map<String, Object>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, Integer> UIDS = new HashMap<>();
    static long statPosts, statSum;
    static Path feedbackFile;
    /** This server as the app's weather host (Global.strServerHost): 127.0.0.1 and the first port. */
    static String weatherHost;
    static volatile boolean gzip;
    static final String CN_SQL = "insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('";

    public static void main(String[] a) throws Exception {
        if (a.length < 1) {
            System.err.println("usage: java WeatherServer.java <port>[,<port>...] [datafile] [feedbackfile]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        load(Paths.get(a.length > 1 ? a[1] : "stubs/server/data.txt"));
        feedbackFile = Paths.get(a.length > 2 ? a[2] : System.getProperty("java.io.tmpdir") + "/weather-feedback.txt");
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        hs.createContext("/", WeatherServer::handle);
        hs.setExecutor(Executors.newCachedThreadPool());
        hs.start();
        int back = hs.getAddress().getPort();
        weatherHost = "127.0.0.1:" + a[0].split(",")[0].trim();
        String[] ports = a[0].split(",");
        for (int i = 0; i < ports.length; i++) {
            String p = ports[i];
            ServerSocket ss;
            try {
                ss = new ServerSocket(Integer.parseInt(p.trim()), 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                if (i == 0) throw e;
                // ports after the first are optional (e.g. 80 needs root and may be taken)
                System.out.println("WeatherServer: port " + p.trim() + " skipped: " + e.getMessage());
                continue;
            }
            new Thread(() -> {
                while (true) {
                    try {
                        Socket c = ss.accept();
                        new Thread(() -> relay(c, back)).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            System.out.println("WeatherServer listening on 127.0.0.1:" + p.trim());
        }
    }

    // ---- data file ----
    static void load(Path p) throws IOException {
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                int e = f[i].indexOf('=');
                if (e > 0) row.put(f[i].substring(0, e).trim(), f[i].substring(e + 1));
            }
            DATA.computeIfAbsent(f[0].trim(), k -> new ArrayList<>()).add(row);
        }
    }

    static List<Map<String, String>> rows(String kind, Predicate<Map<String, String>> p) {
        return DATA.getOrDefault(kind, List.of()).stream().filter(p).collect(Collectors.toList());
    }

    static List<Map<String, String>> rows(String kind, String key, String value) {
        return rows(kind, r -> value != null && value.equalsIgnoreCase(r.get(key)));
    }

    static Map<String, String> first(String kind, String key, String value) {
        List<Map<String, String>> l = rows(kind, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    static String conf(String key, String def) {
        List<Map<String, String>> s = DATA.getOrDefault("server", List.of());
        return s.isEmpty() ? def : s.get(0).getOrDefault(key, def);
    }

    // ---- relay: percent-encode the request line, then pass the connection on ----
    static void relay(Socket c, int back) {
        try (c; Socket b = new Socket(InetAddress.getLoopbackAddress(), back)) {
            InputStream in = c.getInputStream();
            OutputStream bo = b.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) line.write(ch);
            bo.write(fixRequestLine(line.toString(StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            bo.flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(bo);
                } catch (IOException e) {
                    // the client or the server closed the connection
                }
            });
            up.setDaemon(true);
            up.start();
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // a dropped connection ends only this relay
        }
    }

    static String fixRequestLine(String line) {
        line = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        int s1 = line.indexOf(' '), s2 = line.lastIndexOf(' ');
        if (s1 < 0 || s2 <= s1) return line + "\r\n";
        String t = line.substring(s1 + 1, s2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            boolean escaped = ch == '%' && isHex(t, i + 1) && isHex(t, i + 2);
            if (ch <= 0x20 || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0 || (ch == '%' && !escaped))
                sb.append(String.format("%%%02X", (int) ch));
            else sb.append(ch);
        }
        return line.substring(0, s1) + " " + sb + line.substring(s2) + "\r\n";
    }

    static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    // ---- dispatch ----
    static void handle(HttpExchange ex) throws IOException {
        try {
            URI u = ex.getRequestURI();
            String path = u.getPath() == null ? "/" : u.getPath();
            Map<String, String> q = form(u.getRawQuery());
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (post) q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String host = u.getHost() != null ? u.getHost() + (u.getPort() > 0 ? ":" + u.getPort() : "")
                    : ex.getRequestHeaders().getFirst("Host");
            switch (path) {
                case "/weather/j-tq.php": json(ex, weather(q)); break;
                case "/weather/j-tq_cn.php": json(ex, weatherCn(q)); break;
                case "/weather/j-scn.php": json(ex, search(q)); break;
                case "/weather/j-local_en.php": json(ex, obj("info", nearest(places(false), q.get("latlng")))); break;
                case "/weather/j-local_cn.php": json(ex, obj("info", nearest(places(true), q.get("latlng")))); break;
                case "/weather/local.php": send(ex, 200, "text/xml", localXml(q)); break;
                case "/weather/j-loch.php": json(ex, cityDb(q)); break;
                case "/weather/j-browse.php": json(ex, browse(q)); break;
                case "/xmedia/j-check_anwth.php": json(ex, profile(q)); break;
                case "/xmedia/check_anwth.php": send(ex, 200, "text/xml", profileXml(profile(q))); break;
                case "/weather/j-check.php": json(ex, plugins(q)); break;
                case "/ajax_post.php":
                    if (post) json(ex, feedback(q, host));
                    else send(ex, 405, "text/plain", "POST only");
                    break;
                case "/feedback": json(ex, new ArrayList<>(FEEDBACK)); break;
                case "/dataCollect/pages/other/loadDate.jsp":
                    if (post) send(ex, 200, "text/plain", statistics(q));
                    else send(ex, 405, "text/plain", "POST only");
                    break;
                case "/stats":
                    synchronized (WeatherServer.class) {
                        json(ex, obj("posts", statPosts, "sum", statSum));
                    }
                    break;
                case "/gzip":
                    gzip = "1".equals(q.get("on"));
                    sendBytes(ex, 200, "text/plain", ("gzip " + (gzip ? "on" : "off")).getBytes(StandardCharsets.UTF_8));
                    break;
                case "/admin/notice/notice_info.php": send(ex, 200, "text/html", news(q)); break;
                case "/goweather/adv": json(ex, noticeBar(q)); break;
                case "/mobiAdv/adv.do": case "/message/entrance": json(ex, ads(path, q)); break; // ads section
                case "/adlog": json(ex, new ArrayList<>(AD_LOG)); break; // ads section
                default:
                    if (path.matches(".*\\.(png|jpg|dat)")) sendBytes(ex, 200, "image/png", picture(path));
                    else send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error: " + e);
        }
    }

    static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json", js(o));
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        if (gzip && code == 200) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(o)) {
                z.write(b);
            }
            b = o.toByteArray();
            ex.getResponseHeaders().set("X_Enc", "gzip");
        }
        sendBytes(ex, code, type + "; charset=utf-8", b);
    }

    static void sendBytes(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int e = p.indexOf('=');
            m.putIfAbsent(dec(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : dec(p.substring(e + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- weather ----
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE", Locale.US);
    static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("M/d", Locale.US);

    static Map<String, Object> weather(Map<String, String> q) {
        String w = q.getOrDefault("w", "");
        Map<String, String> c = first("city", "code", w), now = first("now", "code", w);
        if (c == null || now == null) return obj("result", "-1", "msg", "unknown city: " + w);
        boolean h24 = "24".equals(q.get("h"));
        OffsetDateTime t = OffsetDateTime.now(ZoneOffset.of(c.get("tz")));
        String updated = t.format(DateTimeFormatter.ofPattern("MMM d, yyyy 'as of' h:00 a", Locale.US)) + " " + c.get("tzname");
        Map<String, Object> n = obj("status", now.get("status"), "status_type", now.get("type"),
                "real_temp", now.get("temp"), "feels_like", now.get("feels"), "high", now.get("high"), "low", now.get("low"),
                "barometer", now.get("baro"), "humidity", now.get("hum"), "visibility", now.get("vis"),
                "dewpoint", now.get("dew"), "wind", now.get("wind"),
                "sunrise", clock(now.get("rise"), h24), "sunset", clock(now.get("set"), h24));
        List<Object> fc = new ArrayList<>();
        List<Map<String, String>> days = rows("fc", "code", w);
        for (int i = 0; i < days.size(); i++) {
            Map<String, String> d = days.get(i);
            fc.add(obj("date", t.plusDays(i).format(DAY), "day", t.plusDays(i).format(MD), "status", d.get("status"),
                    "high", d.get("high"), "low", d.get("low"), "status_type", d.get("type")));
        }
        List<Object> detail = rows("detail", "code", w).stream().map(d -> obj("day", d.get("day"), "msg", d.get("msg")))
                .collect(Collectors.toList());
        // hourly rows from the city's current hour on, the earlier hours of the day after them
        List<Map<String, String>> hours = new ArrayList<>(rows("hour", "code", w));
        int h = t.getHour();
        hours.sort(Comparator.comparingInt(r -> (Integer.parseInt(r.get("hour")) - h + 24) % 24));
        List<Object> hourly = hours.stream().map(r -> obj("hour", r.get("hour"), "min", "00", "temp", r.get("temp"),
                "humidity", r.get("hum"), "status", r.get("status"), "wind", r.get("wind"), "status_type", r.get("type")))
                .collect(Collectors.toList());
        return obj("result", "1", "msg", "ok", "id", c.get("code"), "update_time", updated, "tz_num", c.get("tz"),
                "now", n, "forcast", fc, "detail", detail, "hourly", hourly);
    }

    static String clock(String hhmm, boolean h24) {
        if (h24 || hhmm == null) return hhmm;
        String[] p = hhmm.split(":");
        int h = Integer.parseInt(p[0]);
        return (h % 12 == 0 ? 12 : h % 12) + ":" + p[1] + (h < 12 ? " am" : " pm");
    }

    static Map<String, Object> weatherCn(Map<String, String> q) {
        String w = q.getOrDefault("w", "");
        Map<String, String> c = first("cn", "pos", w), now = first("cnnow", "pos", w);
        if (c == null || now == null) return obj("result", "-1", "msg", "unknown city: " + w);
        OffsetDateTime t = OffsetDateTime.now(ZoneOffset.ofHours(8));
        Map<String, Object> n = obj("status", now.get("status"), "status_type", now.get("type"),
                "realTimeTemperature", now.get("temp") + "\u2103", "high", now.get("high") + "\u2103", "low", now.get("low") + "\u2103",
                "realTimeHumidity", now.get("hum"), "realTimeWind", now.get("wind"));
        for (String k : new String[]{"ziwaixian", "chuanyi", "liangshai", "guangjie", "yundong", "xiche"}) n.put(k, now.get(k));
        List<Object> fc = new ArrayList<>();
        List<Map<String, String>> days = rows("cnfc", "pos", w);
        for (int i = 0; i < days.size() && i < 6; i++) {
            Map<String, String> d = days.get(i);
            fc.add(obj("date", t.plusDays(i).format(DateTimeFormatter.ofPattern("M\u6708d\u65e5", Locale.CHINA)),
                    "week_date", t.plusDays(i).format(DateTimeFormatter.ofPattern("EEEE", Locale.CHINA)),
                    "status", d.get("status"), "high", d.get("high") + "\u2103", "low", d.get("low") + "\u2103", "status_type", d.get("type")));
        }
        List<Object> detail = rows("cndetail", "pos", w).stream().map(d -> obj("day", d.get("day"), "msg", d.get("msg")))
                .collect(Collectors.toList());
        return obj("result", "1", "update_time", t.format(DateTimeFormatter.ofPattern("M\u6708d\u65e5 HH:00", Locale.CHINA)) + " \u53d1\u5e03",
                "now", n, "forcast", fc, "detail", detail);
    }

    // ---- city search (k = "name" or "name,state,country"; p = page from 1) ----
    static Map<String, Object> search(Map<String, String> q) {
        String k = q.getOrDefault("k", "").trim();
        String[] parts = k.split(",");
        String name = parts[0].trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) return obj("result", "0", "info", List.of());
        List<Map<String, String>> hits = rows("city", r -> {
            if (!r.get("name").toLowerCase(Locale.ROOT).contains(name)) return false;
            for (int i = 1; i < parts.length; i++) {
                String p = parts[i].trim();
                if (!p.isEmpty() && !p.equals("null") && !p.equalsIgnoreCase(r.get("state")) && !p.equalsIgnoreCase(r.get("country")))
                    return false;
            }
            return true;
        });
        // exact names first, then names starting with the query, then the rest
        hits.sort(Comparator.comparingInt((Map<String, String> r) -> rank(r.get("name"), name)).thenComparing(r -> r.get("name")));
        int size = Integer.parseInt(conf("page", "10")), page = Math.max(1, num(q.get("p"), 1));
        if (hits.size() <= (page - 1) * size) return obj("result", "0", "info", List.of());
        Map<String, Object> res = obj("result", "1");
        if (page * size < hits.size()) res.put("more", enc("j-scn.php?k=" + enc(k) + "&p=" + (page + 1)));
        res.put("info", hits.subList((page - 1) * size, Math.min(hits.size(), page * size)).stream()
                .map(r -> obj("id", r.get("code"), "city", r.get("name"), "state", r.get("state"), "country", r.get("country")))
                .collect(Collectors.toList()));
        return res;
    }

    static int rank(String city, String query) {
        String c = city.toLowerCase(Locale.ROOT);
        return c.equals(query) ? 0 : c.startsWith(query) ? 1 : 2;
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---- nearest city ----
    static List<Map<String, String>> places(boolean china) {
        List<Map<String, String>> l = new ArrayList<>();
        if (china) {
            for (Map<String, String> r : DATA.getOrDefault("cn", List.of()))
                l.add(Map.of("id", r.get("pos"), "city", r.get("name"), "state", r.get("root"), "country", "\u4e2d\u56fd",
                        "lat", r.get("y"), "lon", r.get("x")));
        } else {
            for (Map<String, String> r : DATA.getOrDefault("city", List.of()))
                l.add(Map.of("id", r.get("code"), "city", r.get("name"), "state", r.get("state"), "country", r.get("country"),
                        "lat", r.get("lat"), "lon", r.get("lon")));
        }
        return l;
    }

    /** The nearest places within the radius, plus those nearly as near (25 km more at most), three at most. */
    static List<Object> nearest(List<Map<String, String>> places, String latlng) {
        List<Object> out = new ArrayList<>();
        String[] p = latlng == null ? new String[0] : latlng.split(",");
        if (p.length != 2) return out;
        double lat, lon;
        try {
            lat = Double.parseDouble(p[0].trim());
            lon = Double.parseDouble(p[1].trim());
        } catch (NumberFormatException e) {
            return out;
        }
        double radius = Double.parseDouble(conf("radius", "150"));
        List<Map<String, String>> sorted = new ArrayList<>(places);
        Map<Map<String, String>, Double> d = new HashMap<>();
        for (Map<String, String> r : sorted) d.put(r, km(lat, lon, Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lon"))));
        sorted.sort(Comparator.comparingDouble(d::get));
        for (Map<String, String> r : sorted) {
            if (d.get(r) > radius || d.get(r) > d.get(sorted.get(0)) + 25 || out.size() == 3) break;
            out.add(obj("id", r.get("id"), "city", r.get("city"), "state", r.get("state"), "country", r.get("country")));
        }
        return out;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double r = Math.PI / 180, x = Math.pow(Math.sin((la2 - la1) * r / 2), 2)
                + Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(x));
    }

    static String localXml(Map<String, String> q) {
        List<Object> l = nearest(places(false), q.get("latlng"));
        if (l.isEmpty()) return "<?xml version=\"1.0\" encoding=\"utf-8\"?><local><result>0</result></local>";
        @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) l.get(0);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><local><result>1</result><city>" + xml(c.get("city"))
                + "</city><state>" + xml(c.get("state")) + "</state><country>" + xml(c.get("country")) + "</country><id>"
                + xml(c.get("id")) + "</id></local>";
    }

    // ---- China city DB rows newer than sv ----
    static Map<String, Object> cityDb(Map<String, String> q) {
        String sv = q.getOrDefault("sv", "");
        List<Map<String, String>> newer = rows("cn", r -> cmpVer(r.get("ver"), sv) > 0);
        if (newer.isEmpty()) return obj("result", "0", "version", sv, "info", List.of());
        String version = newer.stream().map(r -> r.get("ver")).max(WeatherServer::cmpVer).get();
        List<Object> info = new ArrayList<>();
        for (Map<String, String> r : newer) {
            StringBuilder sql = new StringBuilder(CN_SQL);
            String[] cols = {"id", "root", "parent", "name", "pinyin", "phone", "area", "x", "y", "pos", "url"};
            for (int i = 0; i < cols.length; i++)
                sql.append(i == 0 ? "" : ",'").append(r.getOrDefault(cols[i], "").replace("'", "''")).append("'");
            info.add(obj("sql", sql.append(")").toString()));
        }
        return obj("result", "1", "version", version, "info", info);
    }

    /** Compares dotted versions (or digit strings) number by number; missing numbers count as 0. */
    static int cmpVer(String a, String b) {
        String[] x = (a == null ? "" : a.trim()).split("[^0-9]+"), y = (b == null ? "" : b.trim()).split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) return Long.compare(p, r);
        }
        return 0;
    }

    // ---- browse: cu=continent -> countries, &coun= -> states, &pro= -> cities ([&ch=letter][&page=N]) ----
    static Map<String, Object> browse(Map<String, String> q) {
        String cu = q.get("cu"), coun = q.get("coun"), pro = q.get("pro"), ch = q.get("ch");
        int size = Integer.parseInt(conf("page", "10"));
        List<Map<String, String>> cs = rows("city", r -> r.get("continent").equalsIgnoreCase(cu)
                && (coun == null || r.get("country").equalsIgnoreCase(coun)) && (pro == null || r.get("state").equalsIgnoreCase(pro)));
        if (cs.isEmpty()) return obj("result", "0", "info", List.of());
        if (pro == null) {
            String key = coun == null ? "country" : "state";
            Map<String, Long> counts = cs.stream().collect(Collectors.groupingBy(r -> r.get(key), TreeMap::new, Collectors.counting()));
            List<Object> info = new ArrayList<>();
            counts.forEach((title, n) -> info.add(obj("title", title, "letter", coun != null && n > size ? "1" : "0")));
            return obj("result", "1", "info", info);
        }
        String letters = cs.stream().map(r -> r.get("name").substring(0, 1).toUpperCase(Locale.ROOT)).distinct().sorted()
                .collect(Collectors.joining());
        List<Map<String, String>> hits = cs.stream().filter(r -> ch == null || r.get("name").toUpperCase(Locale.ROOT)
                .startsWith(ch.toUpperCase(Locale.ROOT))).sorted(Comparator.comparing(r -> r.get("name"))).collect(Collectors.toList());
        int page = Math.max(1, num(q.get("page"), 1));
        Map<String, Object> res = obj("result", hits.size() > (page - 1) * size ? "1" : "0", "letters", letters);
        if (page * size < hits.size())
            res.put("more", enc("j-browse.php?cu=" + enc(cu) + "&coun=" + enc(coun) + "&pro=" + enc(pro)
                    + (ch == null ? "" : "&ch=" + enc(ch)) + "&page=" + (page + 1)));
        res.put("info", hits.stream().skip((long) (page - 1) * size).limit(size)
                .map(r -> obj("city", r.get("name"), "id", r.get("code"))).collect(Collectors.toList()));
        return res;
    }

    // ---- update check / profile ----
    static Map<String, Object> profile(Map<String, String> q) {
        String psv = q.getOrDefault("psv", "0"), latest = conf("latest", "0");
        String result = cmpVer(psv, conf("min", "0")) < 0 ? "1" : cmpVer(psv, latest) < 0 ? "2" : "3";
        String lang = "cn".equalsIgnoreCase(q.get("lang")) ? "cn" : "en";
        List<Map<String, String>> notices = rows("notice", "lang", lang);
        notices.sort(Comparator.comparingInt((Map<String, String> r) -> num(r.get("id"), 0)).reversed());
        Map<String, String> top = notices.isEmpty() ? null : notices.get(0);
        boolean fresh = top != null && num(top.get("id"), 0) > num(q.get("nid"), 0);
        return obj("use_tuba", conf("use_tuba", "1"), "serverhost", conf("serverhost", weatherHost),
                "gps_description", conf("gps_description", "30"), "user", obj("msg", uid(q)),
                "psv", obj("result", result, "msg", result.equals("3") ? "" : conf("msg_" + lang, ""),
                        "url", conf("url", ""), "launch_date", conf("date", ""), "version", latest),
                "notice_info", obj("title", fresh ? top.get("title") : "", "more", fresh ? top.get("body") : "",
                        "max_nid", top == null ? "" : top.get("id")));
    }

    /** A known uid stays; a device without one (u missing or 0) gets one, the same again for the same IMEI. */
    static synchronized String uid(Map<String, String> q) {
        if (num(q.get("u"), 0) > 0) return String.valueOf(num(q.get("u"), 0));
        String imei = q.getOrDefault("i", "");
        if (imei.isEmpty() || imei.equals("null")) imei = "anonymous-" + UIDS.size();
        return String.valueOf(UIDS.computeIfAbsent(imei, k -> 100001 + UIDS.size()));
    }

    @SuppressWarnings("unchecked")
    static String profileXml(Map<String, Object> p) {
        Map<String, Object> psv = (Map<String, Object>) p.get("psv"), user = (Map<String, Object>) p.get("user");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><profile><user><msg>")
                .append(xml(user.get("msg"))).append("</msg></user><psv>");
        for (String k : new String[]{"result", "msg", "url", "launch_date", "version"})
            sb.append('<').append(k).append('>').append(xml(psv.get(k))).append("</").append(k).append('>');
        return sb.append("</psv></profile>").toString();
    }

    // ---- plugin lists ----
    static Map<String, Object> plugins(Map<String, String> q) {
        List<Object> info = new ArrayList<>();
        for (Map<String, String> r : rows("plugin", "pid", q.get("pid"))) {
            Map<String, Object> o = obj();
            for (String k : new String[]{"id", "app_name", "pk_name", "version", "url", "img", "space", "payable", "previewimg", "browser_version"})
                o.put(k, r.getOrDefault(k, ""));
            info.add(o);
        }
        return obj("info", info);
    }

    // ---- feedback and statistics ----
    static Map<String, Object> feedback(Map<String, String> q, String host) throws IOException {
        Map<String, Object> f = obj("time", OffsetDateTime.now().toString(), "host", host);
        for (String k : new String[]{"lang", "contact", "content_city", "txtmsg", "btype", "s"}) f.put(k, q.getOrDefault(k, ""));
        synchronized (FEEDBACK) {
            FEEDBACK.add(f);
            Files.writeString(feedbackFile, js(f) + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return obj("result", "1", "count", String.valueOf(FEEDBACK.size()));
    }

    static synchronized String statistics(Map<String, String> q) {
        statPosts++;
        statSum += num(q.get("data"), 0);
        return "ok";
    }

    // ---- news page and notice bar ----
    static String news(Map<String, String> q) {
        String lang = "cn".equalsIgnoreCase(q.get("lang")) ? "cn" : "en";
        int nid = num(q.get("nid"), 0);
        List<Map<String, String>> l = rows("notice", "lang", lang);
        l.sort(Comparator.comparingInt((Map<String, String> r) -> num(r.get("id"), 0)).reversed());
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(lang.equals("cn") ? "\u516c\u544a" : "News").append("</title></head><body>");
        for (Map<String, String> r : l)
            sb.append("<div class=\"notice").append(num(r.get("id"), 0) > nid ? " new" : "").append("\" id=\"n").append(xml(r.get("id")))
                    .append("\"><h3>").append(xml(r.get("title"))).append("</h3><p class=\"date\">").append(xml(r.get("date")))
                    .append("</p><p>").append(xml(r.get("body"))).append("</p></div>");
        return sb.append("</body></html>").toString();
    }

    /** Notice bar entries newer than the time the app last saw (nid), newest first. */
    static Map<String, Object> noticeBar(Map<String, String> q) {
        String lang = "cn".equalsIgnoreCase(q.get("lang")) ? "cn" : "en", since = q.getOrDefault("nid", "0");
        List<Map<String, String>> l = rows("adv", r -> lang.equals(r.get("lang")) && cmpVer(r.get("time"), since) > 0);
        l.sort((x, y) -> cmpVer(y.get("time"), x.get("time")));
        return obj("notice_info", l.stream().map(r -> obj("title", r.get("title"), "advid", r.get("advid"),
                "last_time", r.get("time"), "link", r.get("link"))).collect(Collectors.toList()));
    }

    // ---- pictures: a PNG drawn from the path, so each name gets its own picture ----
    static byte[] picture(String path) throws IOException {
        Random r = new Random(path.hashCode());
        int w = 120, h = 160, c1 = r.nextInt(0xffffff), c2 = r.nextInt(0xffffff);
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int rgb = 0;
                for (int s = 0; s < 24; s += 8) {
                    int v = (((c1 >> s) & 255) * (h - y) + ((c2 >> s) & 255) * y) / h + r.nextInt(9) - 4;
                    rgb |= Math.max(0, Math.min(255, v)) << s;
                }
                im.setRGB(x, y, rgb);
            }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    // ---- tiny JSON / XML writers ----
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i].toString(), kv[i + 1]);
        return m;
    }

    static String js(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(js(k.toString()) + ":" + js(v)));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((Collection<?>) o).forEach(v -> j.add(js(v)));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String xml(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ==== ads (helper "ads2"): the ad servers' stand-in, answering from the "ad stand-in" section of data.txt ====
    // GET http://ads.example:8083/mobiAdv/adv.do?funid=3 banner, 4 start-up ad, 5 recommended apps;
    // appadv.example:8083 same path funid=6 flip-page promo; notice.example:8081/message/entrance funid=1 push
    // notice, funid=2 (POST) its statistics. Formats: the parsers' class comments (AdDataHttpOperator,
    // AdLoadHttpAdapter, goads.AdHttpAdapter, samsung.net.AdHttpAdapter, NoticeUtils).
    // GET /adlog lists the ad requests received (path and parameters), for tests.
    static final List<Map<String, Object>> AD_LOG = Collections.synchronizedList(new ArrayList<>());

    static Object ads(String path, Map<String, String> q) throws IOException {
        AD_LOG.add(obj("path", path, "query", new LinkedHashMap<>(q)));
        String funid = q.getOrDefault("funid", "");
        if (path.equals("/message/entrance")) return funid.equals("2") ? obj("result", 1) : adPush(q);
        switch (funid) {
            case "3": return adBanner(q);
            case "4": return adStartup(q);
            case "5": return adApps(q);
            case "6": return adFlip(q);
            default: return obj("result", 0, "msg", "unknown funid " + funid);
        }
    }

    static int adConf(String key, int def) {
        List<Map<String, String>> l = DATA.getOrDefault("adconf", List.of());
        return l.isEmpty() ? def : num(l.get(0).get(key), def);
    }

    static String adNow() {
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /** banner: the n best ads (priority first), today's show allowance and how many requests the app may make */
    static Map<String, Object> adBanner(Map<String, String> q) {
        List<Map<String, String>> l = new ArrayList<>(DATA.getOrDefault("banner", List.of()));
        l.sort(Comparator.comparingInt((Map<String, String> r) -> num(r.get("priority"), 0)).reversed());
        List<Object> advs = l.stream().limit(Math.max(1, num(q.get("n"), 5))).map(r -> obj("id", num(r.get("id"), 0),
                "name", "banner" + r.get("id"), "display_type", 1, "text", r.get("text"), "max_display", num(r.get("max"), 1),
                "delay", 0, "priority", num(r.get("priority"), 0), "opt_code", 1, "opt_data", r.get("link")))
                .collect(Collectors.toList());
        return obj("max_adv_id", adConf("banner_requests", 2), "daily_show_times", adConf("banner_daily", 0), "advs", advs);
    }

    /** start-up ad: ads newer than st; the GIF is left out for ads the app says it holds (ids) */
    static Map<String, Object> adStartup(Map<String, String> q) throws IOException {
        String st = q.getOrDefault("st", "");
        List<String> held = Arrays.asList(q.getOrDefault("ids", "").split("_"));
        List<Object> advs = new ArrayList<>();
        for (Map<String, String> r : rows("loadad", r -> cmpVer(r.get("time"), st) > 0)) {
            Map<String, Object> a = obj("id", num(r.get("id"), 0), "name", r.get("name"), "type", 1, "text", r.get("text"),
                    "max_display", num(r.get("max"), 1), "show_time", num(r.get("show_time"), 3000), "mode", num(r.get("mode"), 1),
                    "position", num(r.get("position"), 3), "is_default", num(r.get("default"), 0), "is_show", 1,
                    "priority", 0, "opt_code", 1, "opt_data", r.get("link"), "delay", 0, "server_time", r.get("time"),
                    "media_type", "gif");
            if (!held.contains(r.get("id"))) a.put("media", Base64.getEncoder().encodeToString(adGif(num(r.get("frames"), 2), r.get("id"))));
            advs.add(a);
        }
        return obj("daily_show_times", adConf("load_daily", 0), "server_time", adNow(), "advs", advs);
    }

    /** recommended apps of the asker's language (lang zh_CN, en_US, ...) and those for any language */
    static Map<String, Object> adApps(Map<String, String> q) throws IOException {
        String lang = q.getOrDefault("lang", "").split("[_-]")[0].toLowerCase(Locale.ROOT);
        List<Object> advs = new ArrayList<>();
        for (Map<String, String> r : rows("recapp", r -> "any".equals(r.get("lang")) || lang.equals(r.get("lang"))))
            advs.add(obj("id", num(r.get("id"), 0), "name", r.get("name"), "app_id", r.get("id"), "text", r.get("text"),
                    "opt_code", "1".equals(r.get("store")) ? 5 : 1, "opt_data", r.get("link"),
                    "icon", Base64.getEncoder().encodeToString(adPng(48, 48, r.get("id")))));
        return obj("advs", advs);
    }

    /** flip-page promo: the pictures go out only when the app does not keep this ad already (aid) */
    static Map<String, Object> adFlip(Map<String, String> q) throws IOException {
        List<Map<String, String>> l = DATA.getOrDefault("flipad", List.of());
        if (l.isEmpty()) return obj("id", 0);
        Map<String, String> r = l.get(0);
        List<Object> media = new ArrayList<>();
        if (!r.get("id").equals(q.get("aid")))
            for (int i = 1; i <= num(r.get("pictures"), 2); i++)
                media.add(obj("name", "ad" + r.get("id") + "_" + i + ".png",
                        "data", Base64.getEncoder().encodeToString(adPng(160, 240, r.get("id") + "_" + i))));
        return obj("id", num(r.get("id"), 0), "limit", num(r.get("limit"), 1), "operator", 5, "operator_data", r.get("link"),
                "media", media);
    }

    /** push notice: the oldest one newer than st (the time the app last got), with its own time to send back */
    static Map<String, Object> adPush(Map<String, String> q) {
        String st = q.getOrDefault("st", "");
        Map<String, Object> res = obj("interval", adConf("notice_interval", 86400000), "nowtime", adNow());
        rows("pushad", r -> cmpVer(r.get("time"), st) > 0).stream().min(Comparator.comparing(r -> r.get("time")))
                .ifPresent(r -> res.put("notice", obj("id", r.get("id"), "logid", r.get("id") + "_" + r.get("time"),
                        "nowtime", r.get("time"), "push_type", r.get("type"), "push_url", r.get("url"),
                        "notify_title", r.get("title"), "notify_content", r.get("content"), "app_title", r.get("app_title"),
                        "app_icon", "http://notice.example:8081/message/icon/" + r.get("id") + ".png",
                        "package_name", r.get("package"), "filter_packages",
                        Arrays.stream(r.getOrDefault("filter", "").split("\\|")).filter(s -> !s.isEmpty()).collect(Collectors.toList()))));
        return res;
    }

    /** a PNG of two colours chosen by the name */
    static byte[] adPng(int w, int h, String name) throws IOException {
        Random r = new Random(name.hashCode());
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int c1 = r.nextInt(0xffffff), c2 = r.nextInt(0xffffff);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) im.setRGB(x, y, y < h / 2 ? c1 : c2);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    /** an animated GIF of the given number of frames, each a colour of its own */
    static byte[] adGif(int frames, String name) throws IOException {
        javax.imageio.ImageWriter wr = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(o)) {
            wr.setOutput(out);
            wr.prepareWriteSequence(null);
            Random r = new Random(name.hashCode());
            for (int i = 0; i < frames; i++) {
                BufferedImage im = new BufferedImage(60, 70, BufferedImage.TYPE_BYTE_INDEXED);
                java.awt.Graphics2D g = im.createGraphics();
                g.setColor(new java.awt.Color(r.nextInt(0xffffff)));
                g.fillRect(0, 0, 60, 70);
                g.dispose();
                wr.writeToSequence(new javax.imageio.IIOImage(im, null, null), null);
            }
            wr.endWriteSequence();
        }
        wr.dispose();
        return o.toByteArray();
    }
    // ==== end of ads ====
}
