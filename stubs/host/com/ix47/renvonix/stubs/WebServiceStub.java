// Stand-in for the three outside hosts the app talks to, written for this project (plain JDK only):
//  - the user web service (ServerData/RequestURL + Extract): GET <server>/Handler.ashx?requestType=..
//  - the sync/backup web service (ServerData/WebServiceClient, used by SyncAdapter):
//    <server>/renvonix/florist/FloristHandler.ashx?requestType=submituserdata|getuserdata&...
//  - the health news RSS feed (RSS/RSSThread): GET <server>/rss/health/category/1295957425.xml,
//    whose item links point at <server>/news/<n>.html, also served here as small HTML pages.
// Users live in memory keyed by userId (the e-mail). Passwords are the app's ciphertext and are
// stored and compared exactly as given. Reset codes are not mailed; resetCodeFor() exposes them.
package com.ix47.renvonix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServiceStub {

    /** One account as the user service keeps it; guarded by the users map's lock. */
    private static final class User {
        String fullName, password, country, dateOfBirth, resetCode, lastModified;
        byte[] data;       // the database file last POSTed by submituserdata
        Date dataTime;     // when that submission arrived
    }

    /** The news items the feed is built from: {title, description}; item n links to /news/n.html. */
    private static final String[][] NEWS = {
        {"Tracking your cycle: what the numbers mean",
         "Cycle length, period length & ovulation day explained in plain words."},
        {"Sleep and hormones",
         "Why a regular sleep pattern helps keep a cycle \"on time\"."},
        {"Fertility tests at home",
         "How ovulation tests work, when to take them and how to read <faint> lines."},
        {"Eating well while trying to conceive",
         "Folate, iron and a balanced diet: a short checklist."},
    };

    private final Map<String, User> users = new HashMap<String, User>();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    /** @param port the port to bind on 127.0.0.1; 0 picks any free port. */
    public WebServiceStub(int port) { this.requestedPort = port; }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/Handler.ashx", ex -> handle(ex, true));
        server.createContext("/renvonix/florist/FloristHandler.ashx", ex -> handle(ex, false));
        server.createContext("/rss/health/category/1295957425.xml", this::feed);
        server.createContext("/news/", this::newsPage);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** "http://127.0.0.1:<port>", the value for the renvonix.server system property. */
    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    // ---- accessors for tests ----

    public boolean hasUser(String userId) { synchronized (users) { return users.containsKey(userId); } }

    /** The reset code last made for the user by requestpasswordresetcode, or null. */
    public String resetCodeFor(String userId) {
        synchronized (users) { User u = users.get(userId); return u == null ? null : u.resetCode; }
    }

    /** A copy of the database bytes last submitted for the user, or null. */
    public byte[] userData(String userId) {
        synchronized (users) { User u = users.get(userId); return u == null || u.data == null ? null : u.data.clone(); }
    }

    /** field: fullName, password, country, dateOfBirth or lastModified (as last sent); null if unknown. */
    public String userField(String userId, String field) {
        synchronized (users) {
            User u = users.get(userId);
            if (u == null) return null;
            switch (field) {
                case "fullName": return u.fullName;
                case "password": return u.password;
                case "country": return u.country;
                case "dateOfBirth": return u.dateOfBirth;
                case "lastModified": return u.lastModified;
                default: throw new IllegalArgumentException("unknown field " + field);
            }
        }
    }

    // ---- the two services ----

    private void handle(HttpExchange ex, boolean userService) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String type = q.get("requestType") == null ? "" : q.get("requestType");
            if (userService) {
                String answer = userRequest(type, q);
                if (answer == null) send(ex, 400, "application/json; charset=utf-8", failure("unknown requestType " + type));
                else send(ex, 200, "application/json; charset=utf-8", answer);
            } else if (type.equals("submituserdata")) {
                submitUserData(ex, q);
            } else if (type.equals("getuserdata")) {
                getUserData(ex, q);
            } else {
                send(ex, 400, "application/json; charset=utf-8", failure("unknown requestType " + type));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", failure(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Answers one Handler.ashx request with the JSON Extract parses; null for an unknown type. */
    private String userRequest(String type, Map<String, String> q) {
        String id = q.get("userId");
        synchronized (users) {
            User u = id == null ? null : users.get(id);
            boolean authorised = u != null && u.password != null && u.password.equals(q.get("password"));
            switch (type) {
                case "doesuserexist":
                    return results(authorised ? 1 : 0);
                case "createnewuser": {
                    if (u != null || empty(id) || empty(q.get("password"))) return results(0);
                    User n = new User();
                    n.fullName = q.get("fullName");
                    n.password = q.get("password");
                    n.country = q.get("country");
                    n.dateOfBirth = q.get("dateOfBirth");
                    users.put(id, n);
                    return results(1);
                }
                case "updateuserdetails":
                    if (u == null) return failure("no such user");
                    if (!authorised) return failure("wrong password");
                    if (empty(q.get("newPassword"))) return failure("no new password");
                    u.fullName = q.get("fullName");
                    u.country = q.get("country");
                    u.dateOfBirth = q.get("dateOfBirth");
                    u.password = q.get("newPassword");
                    return results(1);
                case "lastuserdatachanged":
                    if (!authorised) return failure(u == null ? "no such user" : "wrong password");
                    // No submission yet: an empty UserData list, which the app reads as "no date".
                    if (u.dataTime == null) return "{\"Results\":[{\"UserData\":[]}]}";
                    // HH: the app parses with "yyyy-MM-dd kk:mm:ss" (lenient), which also reads 00.
                    String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(u.dataTime);
                    return "{\"Results\":[{\"UserData\":[{\"DateStamp\":" + json(stamp) + "}]}]}";
                case "requestpasswordresetcode":
                    if (u == null) return results(0);
                    u.resetCode = String.format("%06d", random.nextInt(1000000));
                    return results(1);
                case "updatepassword": {
                    String code = q.get("ResetCode");
                    if (u == null || u.resetCode == null || !u.resetCode.equals(code)
                            || empty(q.get("newPassword"))) return results(0);
                    u.password = q.get("newPassword");
                    u.resetCode = null;
                    return results(1);
                }
                default:
                    return null;
            }
        }
    }

    private void submitUserData(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "application/json; charset=utf-8", failure("submituserdata needs POST"));
            return;
        }
        synchronized (users) {
            User u = authorised(q);
            if (u == null) {
                send(ex, 403, "application/json; charset=utf-8", failure("unknown user or wrong password"));
                return;
            }
            if (body.length == 0) {
                send(ex, 400, "application/json; charset=utf-8", failure("no data"));
                return;
            }
            u.data = body;
            u.dataTime = new Date();
            u.lastModified = q.get("lastModified");
        }
        send(ex, 200, "application/json; charset=utf-8", results(1));
    }

    /** Any method: the app sends GET with doOutput set, which Android's HttpURLConnection makes a POST. */
    private void getUserData(HttpExchange ex, Map<String, String> q) throws IOException {
        readAll(ex.getRequestBody());
        byte[] data;
        synchronized (users) {
            User u = authorised(q);
            if (u == null) {
                send(ex, 403, "application/json; charset=utf-8", failure("unknown user or wrong password"));
                return;
            }
            data = u.data;
        }
        if (data == null) send(ex, 404, "application/json; charset=utf-8", failure("no data submitted"));
        else send(ex, 200, "application/octet-stream", data);
    }

    private User authorised(Map<String, String> q) {
        User u = q.get("userId") == null ? null : users.get(q.get("userId"));
        return u != null && u.password != null && u.password.equals(q.get("password")) ? u : null;
    }

    // ---- the news feed ----

    private void feed(HttpExchange ex) throws IOException {
        try {
            String base = serverOf(ex);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                    .append("<rss version=\"2.0\">\n<channel>\n<title>Health news</title>\n")
                    .append("<link>").append(xml(base)).append("/rss/health/category/1295957425.xml</link>\n")
                    .append("<description>Health news for Renvonix</description>\n");
            for (int i = 0; i < NEWS.length; i++) {
                sb.append("<item>\n<title>").append(xml(NEWS[i][0])).append("</title>\n")
                  .append("<description>").append(xml(NEWS[i][1])).append("</description>\n")
                  .append("<link>").append(xml(base + "/news/" + (i + 1) + ".html")).append("</link>\n</item>\n");
            }
            sb.append("</channel>\n</rss>\n");
            send(ex, 200, "application/rss+xml; charset=utf-8", sb.toString());
        } finally {
            ex.close();
        }
    }

    private void newsPage(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int n = -1;
            if (path.matches("/news/[0-9]{1,3}\\.html")) n = Integer.parseInt(path.substring(6, path.length() - 5));
            if (n < 1 || n > NEWS.length) {
                send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Not found</p></body></html>");
                return;
            }
            String t = xml(NEWS[n - 1][0]);
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + t + "</title></head><body><h1>" + t + "</h1><p>" + xml(NEWS[n - 1][1]) + "</p></body></html>");
        } finally {
            ex.close();
        }
    }

    /** "http://" + the Host the client used (so links work via e.g. an emulator alias), else baseUrl(). */
    private String serverOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl() : "http://" + host;
    }

    // ---- helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!map.containsKey(k)) map.put(k, v);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String results(int n) { return "{\"Results\":\"" + n + "\"}"; }

    private static String failure(String why) { return "{\"Failure\":" + json(why) + "}"; }

    /** A JSON string literal with quotes, backslashes and control characters escaped. */
    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) != -1; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the stand-in alone: java ...WebServiceStub [port] (default 18080). */
    public static void main(String[] args) throws IOException {
        WebServiceStub stub = new WebServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        stub.start();
        System.out.println("renvonix.server=" + stub.baseUrl());
    }
}
