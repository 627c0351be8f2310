// Stand-in for the app's backend: one in-memory server for the app server, upload, config, partner, ad, log and media hosts.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final String APP_HOST = "www.app-server.example";
    public static final String OVERSEA_HOST = "oversea.app-server.example";
    public static final String LOG_HOST = "log.app-server.example";
    public static final String MEDIA_HOST = "media.app-server.example";
    public static final String CONFIG_HOST = "config.example";
    public static final String PARTNER_HOST = "m.partner.example";
    public static final String AD_HOST = "cloud.adhost.example";
    public static final String APP_URL = "http://" + APP_HOST + "/parleyserver/";
    public static final String LOG_URL = "http://" + LOG_HOST + "/parleyserver/log/send";
    public static final String MEDIA_URL = "http://" + MEDIA_HOST + "/files/";
    public static final String ROOT_CONFIG_PATH = "/prod_config/app/common-android/rootConfig.xml";
    public static final String CHECK_IP_PATH = "/booking/authentication/checkip";
    public static final String BANNER_PATH = "/adserver/adversFetch.do";
    /** The launch ad list; the app leaves WebAddress.eventWebUri empty, so only a caller that sets it reaches this. */
    public static final String LAUNCH_AD_PATH = "/adserver/launchAd.do", LAUNCH_AD_URL = "https://" + AD_HOST + LAUNCH_AD_PATH;
    public static final String SERVER_URL_FILE = MEDIA_URL + "serverUrl.xml";
    public static final String COVER_AD_FILE = MEDIA_URL + "coverAd.xml";
    public static final int SPECIAL_TAG = 477;
    public static final int PAGE = 10;

    public static class User {
        public int id;
        public String accountType, account, phone = "", token, nickname = "", icon = "", gender = "", city = "", birthday = "", jpushId = "";
    }

    public static class Tag {
        public int id, creatorId;
        public String name, city = "", address = "", location = "";
        public long createdAt;
    }

    public static class Slice {
        public int id, ownerId, tagId;
        public String fileName, url, coverUrl, videoLength;
        public long beginTime, endTime;
    }

    public static class Movie {
        public int id, ownerId, tagId;
        public List<Integer> sliceIds = new ArrayList<>();
        public Set<Integer> likes = new HashSet<>();
        public String address = "", subtitle = "";
        public long createdAt;
    }

    public static class Comment {
        public int mvId, playerId;
        public String comment;
        public long createdAt;
    }

    /** messageType 1 like, 2 comment, 3 combined; userIds = the avatar pairs of the message's icon array. */
    public static class Message {
        public int toUserId, messageType, fromUserId, tagId, compoundCount;
        public String comment = "";
        public List<Integer> userIds = new ArrayList<>();
        public boolean isRead;
        public long createdAt;
    }

    public static final Map<Integer, User> users = new LinkedHashMap<>();
    public static final Map<String, Integer> sessions = new HashMap<>();
    public static final Map<String, String> pins = new HashMap<>();
    public static final Map<Integer, Tag> tags = new LinkedHashMap<>();
    public static final Map<Integer, Slice> slices = new LinkedHashMap<>();
    public static final Map<Integer, Movie> movies = new LinkedHashMap<>();
    public static final List<Comment> comments = new ArrayList<>();
    public static final List<Message> messages = new ArrayList<>();
    public static final List<Map<String, Object>> feedback = new ArrayList<>();
    public static final List<Map<String, Object>> reports = new ArrayList<>();
    public static final List<Map<String, Object>> shares = new ArrayList<>();
    public static final List<Map<String, Object>> joins = new ArrayList<>();
    public static final List<Map<String, Object>> logs = new ArrayList<>();
    public static final Map<Integer, Integer> browses = new HashMap<>();
    /** Uploads still being combined: fileName → "still processing" polls left. */
    public static final Map<String, Integer> processing = new HashMap<>();
    /** Media files by name, served at MEDIA_URL + name. */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** Last parsed JSON body per path (e.g. "user/login"). */
    public static final Map<String, Object> lastRequests = new HashMap<>();
    /** Host of the last request per path (e.g. "mv/uploadfile" → APP_HOST or OVERSEA_HOST). */
    public static final Map<String, String> lastHosts = new HashMap<>();
    /** Paths (e.g. "mv/edit") answered with HTTP 500: the app's network-error paths. */
    public static final Set<String> failing = new HashSet<>();

    public static String currentVersion, updateRemark, downloadUrl;
    public static boolean forceUpdate;
    public static int videoLength, processingPolls;
    public static String checkIpBody, xmlVersion, serverUrl, coverAd;
    /** banners: the ad host's banner list, null → the ad host answers 404; launchAds: the launch ad list. */
    public static List<Map<String, Object>> banners, launchAds;
    /** When set, an unknown session gets a plain-text "Hello World" (the app's session-expired signal) instead of the JSON one. */
    public static boolean plainExpiry;

    static int nextUser, nextTag, nextSlice, nextMovie;
    static final SecureRandom random = new SecureRandom();
    private static HttpServer http;
    private static HttpsServer https;

    static {
        reset();
    }

    public static synchronized void start() {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", BackendServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/tls/server.p12")) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", BackendServer::handle);
            https.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
            Thread starter = daemon(() -> {
                http.start();
                https.start();
            });
            starter.start();
            starter.join();
        } catch (Exception e) {
            if (http != null) http.stop(0);
            http = null;
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    }

    public static synchronized void reset() {
        users.clear(); sessions.clear(); pins.clear(); tags.clear(); slices.clear(); movies.clear();
        comments.clear(); messages.clear(); feedback.clear(); reports.clear(); shares.clear(); joins.clear();
        logs.clear(); browses.clear(); processing.clear(); files.clear(); lastRequests.clear(); lastHosts.clear(); failing.clear();
        nextUser = 1; nextTag = 1000; nextSlice = 1; nextMovie = 1;
        currentVersion = "1.0";
        forceUpdate = false;
        updateRemark = "Bug fixes.";
        downloadUrl = MEDIA_URL + "app.apk";
        videoLength = 10;
        processingPolls = 0;
        checkIpBody = "var locationflag=1;";
        xmlVersion = "1";
        serverUrl = SERVER_URL_FILE;
        coverAd = "";
        plainExpiry = false;
        Tag t = new Tag();
        t.id = SPECIAL_TAG;
        t.name = "愿望成真";
        t.createdAt = ParleyApi.now();
        tags.put(t.id, t);
        files.put("serverUrl.xml", utf8("<serverUrl>" + APP_URL + "</serverUrl>"));
        files.put("coverAd.xml", utf8("<coverAd><imgUrl>" + MEDIA_URL + "coverAd.png</imgUrl></coverAd>"));
        files.put("coverAd.png", png(new Color(0xF0A030)));
        files.put("app.apk", utf8("apk"));
        banners = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            files.put("banner" + i + ".png", png(i == 1 ? new Color(0x3070C0) : new Color(0x30A060)));
            files.put("banner" + i + ".html", utf8("<html><body><h1>Campaign " + i + "</h1></body></html>"));
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("adImageUrl", MEDIA_URL + "banner" + i + ".png");
            b.put("adBrowserAction", MEDIA_URL + "banner" + i + ".html");
            b.put("adName", "Campaign " + i);
            b.put("adAppActionPackageName", "");
            b.put("adAppActionClassName", "");
            b.put("adDurationTime", 3000);
            banners.add(b);
        }
        for (String dpi : new String[] {"", "_xhdpi", "_xxhdpi"}) files.put("launchAd" + dpi + ".png", png(new Color(0xC03050)));
        files.put("launchAd.html", utf8("<html><body><h1>Launch ad</h1></body></html>"));
        launchAds = new ArrayList<>();
        launchAds.add(ParleyApi.obj("adImageUrl", MEDIA_URL + "launchAd.png", "adBrowserAction", MEDIA_URL + "launchAd.html",
                "adName", "Launch ad", "adAppActionPackageName", "", "adAppActionClassName", "", "adDurationTime", 2000));
    }

    /** The pin last sent by SMS to this phone ("+86…"), or null. */
    public static synchronized String pin(String phone) {
        return pins.get(phone);
    }

    public static synchronized User user(String accountType, String account) {
        for (User u : users.values()) {
            if (u.accountType.equals(accountType) && u.account.equals(account)) return u;
        }
        return null;
    }

    /** The user of this account, made on first use. */
    public static synchronized User account(String type, String account) {
        User u = user(type, account);
        if (u == null) {
            u = new User();
            u.id = nextUser++;
            u.accountType = type;
            u.account = account;
            u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            users.put(u.id, u);
        }
        return u;
    }

    static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String cookie;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            byte[] body = readAll(ex.getRequestBody());
            synchronized (BackendServer.class) {
                r = route(host, path, ex.getRequestURI().getRawQuery(), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", utf8(String.valueOf(e)));
        }
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "parley_session_id=" + r.cookie + "; Path=/");
        ex.getResponseHeaders().add("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    @SuppressWarnings("unchecked")
    private static Reply route(String host, String path, String query, byte[] body) throws Exception {
        if ((host.equals(APP_HOST) || host.equals(OVERSEA_HOST)) && path.startsWith("/parleyserver/")) {
            String name = path.substring("/parleyserver/".length());
            if (name.equals("mv/share")) return sharePage(param(query, "mvId"));
            Object q = Json.parse(new String(body, StandardCharsets.UTF_8));
            lastRequests.put(name, q);
            lastHosts.put(name, host);
            if (failing.contains(name)) return new Reply(500, "text/plain; charset=utf-8", utf8("failing"));
            Reply r = ParleyApi.call(name, (Map<String, Object>) q, param(query, "parley_session_id"));
            return r != null ? r : notFound();
        }
        if (host.equals(LOG_HOST) && path.equals("/parleyserver/log/send")) {
            Map<String, Object> q = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
            lastRequests.put("log/send", q);
            logs.add(q);
            return json(ParleyApi.obj("retCode", 1));
        }
        if (host.equals(CONFIG_HOST) && path.equals(ROOT_CONFIG_PATH)) {
            return new Reply(200, "text/xml; charset=utf-8", utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><xmlVersion>"
                    + xml(xmlVersion) + "</xmlVersion><serverUrl>" + xml(serverUrl) + "</serverUrl><coverAd>" + xml(coverAd) + "</coverAd></root>"));
        }
        if (host.equals(PARTNER_HOST) && path.equals(CHECK_IP_PATH)) {
            return new Reply(200, "text/plain; charset=utf-8", utf8(checkIpBody));
        }
        if (host.equals(AD_HOST) && path.equals(BANNER_PATH) && banners != null) {
            return new Reply(200, "application/json; charset=utf-8", utf8(Json.write(banners)));
        }
        if (host.equals(AD_HOST) && path.equals(LAUNCH_AD_PATH)) {
            return new Reply(200, "application/json; charset=utf-8", utf8(Json.write(launchAds)));
        }
        if (host.equals(MEDIA_HOST) && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            String name = path.substring(7);
            return new Reply(200, contentType(name), files.get(name));
        }
        return notFound();
    }

    private static Reply sharePage(String mvId) {
        Movie m = mvId == null || !mvId.matches("\\d+") ? null : movies.get(Integer.parseInt(mvId));
        if (m == null) return notFound();
        Map<String, Object> item = ParleyApi.movieItem(m, 0);
        return new Reply(200, "text/html; charset=utf-8", utf8("<html><body><h1>#" + xml(tags.get(m.tagId).name) + "#</h1><video controls src=\""
                + item.get("videoUrl") + "\" poster=\"" + item.get("coverUrl") + "\"></video></body></html>"));
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", utf8(Json.write(o)));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", utf8("Not Found"));
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String param(String query, String key) {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        }
        return null;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A small solid PNG: the stand-in's cover and banner pictures. */
    static byte[] png(Color c) {
        try {
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[64 * 36];
            Arrays.fill(row, c.getRGB());
            img.setRGB(0, 0, 64, 36, row, 0, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
