// Stand-in for the game site's web server (site, accounts, wallet, games, lists) that the HaoWin app talks to.
package stub.site;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Loopback HTTP server holding one site: accounts, balances, platforms and lists come from a JSON data
 * file (see site-data.json); registrations, logins and balance moves live in memory. URLs it hands out are
 * built from the request's Host header ("{host}" in the data file).
 */
public class SiteServer {
    public static final String DEFAULT_DATA = "stubs/server/site-data.json";
    private static final String NAME_RULE = "^([a-zA-Z]+[0-9][a-zA-Z0-9]*)|([0-9]+[a-zA-Z][a-zA-Z0-9]*)$";
    // error codes, as in the app's res/raw/request_error_msg.json
    static final int NOT_LOGGED_IN = 999, BAD_LOGIN = 1001, LOCKED = 1002, BAD_CODE = 1003, NAME_TAKEN = 1101,
            BAD_DATA = 1102, CLOSED = 1301, APPLIED = 1401;
    /** Paths that answer "c":999 without a logged-in session. */
    static final Set<String> MEMBER_PATHS = Set.of("/walletm/BaseInfo", "/walletm/history", "/walletm/dHistory",
            "/walletm/wHistory", "/walletm/tHistory", "/walletm/message", "/walletm/bonus", "/walletm/bonusInfo",
            "/kz/gp/reg", "/kz/gp/v1/enter", "/kz/gp/onekeyri", "/walletm/AppLinkInfo", "/kz/member/activity/apply");

    static class Session {
        String member, code, token;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final KeyPair keys;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Set<String>> applied = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int serial;

    public SiteServer(int port) throws Exception {
        this(port, DEFAULT_DATA);
    }

    public SiteServer(int port, String dataFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        data = JsonParser.parseString(relativeDates(Files.readString(Paths.get(dataFile)))).getAsJsonObject();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.setExecutor(pool);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** args: [port (0 = any free port)] [data file] */
    public static void main(String[] args) throws Exception {
        SiteServer server = new SiteServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : DEFAULT_DATA);
        server.start();
        System.out.println("site stand-in on http://127.0.0.1:" + server.getPort());
    }

