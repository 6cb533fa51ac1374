package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's backend (not the real server): plain Java on the JDK's HTTP server, answering
 * in the app's envelope {code, message, data}, 200 for success. It keeps its state in memory: users,
 * tokens, SMS codes. Run alone with {@code main PORT}, or start it in-process with {@link #start(int)}.
 */
public class Backend {
    public static final int OK = 200, FAILED = 500, TOKEN_EXPIRED = 4031, TOKEN_REPLACED = 4032;
    /** SMS code types, as the app's AppConfig sends them. */
    public static final String CODE_REGISTER = "1", CODE_LOGIN = "2", CODE_FORGET = "3";

    private final HttpServer http;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final long tokenLifetimeMillis = 7L * 24 * 3600 * 1000;

    static class User {
        String phone, password, token;
        final JsonObject info = new JsonObject();
    }

    static class Token {
        final String phone;
        long issued = System.currentTimeMillis();
        Token(String phone) { this.phone = phone; }
    }

    /** One request: its JSON body and headers, and the user its token names (if valid). */
    public static class Call {
        public final JsonObject body;
        public final HttpExchange exchange;
        User user;
        Call(HttpExchange exchange, JsonObject body) { this.exchange = exchange; this.body = body; }
        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    /** What a handler answers: the envelope. */
    public static class Reply {
        final int code; final String message; final Object data;
        Reply(int code, String message, Object data) { this.code = code; this.message = message; this.data = data; }
    }

    interface Handler { Reply handle(Call call) throws Exception; }

    /** A group of endpoints beside the accounts, each in its own file. */
    interface Area { void install(Backend backend); }

    static final Area[] AREAS = {
        new FeedbackArea(),
        new Profile(),
        new Content(),
        new Alarms(),
        new SleepArea(),
        new Records(),
        new Music(),
    };

    private Backend(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        accounts();
        for (Area area : AREAS) area.install(this);
        http.start();
    }

    /** Starts a server on the port (0: a free one). */
    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("listening on " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for the phone and type (what the server texted, as its log shows). */
    public String smsCode(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    /** Makes the token as old as its lifetime allows, and a little more. */
    public void expireToken(String token) {
        tokens.get(token).issued -= tokenLifetimeMillis + 1;
    }

    public boolean hasUser(String phone) {
        return users.containsKey(phone);
    }

    /** An account as registration makes it (for runs that start from a known user). */
    public void addUser(String phone, String password) {
        User user = new User();
        user.phone = phone;
        user.password = password;
        user.info.addProperty("phoneNumber", phone);
        user.info.addProperty("nickName", "用户" + phone.substring(7));
        for (String key : new String[]{"headImg", "birthday", "bloodType", "location"}) user.info.addProperty(key, "");
        for (String key : new String[]{"sex", "height", "weight"}) user.info.addProperty(key, 0);
        users.put(phone, user);
    }

    /** What the server keeps of the user: its info (as /user/getUserInfo answers) and password. */
    public JsonObject info(String phone) { return users.get(phone).info; }

    public String password(String phone) { return users.get(phone).password; }

    /** Logs the user in as the app would elsewhere, replacing its token; returns the new token. */
    public String login(String phone) {
        return (String) login(users.get(phone)).get("token");
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    static Reply ok(Object data) { return new Reply(OK, "success", data); }

    static Reply fail(String message) { return new Reply(FAILED, message, null); }

    /** Serves a path; with auth, the request's Authorization must name a live token. */
    void route(String path, boolean auth, Handler handler) {
        http.createContext(path, exchange -> {
            Reply reply;
            try {
                String text = read(exchange.getRequestBody());
                JsonElement parsed = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                Call call = new Call(exchange, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
                reply = auth ? authorize(call) : null;
                if (reply == null) reply = handler.handle(call);
            } catch (Exception e) {
                reply = fail("服务器异常: " + e.getMessage());
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", reply.code);
            out.addProperty("message", reply.message);
            if (reply.data != null) out.add("data", new Gson().toJsonTree(reply.data));
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.code + " " + reply.message);
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(bytes); }
        });
    }

    /** Serves a path with a plain handler (bodies that are not JSON: the OSS area). */
    void raw(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Null when the token is live; else the 4031/4032 reply the app turns into a forced logout. */
    private Reply authorize(Call call) {
        String token = call.exchange.getRequestHeaders().getFirst("Authorization");
        Token t = token == null ? null : tokens.get(token);
        if (t == null) return new Reply(TOKEN_EXPIRED, "用户信息已经过期", null);
        User user = users.get(t.phone);
        if (user == null || !token.equals(user.token)) return new Reply(TOKEN_REPLACED, "账号已在其它地方登陆", null);
        if (System.currentTimeMillis() - t.issued > tokenLifetimeMillis) return new Reply(TOKEN_EXPIRED, "用户信息已经过期", null);
        call.user = user;
        return null;
    }

    String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A code is good once, for its phone and type. */
    private boolean takeCode(String phone, String type, String code) {
        return !code.isEmpty() && codes.remove(phone + "|" + type, code);
    }

    private Map<String, Object> login(User user) {
        // the old token stays known, so that its next use is told it was replaced (4032)
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, new Token(user.phone));
        Map<String, Object> data = new ConcurrentHashMap<>();
        data.put("token", user.token);
        data.put("pwdStatus", user.password.isEmpty() ? 1 : 0); // 1: no password yet (SettingActivity)
        return data;
    }

    private void accounts() {
        route("/user/getPublicKey", false, call -> ok(java.util.Collections.singletonMap("publicKey",
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))));
        route("/user/sendCode", false, call -> {
            String phone = call.str("userPhone"), type = call.str("type");
            if (!phone.matches("1\\d{10}")) return fail("手机号格式有误");
            if (CODE_REGISTER.equals(type) && users.containsKey(phone)) return fail("该手机号已注册");
            if (!CODE_REGISTER.equals(type) && !users.containsKey(phone)) return fail("该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + "|" + type, code);
            log("SMS to " + phone + " (type " + type + "): code " + code);
            return ok(null);
        });
        route("/user/regeditUser", false, call -> {
            String phone = decrypt(call.str("phone")), password = decrypt(call.str("passWord"));
            if (users.containsKey(phone)) return fail("该手机号已注册");
            if (!takeCode(phone, CODE_REGISTER, decrypt(call.str("code")))) return fail("验证码错误");
            addUser(phone, password);
            return ok(null);
        });
        route("/user/login", false, call -> {
            User user = users.get(decrypt(call.str("phone")));
            if (user == null) return fail("该手机号未注册");
            if (user.password.isEmpty() || !user.password.equals(decrypt(call.str("passWord")))) return fail("密码错误");
            return ok(login(user));
        });
        route("/user/loginPhone", false, call -> {
            String phone = decrypt(call.str("phone"));
            User user = users.get(phone);
            if (user == null) return fail("该手机号未注册");
            if (!takeCode(phone, CODE_LOGIN, decrypt(call.str("code")))) return fail("验证码错误");
            return ok(login(user));
        });
        route("/user/resetPassword", false, call -> {
            String phone = decrypt(call.str("phone"));
            User user = users.get(phone);
            if (user == null) return fail("该手机号未注册");
            if (!takeCode(phone, CODE_FORGET, decrypt(call.str("code")))) return fail("验证码错误");
            user.password = decrypt(call.str("newPassword"));
            return ok(null);
        });
        route("/user/refreshToken", false, call -> {
            User user = users.get(call.str("uid"));
            String token = call.str("token");
            if (user == null || !tokens.containsKey(token)) return new Reply(TOKEN_EXPIRED, "用户信息已经过期", null);
            if (!token.equals(user.token)) return new Reply(TOKEN_REPLACED, "账号已在其它地方登陆", null);
            return ok(java.util.Collections.singletonMap("newToken", login(user).get("token")));
        });
        route("/user/getUserInfo", true, call -> ok(call.user.info));
        route("/user/capPasswordUpdate", true, call -> {
            call.user.password = decrypt(call.str("newPassword"));
            return ok(null);
        });
        route("/appMessagePush/deleteOldAddNewJpushs", true, call -> {
            call.user.info.addProperty("jpushAlias", call.str("alias"));
            return ok(null);
        });
    }
}
