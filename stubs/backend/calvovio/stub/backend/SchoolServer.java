/*
 * Stand-in written for this project: a small working replacement of the school backend the app
 * talks to (the real one cannot be reached). It implements the requests named in
 * calvovio.com.ch.constant.Constant with state kept in memory: client-credentials tokens, SMS codes
 * (printed on the console instead of sent), separate student and teacher accounts, the version
 * check with an optional apk for download, and image uploads written into a store folder.
 *
 * Run:   java -cp gson-2.10.1.jar:. calvovio.stub.backend.SchoolServer [--port N] [--version N] [--apk FILE] [--store DIR]
 * In-process: new SchoolServer(0, 2, null, Path.of("uploads")).start() ... stop()
 */
package calvovio.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SchoolServer {
    static final String PROTECT = "/ccjm/protect/";
    static final String APK_PATH = "/ccjm/apk/update.apk";
    static final long TOKEN_SECONDS = 43199;

    /** One account; type 1 = student, 0 = teacher. */
    record Account(int type, String phoneNum, String name, String graduate, String card, String password) {
        Account withPassword(String p) { return new Account(type, phoneNum, name, graduate, card, p); }
    }

    /** A code "sent" by SMS: purpose is "regist" or "reset". */
    record SmsCode(String purpose, int type, String phone, String code) {}

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();          // token -> expiry millis
    private final Map<String, SmsCode> codes = new ConcurrentHashMap<>();        // msgId -> code
    private final Map<String, Account> students = new ConcurrentHashMap<>();     // phone -> account
    private final Map<String, Account> teachers = new ConcurrentHashMap<>();
    private final List<String> graduates = List.of("本科", "研究生", "专科");
    private final AtomicLong fileCounter = new AtomicLong();
    private final int requestedPort, version;
    private final Path apk, store;
    private HttpServer server;

    public SchoolServer(int port, int version, Path apk, Path store) {
        this.requestedPort = port;
        this.version = version;
        this.apk = apk;
        this.store = store == null ? Path.of("uploads") : store;
    }

    public SchoolServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null); // one dispatcher thread: requests are handled one at a time
        server.start();
        System.out.println("School backend stub listening on " + baseUrl());
        return this;
    }

    public void stop() { if (server != null) server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public static void main(String[] args) throws IOException {
        int port = 8080, version = 1;
        Path apk = null, store = Path.of("uploads");
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--port" -> port = Integer.parseInt(args[++i]);
                    case "--version" -> version = Integer.parseInt(args[++i]);
                    case "--apk" -> apk = Path.of(args[++i]);
                    case "--store" -> store = Path.of(args[++i]);
                    default -> throw new IllegalArgumentException("unknown option " + args[i]);
                }
            }
        } catch (RuntimeException e) {
            System.err.println("Usage: SchoolServer [--port N] [--version N] [--apk FILE] [--store DIR] (" + e.getMessage() + ")");
            System.exit(2);
        }
        if (apk != null && !Files.isRegularFile(apk)) {
            System.err.println("apk file not found: " + apk);
            System.exit(2);
        }
        new SchoolServer(port, version, apk, store).start();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        try {
            if (path.equals(APK_PATH)) { serveApk(ex); return; }
            Map<String, String> p = params(ex);
            if (path.equals("/ccjm/oauth/token")) { token(ex, p); return; }
            if (!path.startsWith(PROTECT)) { send(ex, 404, Map.of("error", "not_found")); return; }
            // The token is read from the merged parameters, so a form field overrides a query one.
            // A missing, unknown or expired token gets a 401 before any endpoint runs.
            Long expiry = tokens.get(p.getOrDefault("access_token", ""));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                send(ex, 401, Map.of("error", "invalid_token"));
                return;
            }
            Object reply = switch (path.substring(PROTECT.length())) {
                case "findVersion" -> findVersion(p);
                case "studentEducation.do" -> Map.of("list", graduates.stream().map(g -> Map.of("graduate", g)).toList());
                case "sendMSMForStuRegist" -> sendCode(p, "regist");
                case "sendMSMForPassWord" -> sendCode(p, "reset");
                case "jsonpAddStudent.do" -> register(p, 1);
                case "teacherRegist.do" -> register(p, 0);
                case "loginStudent.do" -> login(p, 1);
                case "teacherLogin.do" -> login(p, 0);
                case "proveStudent.do" -> resetPassword(p, 1);
                case "updateTeacherPassWord.do" -> resetPassword(p, 0);
                case "uploadPictureBase64" -> upload(p.get("StudentSubject"), "imgStr", true, "hw");
                case "addDwModular" -> upload(p.get("DwModular"), "imgbase", false, "dw");
                default -> null;
            };
            if (reply == null) send(ex, 404, Map.of("error", "not_found"));
            else send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Map.of("error", "server_error"));
        } finally {
            ex.close();
        }
    }

    /** Query parameters, then form parameters on top (so the form's access_token wins). */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseInto(p, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")))
            parseInto(p, new String(body, StandardCharsets.UTF_8));
        return p;
    }

    private static void parseInto(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.put(k, v);
        }
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ---------------------------------------------------------------- endpoints

    private void token(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"credentials-client".equals(p.get("client_id")) || !"credentials-secret".equals(p.get("client_secret"))
                || !"client_credentials".equals(p.get("grant_type"))) {
            send(ex, 401, Map.of("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        // Expiry is set 43199 seconds ahead, which is one second short of 12 hours.
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", token);
        r.put("token_type", "bearer");
        r.put("expires_in", TOKEN_SECONDS);
        r.put("scope", "read write");
        send(ex, 200, r);
    }

    private void serveApk(HttpExchange ex) throws IOException {
        if (apk == null || !Files.isRegularFile(apk)) { send(ex, 404, Map.of("error", "not_found")); return; }
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, Files.size(apk));
        try (OutputStream out = ex.getResponseBody()) { Files.copy(apk, out); }
    }

    private Object findVersion(Map<String, String> p) {
        int appVersion;
        try { appVersion = Integer.parseInt(p.getOrDefault("version", "").trim()); }
        catch (NumberFormatException e) { appVersion = 0; }
        // Example: a server started with --version 2 and an apk, asked by an app at version 1,
        // answers code 1 with the download URL. A missing or non-numeric version counts as 0.
        if (version > appVersion && apk != null) return result(1, baseUrl() + APK_PATH);
        return result(0, "已是最新版本");
    }

    private Map<String, Object> sendCode(Map<String, String> p, String purpose) {
        String phone = p.getOrDefault("phoneNum", "").trim();
        int type = "0".equals(p.get("type")) ? 0 : 1;
        if (!phone.matches("1\\d{10}")) return sms(false, "手机号格式有误");
        boolean known = accounts(type).containsKey(phone);
        if (purpose.equals("regist") && known) return sms(false, "该手机号已注册");
        if (purpose.equals("reset") && !known) return sms(false, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String msgId = UUID.randomUUID().toString().replace("-", "");
        codes.put(msgId, new SmsCode(purpose, type, phone, code));
        // The code is only printed on the console and no SMS is sent, unlike a real SMS gateway.
        // The tester reads it here and types it in as validateCode.
        System.out.println("SMS to " + phone + ": " + code);
        return sms(true, msgId);
    }

    private Map<String, Object> register(Map<String, String> p, int type) {
        String phone = p.getOrDefault("phoneNum", "").trim();
        String name = p.getOrDefault("name", "").trim();
        String password = p.getOrDefault("password", "");
        if (!phone.matches("1\\d{10}")) return result(1, "手机号格式有误");
        if (name.isEmpty()) return result(1, "姓名不能为空");
        if (password.isEmpty()) return result(1, "密码不能为空");
        Map<String, Account> accounts = accounts(type);
        if (accounts.containsKey(phone)) return result(1, "该手机号已注册");
        String error = checkCode(p, "regist", type, phone);
        if (error != null) return result(1, error);
        String graduate = type == 1 ? p.getOrDefault("graduate", "") : null;
        accounts.put(phone, new Account(type, phone, name, graduate, p.getOrDefault("card", ""), password));
        codes.remove(p.get("msgId"));
        return result(0, "注册成功");
    }

    private Map<String, Object> login(Map<String, String> p, int type) {
        Account a = accounts(type).get(p.getOrDefault("phoneNum", "").trim());
        if (a == null || !a.password().equals(p.get("password"))) return result(1, "账号或密码错误");
        Map<String, Object> buf = new LinkedHashMap<>();
        buf.put("phoneNum", a.phoneNum());
        buf.put("name", a.name());
        if (type == 1) buf.put("graduate", a.graduate());
        buf.put("card", a.card());
        buf.put("type", a.type());
        Map<String, Object> r = result(0, "登录成功");
        r.put("buf", gson.toJson(buf));
        return r;
    }

    private Map<String, Object> resetPassword(Map<String, String> p, int type) {
        String phone = p.getOrDefault("phoneNum", "").trim();
        String password = p.getOrDefault("password", "");
        Map<String, Account> accounts = accounts(type);
        Account a = accounts.get(phone);
        if (a == null) return result(1, "该手机号未注册");
        if (password.isEmpty()) return result(1, "密码不能为空");
        String error = checkCode(p, "reset", type, phone);
        if (error != null) return result(1, error);
        accounts.put(phone, a.withPassword(password));
        codes.remove(p.get("msgId"));
        return result(0, "修改成功");
    }

    /** Null when msgId names an unused code of this purpose and type sent to phone, else the reason. */
    private String checkCode(Map<String, String> p, String purpose, int type, String phone) {
        SmsCode c = codes.get(p.getOrDefault("msgId", ""));
        if (c == null || !c.purpose().equals(purpose) || c.type() != type) return "请先获取验证码";
        if (!c.phone().equals(phone)) return "手机号与验证码不匹配";
        if (!c.code().equals(p.getOrDefault("validateCode", "").trim())) return "验证码错误";
        return null;
    }

    /**
     * Decodes every image of a JSON array (field holds one image, or comma-joined images when
     * several is true); writes them only when all decode. Answers with the count written.
     */
    private Map<String, Object> upload(String json, String field, boolean several, String prefix) throws IOException {
        if (json == null || json.isBlank()) return result(1, "缺少上传数据");
        JsonArray items;
        try {
            JsonElement e = JsonParser.parseString(json);
            if (!e.isJsonArray()) return result(1, "上传数据格式有误");
            items = e.getAsJsonArray();
        } catch (RuntimeException e) {
            return result(1, "上传数据格式有误");
        }
        if (items.isEmpty()) return result(1, "没有要上传的图片");
        List<byte[]> images = new ArrayList<>();
        for (JsonElement item : items) {
            JsonObject o = item.isJsonObject() ? item.getAsJsonObject() : null;
            if (o == null || !o.has(field) || !o.get(field).isJsonPrimitive()) return result(1, "缺少图片数据");
            String value = o.get(field).getAsString();
            for (String b64 : several ? value.split(",") : new String[]{value}) {
                String clean = b64.replaceAll("\\s", "");
                if (clean.isEmpty()) return result(1, "图片数据为空");
                try { images.add(Base64.getDecoder().decode(clean)); }
                catch (IllegalArgumentException e) { return result(1, "图片数据不是有效的Base64"); }
            }
        }
        Files.createDirectories(store);
        for (byte[] img : images) {
            String name = prefix + "-" + System.currentTimeMillis() + "-" + fileCounter.incrementAndGet() + extension(img);
            Files.write(store.resolve(name), img);
            System.out.println("stored " + store.resolve(name) + " (" + img.length + " bytes)");
        }
        Map<String, Object> r = result(0, "上传成功");
        r.put("count", images.size());
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Account> accounts(int type) { return type == 0 ? teachers : students; }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> sms(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }

    private static String extension(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return ".png";
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return ".jpg";
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return ".gif";
        return ".bin";
    }
}