    /** "D-n hh:mm:ss" in the data file means that time n days before today. */
    private static String relativeDates(String text) {
        Matcher m = Pattern.compile("\"D-(\\d+) ").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, "\"" + LocalDate.now().minusDays(Integer.parseInt(m.group(1))) + " ");
        }
        return m.appendTail(sb).toString();
    }

    // ---- one request ----

    class Req {
        final String path, host;
        final Map<String, String> params = new HashMap<>();
        Session session;
        String newSid;

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + getPort();
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            for (String c : cookies == null ? new String[0] : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals("sid") && kv.length == 2) session = sessions.get(kv[1]);
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Session session() {
            if (session == null) {
                newSid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                session = new Session();
                sessions.put(newSid, session);
            }
            return session;
        }

        /** The logged-in member's account, or null. */
        JsonObject member() {
            return session == null || session.member == null ? null : account(session.member);
        }
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        Req r = new Req(ex);
        Object out = route(r);
        if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + r.newSid + "; Path=/; HttpOnly");
        if (out == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (out instanceof byte[]) {
            send(ex, 200, r.path.startsWith("/files/") ? "application/vnd.android.package-archive" : "image/png", (byte[]) out);
        } else if (out instanceof JsonElement) {
            String text = gson.toJson((JsonElement) out).replace("{host}", r.host);
            send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object route(Req r) throws Exception {
        String path = r.path;
        switch (path) {
            case "/website.json": return data.get("website");
            case "/andVersion.json": return data.get("version");
            case "/account/getInfo": return data.get("site");
            case "/account/regParam": return data.get("regParam");
            case "/service/vpkey": return encryptKey();
            case "/service/verifycode": return verifyCode(r);
            case "/kz/member/login": return login(r);
            case "/kz/member/account": return register(r);
            case "/walletm/memberInfoUL": return memberInfo(r);
            case "/walletm/getgamelist": return data.get("gameList");
            case "/kz/gp/v1/halls": return halls();
            case "/walletm/activity": return activities(r);
            case "/walletm/activityContent": return activityContent(r);
            case "/walletm/getDownloadAppList": return data.get("apps");
        }
        if (path.startsWith("/files/")) {
            JsonElement file = data.getAsJsonObject("files").get(path.substring(7));
            return file == null ? null : file.getAsString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.endsWith(".png")) return png(path.substring(path.lastIndexOf('/') + 1, path.length() - 4), 160, 80);
        if (path.startsWith("/kz/gp/v1/play/") || path.startsWith("/walletmkz/") || path.startsWith("/help/")
                || path.equals("/cs")) {
            return page(r);
        }
        if (!MEMBER_PATHS.contains(path)) return null;
        JsonObject m = r.member();
        if (m == null) return code(NOT_LOGGED_IN);
        String name = m.get("name").getAsString();
        switch (path) {
            case "/walletm/BaseInfo": return baseInfo(m);
            case "/walletm/history": return history(r, name);
            case "/walletm/dHistory": return list(r, "deposits", name, "created");
            case "/walletm/wHistory": return list(r, "withdrawals", name, "created");
            case "/walletm/tHistory": return list(r, "transfers", name, "created");
            case "/walletm/message": return list(r, "messages", name, "created");
            case "/walletm/bonus": return list(r, "bonuses", name, "time");
            case "/walletm/bonusInfo": return bonusInfo(name);
            case "/kz/gp/reg": return regGame(r, m);
            case "/kz/gp/v1/enter": return enterGame(r, m);
            case "/kz/gp/onekeyri": return transferAll(r, m);
            case "/walletm/AppLinkInfo": return appLinkInfo(r, m);
            default: return applyActivity(r, name);
        }
    }

    // ---- accounts ----

    private JsonObject encryptKey() {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        Base64.Encoder b64 = Base64.getEncoder();
        return obj("modulus", b64.encodeToString(key.getModulus().toByteArray()),
                "exponent", b64.encodeToString(key.getPublicExponent().toByteArray()));
    }

    private byte[] verifyCode(Req r) throws IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        r.session().code = code;
        return png(code, 100, 36);
    }

    private JsonObject login(Req r) {
        String password;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            password = new String(cipher.doFinal(Base64.getDecoder().decode(r.p("loginpwd"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return code(BAD_LOGIN);
        }
        JsonObject a = account(r.p("loginame"));
        if (a == null || !str(a, "password").equals(password)) return code(BAD_LOGIN);
        if (a.has("locked") && a.get("locked").getAsBoolean()) return code(LOCKED);
        Session s = r.session();
        s.member = str(a, "name");
        s.token = Long.toHexString(random.nextLong());
        return obj("c", 0);
    }

    private JsonObject register(Req r) {
        Session s = r.session;
        String code = s == null ? null : s.code;
        if (s != null) s.code = null;
        if (code == null || !code.equalsIgnoreCase(r.p("verifycode"))) return code(BAD_CODE);
        JsonObject rp = data.getAsJsonObject("regParam");
        String name = r.p("joiname"), pwd = r.p("joinpwd"), wd = r.p("wdpassword");
        if (name.length() < rp.get("regnamemin").getAsInt() || name.length() > rp.get("regnamemax").getAsInt()
                || !name.matches(NAME_RULE)) return code(BAD_DATA);
        if (account(name) != null) return code(NAME_TAKEN);
        boolean bad = pwd.length() < 6 || pwd.length() > 16 || !pwd.matches(NAME_RULE)
                || on(rp, "regemail") && !r.p("email").matches("[^@\\s]+@[^@\\s]+")
                || on(rp, "reqphone") && !r.p("uphone").matches("\\+?[0-9]+")
                || on(rp, "regqq") && r.p("qq").isEmpty()
                || on(rp, "regbirthday") && birthday(r).isEmpty()
                || on(rp, "withdrawpassword") && (wd.length() < 6 || wd.length() > 16 || !wd.matches(NAME_RULE));
        if (bad) return code(BAD_DATA);
        int id = 10000;
        for (JsonElement e : data.getAsJsonArray("accounts")) id = Math.max(id, e.getAsJsonObject().get("playerId").getAsInt());
        data.getAsJsonArray("accounts").add(obj("playerId", String.valueOf(id + 1), "name", name, "password", pwd,
                "realName", r.p("fullname"), "regDate", now(), "birthday", birthday(r), "email", r.p("email"),
                "phone", r.p("uphone"), "qq", r.p("qq"), "wdPassword", wd, "balance", "0.00", "games", new JsonObject()));
        return obj("c", 0);
    }

    private static String birthday(Req r) {
        int y = r.num("birthyear", 0), m = r.num("birthmonth", 0), d = r.num("birthday", 0);
        return y > 0 && m > 0 && d > 0 ? String.format("%04d-%02d-%02d", y, m, d) : "";
    }

    private static boolean on(JsonObject o, String key) {
        return str(o, key).equals("ON");
    }

    private JsonObject account(String name) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject memberInfo(Req r) {
        JsonObject m = r.member();
        JsonObject o = obj("c", 0, "playerId", m == null ? "" : str(m, "playerId"), "name", m == null ? "" : str(m, "name"),
                "balance", m == null ? "0.00" : str(m, "balance"), "token", m == null ? "" : r.session.token,
                "hasWdPassword", m != null && !str(m, "wdPassword").isEmpty(),
                "announcement", str(data.getAsJsonObject("site"), "announcement"));
        o.add("activityList", activities(r));
        return o;
    }

    private JsonObject baseInfo(JsonObject m) {
        return obj("c", 0, "playerName", str(m, "name"), "realName", str(m, "realName"), "regDate", str(m, "regDate"),
                "birthday", str(m, "birthday"), "email", str(m, "email"), "phone", str(m, "phone"), "qq", str(m, "qq"));
    }

    // ---- games and balances ----

    /** Every platform object of the game list (custom entries' childgp included), first one per gpid. */
    private List<JsonObject> platforms() {
        List<JsonObject> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        JsonObject gameList = data.getAsJsonObject("gameList");
        for (String type : new String[]{"live", "sport", "game", "lottery"}) {
            if (!gameList.has(type)) continue;
            for (JsonElement e : gameList.getAsJsonArray(type)) {
                JsonObject o = e.getAsJsonObject();
                List<JsonElement> items = new ArrayList<>();
                if (o.has("childgp")) o.getAsJsonArray("childgp").forEach(items::add); else items.add(o);
                for (JsonElement i : items) {
                    if (seen.add(str(i.getAsJsonObject(), "gpid"))) list.add(i.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private JsonObject platform(String key, String value) {
        for (JsonObject p : platforms()) if (str(p, key).equals(value) && !value.isEmpty()) return p;
        return null;
    }

    private static boolean open(JsonObject p) {
        return !p.has("open") || p.get("open").getAsBoolean();
    }

    private JsonObject halls() {
        JsonArray a = new JsonArray();
        for (JsonObject p : platforms()) a.add(obj("id", str(p, "gpid"), "name", str(p, "gpname"), "status", open(p) ? 1 : 0));
        return obj("c", 0, "data", a);
    }

    /** The error reply for an unknown or closed platform; else null, the member having an account on it. */
    private static JsonObject join(JsonObject m, JsonObject p) {
        if (p == null) return code(BAD_DATA);
        if (!open(p)) return code(CLOSED);
        JsonObject games = m.getAsJsonObject("games");
        if (!games.has(str(p, "gpaccountid"))) games.addProperty(str(p, "gpaccountid"), "0.00");
        return null;
    }

    private JsonObject regGame(Req r, JsonObject m) {
        JsonObject error = join(m, platform("gpaccountid", r.p("gpid")));
        return error != null ? error : obj("c", 0);
    }

    /** data: the game's launch and the member's game account, each with status "1". */
    private JsonObject enterGame(Req r, JsonObject m) {
        JsonObject error = join(m, platform("gpid", r.p("id")));
        if (error != null) return error;
        JsonArray a = new JsonArray();
        a.add(obj("status", "1"));
        a.add(obj("status", "1"));
        return obj("c", 0, "data", a);
    }

    /** Without toid every game balance goes back to the wallet; with toid the wallet and all other games go there. */
    private JsonObject transferAll(Req r, JsonObject m) {
        String to = r.p("toid");
        JsonObject games = m.getAsJsonObject("games");
        if (!to.isEmpty()) {
            JsonObject error = join(m, platform("gpaccountid", to));
            if (error != null) return error;
            move(m, "", to);
        }
        for (String g : new ArrayList<>(games.keySet())) if (!g.equals(to)) move(m, g, to);
        return obj("c", 0);
    }

    /** Moves the whole balance of source to target ("" = the wallet) and records the transfer. */
    private void move(JsonObject m, String source, String target) {
        JsonObject games = m.getAsJsonObject("games");
        BigDecimal amount = new BigDecimal(source.isEmpty() ? str(m, "balance") : games.get(source).getAsString());
        if (amount.signum() <= 0) return;
        BigDecimal before = new BigDecimal(target.isEmpty() ? str(m, "balance") : games.get(target).getAsString());
        String sum = before.add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (source.isEmpty()) m.addProperty("balance", "0.00"); else games.addProperty(source, "0.00");
        if (target.isEmpty()) m.addProperty("balance", sum); else games.addProperty(target, sum);
        JsonObject out = source.isEmpty() ? data.getAsJsonObject("wallet") : platform("gpaccountid", source);
        JsonObject in = target.isEmpty() ? data.getAsJsonObject("wallet") : platform("gpaccountid", target);
        data.getAsJsonArray("transfers").add(obj("member", str(m, "name"), "dno", "T" + System.currentTimeMillis() + (++serial),
                "created", now(), "outgpname", str(out, "gpname"), "outgpimage", str(out, "image"),
                "ingpname", str(in, "gpname"), "ingpimage", str(in, "image"),
                "transAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), "finalResult", "Success",
                "statusCode", 1));
    }

    private JsonObject appLinkInfo(Req r, JsonObject m) {
        JsonObject p = platform("gpid", r.p("gpid"));
        if (p == null) return code(BAD_DATA);
        return obj("c", 0, "gpid", str(p, "gpid"), "username", str(data.getAsJsonObject("site"), "siteId") + "_" + str(m, "name"),
                "pwd", r.session.token);
    }

    /** A small page for game, wallet, help and customer-service paths, showing the logged-in member. */
    private String page(Req r) {
        JsonObject m = r.member();
        String who = m == null ? "guest" : str(m, "name") + ", wallet " + str(m, "balance");
        JsonObject p = platform("url", r.path);
        if (p != null && m != null) {
            JsonElement b = m.getAsJsonObject("games").get(str(p, "gpaccountid"));
            who += ", " + str(p, "gpname") + " " + (b == null ? "0.00" : b.getAsString());
        }
        String title = p != null ? str(p, "gpname") : r.path.substring(r.path.lastIndexOf('/') + 1);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + who + "</p><p>" + r.params + "</p></body></html>";
    }

    // ---- activities and lists ----

    private JsonArray activities(Req r) {
        Set<String> done = r.member() == null ? Set.of() : applied.getOrDefault(r.session.member, Set.of());
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("activities")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("content");
            o.addProperty("show", done.contains(str(o, "actId")) ? "Applied" : "");
            a.add(o);
        }
        return a;
    }

    private JsonObject activity(String id) {
        for (JsonElement e : data.getAsJsonArray("activities")) {
            if (str(e.getAsJsonObject(), "actId").equals(id) && !id.isEmpty()) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject activityContent(Req r) {
        JsonObject a = activity(r.p("actid"));
        return a == null ? code(BAD_DATA) : obj("c", 0, "content", str(a, "content"));
    }

    private JsonObject applyActivity(Req r, String name) {
        if (activity(r.p("id")) == null) return code(BAD_DATA);
        if (!applied.computeIfAbsent(name, k -> new HashSet<>()).add(r.p("id"))) return code(APPLIED);
        return obj("c", 0);
    }

    /** The member's records of a list (records without "member" are for everyone) in the start..end range, newest first, paged. */
    private JsonArray list(Req r, String key, String member, String timeKey) {
        String start = r.p("start"), end = r.p("end");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            String t = str(o, timeKey);
            if ((!o.has("member") || str(o, "member").equalsIgnoreCase(member))
                    && (start.isEmpty() || t.compareTo(start) >= 0) && (end.isEmpty() || t.compareTo(end) <= 0)) {
                found.add(o);
            }
        }
        found.sort((a, b) -> str(b, timeKey).compareTo(str(a, timeKey)));
        int from = Math.max(0, r.num("offset", 0)), count = Math.max(0, r.num("pageCount", 100));
        JsonArray a = new JsonArray();
        for (int i = from; i < found.size() && i < from + count; i++) a.add(found.get(i));
        return a;
    }

    private JsonArray history(Req r, String member) {
        String gpid = r.p("realgpid");
        JsonArray a = new JsonArray();
        for (JsonElement e : list(r, "bets", member, "betTime")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!gpid.isEmpty() && !gpid.equals("10000") && !str(o, "gpid").equals(gpid)) continue;
            JsonObject p = platform("gpid", str(o, "gpid"));
            o.addProperty("gpType", p == null ? "" : str(p, "gpname"));
            o.addProperty("gpImage", p == null ? "" : str(p, "image"));
            a.add(o);
        }
        return a;
    }

    /** The member's latest bonus and latest rebate ("rk"). */
    private JsonObject bonusInfo(String member) {
        JsonObject o = obj("c", 0), latest = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("bonuses")) {
            JsonObject b = e.getAsJsonObject();
            String key = str(b, "kind").equals("rk") ? "lastrk" : "lastbonus";
            if (str(b, "member").equalsIgnoreCase(member) && str(b, "time").compareTo(str(latest, key)) > 0) {
                latest.addProperty(key, str(b, "time"));
                o.add(key, obj("amount", str(b, "money")));
            }
        }
        return o;
    }

    // ---- helpers ----

    private static byte[] png(String text, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        SecureRandom rnd = new SecureRandom();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        g.setColor(new Color(30, 40, 120));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 2, w * 4 / (3 * Math.max(1, text.length())))));
        g.drawString(text, 8, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private String now() {
        return fullFormat.format(new Date());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject code(int c) {
        return obj("c", c);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }
}
