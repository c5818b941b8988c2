// Stand-in for the platform's REST server: the "stpapi" API at Config.HOST (both the app's and
// the messager's), the Ddou OAuth authorize page, the service agreement page and the image host;
// also a plain stand-in for Baidu's static map images (one solid picture per request).
// Everything lives in memory; the seed data comes from stubs/server/seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class PlatformServer {
    private static final int PAGE_SIZE = 5, NEWS_PAGE_SIZE = 10, CHECK_IN_POINTS = 10;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID", PARTNER_ID = "1900000109";

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String secret = hex(16);
    private final List<String> log = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();

    // Seed data
    private JsonArray tags, banners, provinces = new JsonArray(), categories = new JsonArray();
    private final List<JsonObject> latest = new ArrayList<>(), activity = new ArrayList<>();
    private final Map<Integer, JsonObject> news = new HashMap<>(), incubators = new LinkedHashMap<>();
    private final Map<String, JsonArray> areaChildren = new HashMap<>();
    private final Map<String, String> areaNames = new HashMap<>(), productCategory = new HashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private String agreement;

    // State
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), resetTokens = new HashMap<>(), ddouUsers = new HashMap<>();
    private final Map<String, Long> ddouIssued = new HashMap<>();
    private final Map<Integer, Coop> cooperations = new LinkedHashMap<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private int userSeq = 10000, coopSeq, reqSeq, shareSeq, orderSeq = 1000, itemSeq, friendSeq;

    static class User {
        int id, integral, userType = 2, avatarVersion;
        String phone, password, ddouId, unionid, userSign;
        String nick, name, gender, enucations, skills, remarks, experience, avatarUrl;
        Integer incubatorId;
        JsonObject contact = new JsonObject();
        JsonArray userTags = new JsonArray();
        byte[] avatar;
        LocalDate checkedIn;
        final Map<Integer, Integer> friends = new LinkedHashMap<>();   // friend id -> relation id
        final Map<String, Integer> cart = new LinkedHashMap<>();       // product id -> count
    }

    static class Coop {
        JsonObject info;
        JsonArray reqs;
        Integer incubatorId;
    }

    static class Order {
        int userId;
        JsonObject info;
        JsonArray items = new JsonArray();
    }

    static class Req {
        String method, contentType;
        byte[] body;
        final Map<String, String> path = new HashMap<>(), params = new HashMap<>();

        String p(String name) { return path.get(name); }
        int pi(String name) { return Integer.parseInt(path.get(name)); }
        String q(String name) { return params.get(name); }
        JsonElement json() { return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); }
    }

    static class Res {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static class Missing extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        String[] parts;
        boolean needsToken;
        Handler handler;

        Map<String, String> match(List<String> segs) {
            if (segs.size() != parts.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), segs.get(i));
                else if (!parts[i].equals(segs.get(i))) return null;
            }
            return vars;
        }
    }

    // ------------------------------------------------------------------ life cycle

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        loadSeed();
        routes();
        http.createContext("/", this::serve);
        http.start();
        log("START " + url());
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("PlatformServer: " + line);
    }

    private void loadSeed() throws IOException {
        String file = System.getProperty("startup.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).replace("{server}", url());
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        tags = seed.getAsJsonArray("tags");
        banners = seed.getAsJsonArray("banners");
        agreement = seed.get("agreement").getAsString();
        for (String kind : new String[]{"latest", "activity"}) {
            List<JsonObject> list = kind.equals("latest") ? latest : activity;
            for (JsonElement e : seed.getAsJsonArray(kind)) {
                JsonObject n = e.getAsJsonObject();
                for (String d : new String[]{"startDate", "endDate"}) {
                    n.addProperty(d, LocalDate.parse(n.get(d).getAsString()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                }
                news.put(n.get("id").getAsInt(), n);
                list.add(n);
            }
            list.sort(Comparator.comparingLong((JsonObject n) -> n.get("startDate").getAsLong()).reversed());
        }
        int areaId = 0;
        for (JsonElement p : seed.getAsJsonArray("areas")) {
            provinces.add(area(p.getAsJsonObject(), ++areaId));
            JsonArray cities = new JsonArray();
            areaChildren.put(code(p), cities);
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                cities.add(area(c.getAsJsonObject(), ++areaId));
                JsonArray counties = new JsonArray();
                areaChildren.put(code(c), counties);
                for (JsonElement k : c.getAsJsonObject().getAsJsonArray("counties")) counties.add(area(k.getAsJsonObject(), ++areaId));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("incubators")) incubators.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement pe : c.remove("products").getAsJsonArray()) {
                JsonObject product = pe.getAsJsonObject();
                products.put(product.get("id").getAsString(), product);
                productCategory.put(product.get("id").getAsString(), c.get("name").getAsString());
            }
            categories.add(c);
        }
    }

    private static String code(JsonElement area) {
        return area.getAsJsonObject().get("code").getAsString();
    }

    /** A Provinces row {id, code, name}; remembers the name of the code for the incubator filter. */
    private JsonObject area(JsonObject a, int id) {
        areaNames.put(a.get("code").getAsString(), a.get("name").getAsString());
        return obj("id", id, "code", a.get("code"), "name", a.get("name"));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = dispatch(ex);
        } catch (Missing e) {
            res = status(404);
        } catch (Exception e) {
            res = json(400, obj("message", String.valueOf(e)));
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + res.code);
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private synchronized Res dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        List<String> segs = new ArrayList<>();
        for (String s : ex.getRequestURI().getPath().split("/")) {
            if (!s.isEmpty()) segs.add(s);
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = route.match(segs);
            if (vars == null) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.path.putAll(vars);
            if (route.needsToken) {
                if (!tokens.containsKey(String.valueOf(ex.getRequestHeaders().getFirst("startup_access_token")))) return status(401);
            }
            Object out = route.handler.handle(r);
            return out instanceof Res ? (Res) out : json(200, out);
        }
        // Unlike a 405 as HTTP defines it, this answer carries no Allow header listing the methods
        // the path does take.
        return status(pathKnown ? 405 : 404);
    }

    private void on(String method, String path, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.parts = path.split("/");
        route.needsToken = path.startsWith("stpapi/") && !path.startsWith("stpapi/api/auth/");
        route.handler = handler;
        routes.add(route);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private Res json(int code, Object body) {
        return new Res(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Res status(int code) {
        return json(code, new JsonObject());
    }

    /** An error body as the app reads it: Code{code}. */
    private Res code(int status, String code) {
        return json(status, obj("code", code));
    }

    private Res ok() {
        return status(200);
    }

    private static Res html(String page) {
        return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String digest(String algorithm, String s) throws Exception {
        return toHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static <T> List<T> page(List<T> all, String page, int size) {
        int from = ((page == null || page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * size;
        if (from < 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ------------------------------------------------------------------ users and tokens

    private User user(String id) {
        return users.get(Integer.valueOf(id));
    }

    /** The user of the path's {userId}; answers 404 when there is none. */
    private User owner(Req r) {
        User u = user(r.p("userId"));
        if (u == null) throw new Missing();
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User byExternal(boolean ddou, String id) {
        for (User u : users.values()) if (id != null && id.equals(ddou ? u.ddouId : u.unionid)) return u;
        return null;
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = ++userSeq;
        u.phone = phone;
        u.userSign = hex(16);
        u.contact.addProperty("mobile", phone);
        users.put(u.id, u);
        log("USER " + u.id + " " + phone);
        return u;
    }

    private String newToken(int userId) {
        String token = hex(16);
        tokens.put(token, userId);
        return token;
    }

    private JsonObject loginInfo(User u) {
        return obj("userId", u.id, "userSign", u.userSign, "startup_access_token", newToken(u.id), "startup_refresh_token", hex(16));
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is never sent to the phone as a text message, as a real SMS step would do. It
        // only goes to the console and the log, and log() hands it out from there.
        log("SMS " + phone + " " + code);
    }

    /** Uses up the phone's code when it matches; else the error code the app switches on. */
    private String useSms(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null) return "DSA006";
        if (!sent.equals(code)) return "DSA007";
        smsCodes.remove(phone);
        return null;
    }

    /** Real time, as the app's Date and Calendar read it (a test host may redirect System.currentTimeMillis). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static boolean has(String s) {
        return s != null && !s.isEmpty();
    }

    private static String displayName(User u) {
        return has(u.nick) ? u.nick : has(u.name) ? u.name : null;
    }

    private JsonObject profile(User u) {
        return obj("id", u.id, "nick", u.nick, "name", u.name, "headimgurl", u.avatarUrl, "gender", u.gender,
                "enucations", u.enucations, "skills", u.skills, "remarks", u.remarks, "experience", u.experience,
                "integral", u.integral, "userType", u.userType,
                "incubator", u.incubatorId == null ? null : incubators.get(u.incubatorId),
                "contact", u.contact, "userTags", u.userTags);
    }

    /** The short user form: User in the app, Friend in the messager. */
    private JsonObject brief(User u) {
        return obj("userId", u.id, "nick", u.nick, "name", u.name, "avatarUrl", u.avatarUrl, "userTags", u.userTags);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The multipart part named "file", or null. */
    private static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String delim = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(delim); i >= 0 && !s.startsWith("--", i + delim.length()); ) {
            int head = i + delim.length(), data = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + delim, data);
            if (data < 0 || end < 0) return null;
            if (s.substring(head, data).contains("name=\"file\"")) return Arrays.copyOfRange(body, data + 4, end);
            i = end + 2;
        }
        return null;
    }

    // ------------------------------------------------------------------ content

    private JsonObject coopJson(Coop c) {
        JsonObject o = c.info.deepCopy();
        int count = 0, agree = 0;
        for (JsonElement e : c.reqs) {
            count += e.getAsJsonObject().get("count").getAsInt();
            agree += e.getAsJsonObject().get("agree").getAsInt();
        }
        boolean over = o.has("endTime") && o.get("endTime").getAsLong() < now();
        o.addProperty("status", over ? "FINISH" : "PUBLISHED");
        o.addProperty("totalCount", count);
        o.addProperty("totalAgree", agree);
        return o;
    }

    private List<Coop> newestFirst(List<Coop> list) {
        Collections.reverse(list);
        return list;
    }

    private JsonObject productByContentId(String contentId) {
        for (JsonObject p : products.values()) if (p.get("contentId").getAsString().equals(contentId)) return p;
        return null;
    }

    /** Title and remark of a shared item by its type (MessageType 1-6), or null when unknown. */
    private String[] shareTarget(int type, int id) {
        switch (type) {
            case 1:
            case 2:
                JsonObject n = news.get(id);
                boolean right = n != null && (type == 1 ? latest : activity).contains(n);
                return right ? new String[]{n.get("name").getAsString(), null} : null;
            case 3:
                JsonObject p = productByContentId(String.valueOf(id));
                return p == null ? null : new String[]{p.get("title").getAsString(), p.get("id").getAsString()};
            case 4:
                Coop c = cooperations.get(id);
                return c == null ? null : new String[]{c.info.get("title").getAsString(), null};
            case 5:
                User u = users.get(id);
                return u == null ? null : new String[]{has(displayName(u)) ? displayName(u) : String.valueOf(id), null};
            case 6:
                JsonObject inc = incubators.get(id);
                return inc == null ? null : new String[]{inc.get("name").getAsString(), null};
            default:
                return null;
        }
    }

    private synchronized byte[] placeholder(String rgb) throws IOException {
        if (!images.containsKey(rgb)) {
            int w = 320, h = 180;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[w * h];
            Arrays.fill(px, Integer.parseInt(rgb, 16));
            img.setRGB(0, 0, w, h, px, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(rgb, out.toByteArray());
        }
        return images.get(rgb);
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // Pages and pictures
        on("GET", "service-agree.html", r -> html(agreement));
        on("GET", "news/{page}", r -> {
            JsonObject n = news.get(Integer.valueOf(r.p("page").replace(".html", "")));
            if (n == null) return status(404);
            String title = escape(n.get("name").getAsString());
            return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + n.get("description").getAsString() + "</body></html>");
        });
        // Nothing is looked up in a store of pictures. The file name, less ".png", is read as a
        // hex RGB colour, and a solid 320 by 180 PNG of that colour comes back, cached per colour.
        // For example "cfe3c7.png" gives a pale green picture. A name that is not hex fails to
        // parse and answers 400.
        on("GET", "images/{file}", r -> new Res(200, "image/png", placeholder(r.p("file").replace(".png", ""))));
        // Every query parameter is ignored, width and height included. Baidu's static image sizes
        // and centres the map as asked, but this stub always answers with the same 320 by 180
        // picture.
        on("GET", "staticimage", r -> new Res(200, "image/png", placeholder("cfe3c7")));
        on("GET", "avatars/{file}", r -> {
            User u = user(r.p("file").split("-")[0]);
            // The upload names no picture type, so the bytes go back as they came.
            return u == null || u.avatar == null ? status(404) : new Res(200, "application/octet-stream", u.avatar);
        });

        // Ddou OAuth: without a user name a form asks for it; with one the browser is sent back
        // to redirect_uri with a fresh access token in the fragment.
        on("GET", "oauth2/authorize", r -> {
            String name = r.q("username");
            if (name == null || name.trim().isEmpty()) {
                StringBuilder hidden = new StringBuilder();
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (e.getKey().equals("username")) continue;
                    hidden.append("<input type=\"hidden\" name=\"").append(escape(e.getKey())).append("\" value=\"")
                            .append(escape(e.getValue())).append("\">");
                }
                return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ddou 登录</title></head><body>"
                        + "<form method=\"get\" action=\"/oauth2/authorize\">" + hidden
                        + "<p>Ddou 用户名 <input name=\"username\"></p><p><button type=\"submit\">授权登录</button></p></form></body></html>");
            }
            String token = hex(16);
            ddouUsers.put(token, name.trim());
            ddouIssued.put(token, now());
            Res res = new Res(302, "text/plain", new byte[0]);
            // Only access_token goes into the fragment. An OAuth 2.0 implicit grant also returns
            // token_type and echoes the request's state, and this stub does neither. It never
            // checks client_id. With no redirect_uri, it sends the browser to a fixed local
            // callback instead of refusing.
            res.location = (has(r.q("redirect_uri")) ? r.q("redirect_uri") : "http://localhost/Callback") + "#access_token=" + token;
            return res;
        });

        // Accounts (no token)
        on("POST", "stpapi/api/auth/tokens/{token}", r -> {
            Integer id = tokens.remove(r.p("token"));
            return id == null ? status(401) : obj("new_startup_access_token", newToken(id));
        });
        on("POST", "stpapi/api/auth/users/forgetpwd/account", r -> {
            if (byPhone(r.q("phone")) == null) return code(429, "DSA001");
            sendSms(r.q("phone"));
            return ok();
        });
        on("POST", "stpapi/api/auth/users/forgetpwd/smscode", r -> {
            String phone = r.q("phone");
            if (byPhone(phone) == null) return code(429, "DSA001");
            String error = useSms(phone, r.q("smscode"));
            if (error != null) return code(429, error);
            String token = hex(16);
            resetTokens.put(phone, token);
            return obj("token", token);
        });
        on("POST", "stpapi/api/auth/users/forgetpwd", r -> {
            User u = byPhone(r.q("phone"));
            if (u == null) return code(429, "DSA001");
            if (!has(r.q("token")) || !r.q("token").equals(resetTokens.get(u.phone))) return status(401);
            resetTokens.remove(u.phone);
            u.password = r.q("password");
            return ok();
        });
        // Login and registration share this URL; registration carries smscode.
        on("POST", "stpapi/api/auth/users/startup", r -> {
            String phone = r.q("phone");
            User u = byPhone(phone);
            if (r.q("smscode") == null) {
                boolean right = u != null && u.password != null && u.password.equals(r.q("password"));
                return right ? loginInfo(u) : code(429, "DSA002");
            }
            if (u != null) return code(429, "DSA003");
            String error = useSms(phone, r.q("smscode"));
            if (error != null) return code(429, error);
            u = newUser(phone);
            u.password = r.q("password");
            return loginInfo(u);
        });
        on("POST", "stpapi/api/auth/users/ddou", r -> registerExternal(r, true, r.q("ddouId")));
        on("POST", "stpapi/api/auth/users/wx", r -> registerExternal(r, false, r.q("unionid")));
        on("POST", "stpapi/api/auth/users/ddou/{token}/isregister", r -> {
            String token = r.p("token"), ddouId = ddouUsers.get(token);
            long life = Long.parseLong(System.getProperty("ddou.token.seconds", "600")) * 1000;
            if (ddouId == null || now() - ddouIssued.get(token) >= life) return code(429, "DSA005");
            User u = byExternal(true, ddouId);
            return u != null ? loginInfo(u) : json(429, obj("code", "DSA004", "ddouId", ddouId));
        });
        // The WeChat stand-in hands out codes "wxcode_<unionid>".
        on("POST", "stpapi/api/auth/users/wx/{code}/isregister", r -> {
            String code = r.p("code");
            if (!code.startsWith("wxcode_") || code.length() == 7) return code(429, "DSA005");
            String unionid = code.substring(7);
            User u = byExternal(false, unionid);
            return u != null ? loginInfo(u) : json(429, obj("code", "DSA004", "unionid", unionid));
        });
        on("POST", "stpapi/api/auth/users/{phone}/recheck", r -> {
            if (!smsCodes.containsKey(r.p("phone"))) return code(429, "DSA006");
            sendSms(r.p("phone"));
            return obj("status", "OK");
        });
        // Sends the SMS code when the phone is free (type startup) or not yet bound to the Ddou /
        // WeChat kind of account (type ddou / wx).
        on("GET", "stpapi/api/auth/users/{phone}", r -> {
            String phone = r.p("phone"), type = r.q("type");
            User u = byPhone(phone);
            boolean taken = u != null && ("ddou".equals(type) ? u.ddouId != null : "wx".equals(type) ? u.unionid != null : true);
            if (taken) return code(429, "DSA003");
            sendSms(phone);
            return obj("code", "DSA004");
        });

        // News
        on("GET", "stpapi/api/news/banners", r -> banners);
        on("GET", "stpapi/api/news/latest", r -> page(latest, r.q("page"), NEWS_PAGE_SIZE));
        on("GET", "stpapi/api/news/activity", r -> page(activity, r.q("page"), NEWS_PAGE_SIZE));
        on("GET", "stpapi/api/news/{id}", r -> news.containsKey(r.pi("id")) ? news.get(r.pi("id")) : status(404));

        // Users
        on("GET", "stpapi/api/users/tags", r -> tags);
        on("GET", "stpapi/api/users/informations", r -> {
            JsonArray out = new JsonArray();
            for (String id : (r.q("userIdList") == null ? "" : r.q("userIdList")).split("[^0-9]+")) {
                if (!id.isEmpty() && users.containsKey(Integer.valueOf(id))) out.add(brief(users.get(Integer.valueOf(id))));
            }
            return out;
        });
        on("GET", "stpapi/api/users/{userId}", r -> profile(owner(r)));
        on("POST", "stpapi/api/users/{userId}", r -> {
            User u = owner(r);
            JsonObject b = r.json().getAsJsonObject();
            // The whole card is sent (Gson leaves nulls out); picture and incubator are set elsewhere.
            u.nick = str(b, "nick");
            u.name = str(b, "name");
            u.gender = str(b, "gender");
            u.enucations = str(b, "enucations");
            u.skills = str(b, "skills");
            u.remarks = str(b, "remarks");
            u.experience = str(b, "experience");
            u.contact = b.has("contact") && b.get("contact").isJsonObject() ? b.getAsJsonObject("contact") : new JsonObject();
            u.userTags = b.has("userTags") && b.get("userTags").isJsonArray() ? b.getAsJsonArray("userTags") : new JsonArray();
            return ok();
        });
        on("POST", "stpapi/api/users/{userId}/avatar", r -> {
            User u = owner(r);
            byte[] picture = filePart(r.body, r.contentType);
            if (picture == null || picture.length == 0) return status(400);
            u.avatar = picture;
            u.avatarUrl = url() + "avatars/" + u.id + "-" + ++u.avatarVersion;
            return obj("avatarUrl", u.avatarUrl);
        });
        on("GET", "stpapi/api/users/{userId}/integral", r -> {
            User u = owner(r);
            return LocalDate.now().equals(u.checkedIn) ? obj("userId", u.id, "integral", u.integral) : status(429);
        });
        on("POST", "stpapi/api/users/{userId}/integral", r -> {
            User u = owner(r);
            if (LocalDate.now().equals(u.checkedIn)) return status(429);
            u.checkedIn = LocalDate.now();
            u.integral += CHECK_IN_POINTS;
            return obj("userId", u.id, "integral", CHECK_IN_POINTS);
        });
        on("POST", "stpapi/api/users/{userId}/feedback", r -> {
            User u = owner(r);
            log("FEEDBACK " + u.id + " " + r.q("description"));
            return ok();
        });

        // Friends (each side adds the other: the asker on sending, the accepter on confirming)
        on("GET", "stpapi/api/users/{userId}/friends", r -> {
            User u = owner(r);
            JsonArray out = new JsonArray();
            for (Map.Entry<Integer, Integer> f : u.friends.entrySet()) out.add(obj("id", f.getValue(), "friendUserId", f.getKey()));
            return out;
        });
        on("POST", "stpapi/api/users/{userId}/friends", r -> {
            User u = user(r.p("userId"));
            User friend = has(r.q("friendUserId")) ? user(r.q("friendUserId")) : null;
            if (u == null || friend == null) return status(404);
            if (friend == u) return status(400);
            if (!u.friends.containsKey(friend.id)) u.friends.put(friend.id, ++friendSeq);
            return ok();
        });
        on("GET", "stpapi/api/users/{userId}/friends/info", r -> {
            User u = owner(r);
            JsonArray out = new JsonArray();
            for (int id : u.friends.keySet()) out.add(brief(users.get(id)));
            return out;
        });
        // Looks another user up by mobile or id; whether they are a friend the app decides itself.
        on("GET", "stpapi/api/users/{userId}/im/unfriend", r -> {
            User me = user(r.p("userId")), found = null;
            String mobile = r.q("mobile"), id = r.q("checkUserId");
            for (User u : users.values()) {
                boolean byMobile = has(mobile) && (mobile.equals(u.phone) || mobile.equals(str(u.contact, "mobile")));
                if (byMobile || has(id) && id.equals(String.valueOf(u.id))) found = u;
            }
            return found == null || found == me ? status(404) : brief(found);
        });

        // Shares: a user's list holds their own shares and those of the users they added
        on("POST", "stpapi/api/share", r -> {
            User u = has(r.q("userId")) ? user(r.q("userId")) : null;
            int type = Integer.parseInt(r.q("type")), contentId = Integer.parseInt(r.q("contentId"));
            String[] target = shareTarget(type, contentId);
            if (u == null || target == null) return status(404);
            shares.add(obj("id", ++shareSeq, "ownerId", u.id, "title", target[0], "remark", target[1],
                    "feedback", r.q("feedback"), "type", type, "contentId", contentId, "careteDate", now()));
            return ok();
        });
        on("GET", "stpapi/api/users/{userId}/share", r -> {
            User u = owner(r);
            JsonArray out = new JsonArray();
            for (int i = shares.size() - 1; i >= 0; i--) {
                JsonObject s = shares.get(i);
                User owner = users.get(s.get("ownerId").getAsInt());
                if (owner != u && !u.friends.containsKey(owner.id)) continue;
                JsonObject o = s.deepCopy();
                o.add("ownerName", gson.toJsonTree(displayName(owner)));
                o.add("imageUrl", gson.toJsonTree(owner.avatarUrl));
                out.add(o);
            }
            return out;
        });

        // Incubators and areas
        on("GET", "stpapi/api/address/provinces", r -> provinces);
        on("GET", "stpapi/api/address/citys/{code}", r -> areaChildren.containsKey(r.p("code")) ? areaChildren.get(r.p("code")) : new JsonArray());
        on("GET", "stpapi/api/address/countys/{code}", r -> areaChildren.containsKey(r.p("code")) ? areaChildren.get(r.p("code")) : new JsonArray());
        on("GET", "stpapi/api/Incubators", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject inc : incubators.values()) {
                JsonObject a = inc.getAsJsonObject("address");
                if (inArea(a, "province", r.q("province")) && inArea(a, "city", r.q("city")) && inArea(a, "county", r.q("county"))) list.add(inc);
            }
            return page(list, r.q("page"), PAGE_SIZE);
        });
        on("GET", "stpapi/api/Incubators/{id}", r -> incubators.containsKey(r.pi("id")) ? incubators.get(r.pi("id")) : status(404));
        on("POST", "stpapi/api/Incubators/{id}/live/{userId}", r -> {
            User u = user(r.p("userId"));
            JsonObject inc = incubators.get(r.pi("id"));
            if (u == null) return code(429, "DSA001");
            if (inc == null) return status(404);
            if (u.incubatorId == null || u.incubatorId != r.pi("id")) {
                if (u.incubatorId != null) addMembers(incubators.get(u.incubatorId), -1);
                addMembers(inc, 1);
                u.incubatorId = r.pi("id");
            }
            return ok();
        });

        // Cooperations
        on("GET", "stpapi/api/cooperations", r -> {
            Set<String> names = new HashSet<>();
            for (String id : (r.q("tagids") == null ? "" : r.q("tagids")).split(",")) {
                for (JsonElement t : tags) if (t.getAsJsonObject().get("id").getAsString().equals(id.trim())) names.add(t.getAsJsonObject().get("name").getAsString());
            }
            List<JsonObject> list = new ArrayList<>();
            for (Coop c : newestFirst(new ArrayList<>(cooperations.values()))) {
                boolean match = !has(r.q("tagids"));
                for (JsonElement q : c.reqs) match |= names.contains(str(q.getAsJsonObject(), "tagName"));
                if (match) list.add(coopJson(c));
            }
            return page(list, r.q("page"), PAGE_SIZE);
        });
        on("GET", "stpapi/api/cooperations/{id}", r -> {
            Coop c = cooperations.get(r.pi("id"));
            if (c == null) return status(404);
            JsonArray reqs = c.reqs.deepCopy();
            for (JsonElement q : reqs) q.getAsJsonObject().addProperty("selectCount", 0);
            return obj("Incubator", c.incubatorId == null ? null : incubators.get(c.incubatorId), "cooperation", coopJson(c), "requirments", reqs);
        });
        on("POST", "stpapi/api/cooperations/{id}/requirments", r -> {
            Coop c = cooperations.get(r.pi("id"));
            if (c == null) return status(404);
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject edit = e.getAsJsonObject();
                for (JsonElement q : c.reqs) {
                    if (q.getAsJsonObject().get("id").getAsInt() != edit.get("id").getAsInt()) continue;
                    q.getAsJsonObject().addProperty("agree", edit.get("agree").getAsInt());
                    q.getAsJsonObject().addProperty("count", edit.get("count").getAsInt());
                }
            }
            return ok();
        });
        on("POST", "stpapi/api/cooperations/{userId}/publish", r -> {
            User u = owner(r);
            JsonObject body = r.json().getAsJsonObject(), given = body.getAsJsonObject("cooperation");
            Coop c = new Coop();
            c.info = obj("id", ++coopSeq, "userId", u.id);
            for (String k : new String[]{"title", "description", "remark", "startTime", "endTime"}) {
                if (given.has(k)) c.info.add(k, given.get(k));
            }
            c.reqs = new JsonArray();
            for (JsonElement e : body.has("requirments") ? body.getAsJsonArray("requirments") : new JsonArray()) {
                JsonObject q = e.getAsJsonObject();
                c.reqs.add(obj("id", ++reqSeq, "type", q.get("type"), "description", q.get("description"),
                        "agree", q.has("agree") ? q.get("agree") : 0, "count", q.has("count") ? q.get("count") : 0, "tagName", q.get("tagName")));
            }
            c.incubatorId = u.incubatorId;
            cooperations.put(c.info.get("id").getAsInt(), c);
            return obj("cooperationId", c.info.get("id").getAsInt());
        });
        on("GET", "stpapi/api/users/{userId}/cooperations", r -> {
            User u = owner(r);
            JsonArray out = new JsonArray();
            for (Coop c : newestFirst(new ArrayList<>(cooperations.values()))) {
                if (c.info.get("userId").getAsInt() == u.id) out.add(coopJson(c));
            }
            return out;
        });

        // Products and cart
        on("GET", "stpapi/api/products/categorys", r -> categories);
        on("GET", "stpapi/api/products/categorys/{categoryId}", r -> {
            String name = null;
            for (JsonElement c : categories) {
                if (c.getAsJsonObject().get("categoryid").getAsString().equals(r.p("categoryId"))) name = c.getAsJsonObject().get("name").getAsString();
            }
            if (name == null) return status(404);
            JsonArray out = new JsonArray();
            for (String id : products.keySet()) if (name.equals(productCategory.get(id))) out.add(products.get(id));
            return out;
        });
        on("GET", "stpapi/api/products/{productId}", r -> products.containsKey(r.p("productId")) ? products.get(r.p("productId")) : status(404));
        on("GET", "stpapi/api/users/{userId}/shopping/cars/count", r -> obj("count", owner(r).cart.size()));
        on("GET", "stpapi/api/users/{userId}/shopping/cars", r -> {
            User u = owner(r);
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
                JsonObject p = products.get(e.getKey());
                out.add(obj("id", e.getKey(), "contentId", p.get("contentId").getAsString(), "title", p.get("title"),
                        "description", p.get("description"), "count", e.getValue(), "price", p.get("price"),
                        "categoryName", productCategory.get(e.getKey())));
            }
            return out;
        });
        on("POST", "stpapi/api/users/{userId}/shopping/cars/{productId}", r -> {
            User u = user(r.p("userId"));
            if (u == null) return code(429, "DSP002");
            if (!products.containsKey(r.p("productId"))) return code(429, "DSP001");
            int count = has(r.q("count")) ? Integer.parseInt(r.q("count")) : 1;
            if (count < 1) return status(400);
            Integer had = u.cart.get(r.p("productId"));
            u.cart.put(r.p("productId"), (had == null ? 0 : had) + count);
            return ok();
        });
        on("DELETE", "stpapi/api/users/{userId}/shopping/cars/{productId}", r -> {
            User u = user(r.p("userId"));
            if (u == null) return code(429, "DSP002");
            if (!products.containsKey(r.p("productId"))) return code(429, "DSP001");
            if (u.cart.remove(r.p("productId")) == null) return code(429, "DSP003");
            return ok();
        });

        // Orders and payment
        on("POST", "stpapi/api/users/{userId}/purchase", r -> {
            User u = owner(r);
            JsonObject body = r.json().getAsJsonObject();
            JsonArray items = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
            if (items.size() == 0) return status(400);
            Order o = new Order();
            o.userId = u.id;
            BigDecimal total = BigDecimal.ZERO;
            List<String> bought = new ArrayList<>();
            for (JsonElement e : items) {
                JsonObject p = productByContentId(str(e.getAsJsonObject(), "contentId"));
                if (p == null) return code(429, "DSP001");
                int count = e.getAsJsonObject().get("count").getAsInt();
                BigDecimal price = p.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(count));
                total = total.add(price);
                String id = p.get("id").getAsString();
                bought.add(id);
                o.items.add(obj("id", ++itemSeq, "productName", p.get("title").getAsString() + (count > 1 ? " ×" + count : ""),
                        "category", productCategory.get(id), "price", price.doubleValue()));
            }
            JsonObject first = products.get(bought.get(0));
            String name = first.get("title").getAsString() + (items.size() > 1 ? " 等" + items.size() + "项" : "");
            o.info = obj("orderId", String.valueOf(++orderSeq), "orderName", name, "category", productCategory.get(bought.get(0)),
                    "status", "UNPAID", "paymentType", "购物车", "total", total.doubleValue(), "date", now(),
                    "description", str(body, "description"));
            orders.put(orderSeq, o);
            for (String id : bought) u.cart.remove(id);
            log("ORDER " + orderSeq + " " + u.id + " " + total);
            return o.info;
        });
        on("POST", "stpapi/api/users/{userId}/purchase/pay", r -> {
            Order o = order(r.q("orderId"));
            if (o.userId != owner(r).id) return status(404);
            o.info.addProperty("status", "PAID");
            log("PAID " + r.q("orderId"));
            return ok();
        });
        on("GET", "stpapi/api/users/{userId}/shopping/orders", r -> {
            User u = owner(r);
            JsonArray out = new JsonArray();
            List<Order> list = new ArrayList<>(orders.values());
            Collections.reverse(list);
            for (Order o : list) if (o.userId == u.id) out.add(shoppingOrder(o));
            return out;
        });
        on("GET", "stpapi/api/users/{userId}/shopping/orders/{orderId}", r -> {
            Order o = order(r.p("orderId"));
            if (o.userId != owner(r).id) return status(404);
            return obj("order", shoppingOrder(o), "orderItem", o.items);
        });
        on("POST", "stpapi/api/pay/alipay/sign", r -> {
            Order o = order(r.q("orderId"));
            String info = "partner=\"" + PARTNER_ID + "\"&out_trade_no=\"" + r.q("orderId") + "\"&subject=\""
                    + o.info.get("orderName").getAsString() + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", o.info.get("total").getAsDouble())
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
            // Alipay's mobile.securitypay.pay expects an RSA signature with sign_type "RSA". This
            // stub instead signs with a SHA-256 hex digest of a per-run random secret followed by
            // the order string. Alipay itself could not verify that signature.
            return obj("payInfo", info + "&sign=\"" + digest("SHA-256", secret + info) + "\"&sign_type=\"SHA256\"");
        });
        // Fields and signature as WeChat's app payment asks for them (MD5 over the sorted fields).
        on("POST", "stpapi/api/pay/wx/unifiedorder", r -> {
            Order o = order(r.q("orderId"));
            // In the real flow, the prepay id comes back from WeChat's unified order call. Here it
            // is random hex, and the signing key is a per-run random secret, so WeChat knows
            // neither the prepay id nor the key.
            String nonce = hex(8), time = String.valueOf(now() / 1000), prepay = "wx" + hex(12);
            String fields = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
                    + "&prepayid=" + prepay + "&timestamp=" + time;
            log("PREPAY " + r.q("orderId") + " " + prepay);
            return obj("appid", WX_APP_ID, "partnerid", PARTNER_ID, "prepayid", prepay, "noncestr", nonce, "timestamp", time,
                    "pkg", "Sign=WXPay", "sign", digest("MD5", fields + "&key=" + secret).toUpperCase());
        });
    }

    private Object registerExternal(Req r, boolean ddou, String externalId) {
        String phone = r.q("phone");
        User u = byPhone(phone);
        if (!has(externalId)) return status(400);
        if (u != null && (ddou ? u.ddouId : u.unionid) != null || byExternal(ddou, externalId) != null) return code(429, "DSS001");
        String error = useSms(phone, r.q("smscode"));
        if (error != null) return code(429, error);
        if (u == null) u = newUser(phone);
        if (ddou) u.ddouId = externalId;
        else u.unionid = externalId;
        return loginInfo(u);
    }

    private Order order(String id) {
        Order o = has(id) ? orders.get(Integer.valueOf(id)) : null;
        if (o == null) throw new Missing();
        return o;
    }

    private boolean inArea(JsonObject address, String key, String code) {
        return !has(code) || areaNames.containsKey(code) && areaNames.get(code).equals(str(address, key));
    }

    private static void addMembers(JsonObject incubator, int n) {
        incubator.addProperty("memberCount", incubator.get("memberCount").getAsInt() + n);
    }

    private JsonObject shoppingOrder(Order o) {
        return obj("orderId", Integer.parseInt(o.info.get("orderId").getAsString()), "orderName", o.info.get("orderName"),
                "total", o.info.get("total"), "date", o.info.get("date"));
    }
}
