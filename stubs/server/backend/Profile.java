// Stand-in for the backend's profile area (not the real server): profile edits, avatar upload and serving,
// password change, push unbinding, and the update offer made from the APK shipped in stubs/server/update/
// (named <versionCode>_<versionName>.apk).
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Profile implements Backend.Area {
    static final File UPDATES = new File("stubs/server/update");
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    @Override
    public void install(Backend b) {
        b.route("/user/modifyUserMsg", true, call -> {
            if (call.body.has("realName")) { // the older profile page (SetActivity) sends its own fields
                for (String key : new String[]{"realName", "birthday", "idNumber", "phoneNumber", "myDoctorCode"}) call.user.info.addProperty(key, call.str(key));
                for (String key : new String[]{"sex", "isShare"}) call.user.info.addProperty(key, call.body.get(key).getAsInt());
                return Backend.ok(null);
            }
            if (call.str("nickName").isEmpty()) return Backend.fail("昵称不能为空");
            for (String key : new String[]{"nickName", "bloodType", "birthday", "location"}) call.user.info.addProperty(key, call.str(key));
            for (String key : new String[]{"sex", "height", "weight"}) call.user.info.addProperty(key, call.body.get(key).getAsInt());
            return Backend.ok(null);
        });
        b.route("/user/modifyPassword", true, call -> {
            if (!call.user.password.equals(b.decrypt(call.str("oldPassword")))) return Backend.fail("原密码错误");
            call.user.password = b.decrypt(call.str("newPassword"));
            return Backend.ok(null);
        });
        b.route("/appVersion/versionUpdate", true, call -> {
            int current = Integer.parseInt(call.str("versionCode").isEmpty() ? "0" : call.str("versionCode"));
            File newest = null;
            File[] apks = UPDATES.listFiles((dir, name) -> name.matches("\\d+_.+\\.apk"));
            for (File f : apks == null ? new File[0] : apks) if (newest == null || code(f) > code(newest)) newest = f;
            JsonObject data = new JsonObject();
            data.addProperty("updateState", newest != null && code(newest) > current ? "1" : "0");
            if (newest != null) {
                String name = newest.getName();
                data.addProperty("versionCode", String.valueOf(code(newest)));
                data.addProperty("versionName", name.substring(name.indexOf('_') + 1, name.length() - 4));
                data.addProperty("url", b.url() + "/update/" + name);
            }
            return Backend.ok(data);
        });
        b.raw("/update/", ex -> {
            File f = new File(UPDATES, ex.getRequestURI().getPath().substring("/update/".length()));
            send(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null, "application/vnd.android.package-archive");
        });
        b.raw("/img/", ex -> send(ex, images.get(ex.getRequestURI().getPath().substring("/img/".length())), "image/jpeg"));
        // multipart part "pictureFile": kept, and served back at data.imgPath
        b.raw("/user/updateImg", ex -> {
            String token = ex.getRequestHeaders().getFirst("Authorization");
            Backend.User user = b.users.values().stream().filter(u -> u.token != null && u.token.equals(token)).findFirst().orElse(null);
            java.io.ByteArrayOutputStream in = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
            byte[] body = in.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: indexes are offsets
            int part = text.indexOf("name=\"pictureFile\"");
            JsonObject out = new JsonObject();
            if (user == null || part < 0) {
                out.addProperty("code", user == null ? Backend.TOKEN_EXPIRED : Backend.FAILED);
                out.addProperty("message", user == null ? "用户信息已经过期" : "没有图片");
            } else {
                int start = text.indexOf("\r\n\r\n", part) + 4;
                int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
                String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                images.put(name, Arrays.copyOfRange(body, start, end));
                user.info.addProperty("headImg", b.url() + "/img/" + name);
                JsonObject data = new JsonObject();
                data.addProperty("imgPath", b.url() + "/img/" + name);
                out.addProperty("code", Backend.OK);
                out.addProperty("message", "success");
                out.add("data", data);
            }
            Backend.log("POST /user/updateImg -> " + out.get("code"));
            send(ex, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
    }

    private static int code(File apk) {
        return Integer.parseInt(apk.getName().substring(0, apk.getName().indexOf('_')));
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, byte[] bytes, String type) throws java.io.IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
