package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Feedback and the older "mine" pages (stand-in): question types, courses and doctors from
 * stubs/server/data/mine.json; the feedback (text, types, photos) and the "download last music" switch
 * are kept per user as the app sent them.
 */
public class FeedbackArea implements Backend.Area {
    /** One feedback as received: the text, the type codes and the photos (file names and bytes). */
    public static class Feedback {
        public final String phone;
        public String text;
        public List<String> types;
        public final List<String> fileNames = new ArrayList<>();
        public final List<byte[]> files = new ArrayList<>();
        Feedback(String phone) { this.phone = phone; }
    }

    private static final Map<Backend, FeedbackArea> byServer = new ConcurrentHashMap<>();
    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> downloadLast = new ConcurrentHashMap<>();
    private JsonObject data;
    private Backend backend;

    public static FeedbackArea of(Backend backend) { return byServer.get(backend); }

    public List<Feedback> feedbacks() { return new ArrayList<>(feedbacks); }

    /** The user's "download last music" switch as last sent (null: never sent). */
    public Integer downloadLastMusic(String phone) { return downloadLast.get(phone); }

    @Override
    public void install(Backend b) {
        backend = b;
        byServer.put(b, this);
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(System.getProperty("backend.data",
                    "stubs/server/data"), "mine.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Backend.route reads bodies as JSON text: the multipart upload needs the raw bytes
        b.raw("/appQuestionFeedback/addQuestionFeedback", this::addFeedback);
        b.route("/appQuestionFeedbackType/getQuestionFeedbackTypeList", true, call -> Backend.ok(data.get("feedbackTypes")));
        b.route("/appCost/getCourseList", true, call -> Backend.ok(data.get("courses")));
        b.route("/appUserExt/updateUserExt", true, call -> {
            int on = call.body.get("isDownlodao").getAsInt();
            if (on != 0 && on != 1) return Backend.fail("参数错误");
            downloadLast.put(call.user.phone, on);
            return Backend.ok(null);
        });
        b.route("/user/getUserMsg", true, call -> {
            JsonObject info = call.user.info, out = new JsonObject();
            for (String k : new String[]{"realName", "birthday", "idNumber", "phoneNumber", "myDoctorCode"}) {
                out.addProperty(k, info.has(k) ? info.get(k).getAsString() : "");
            }
            for (String k : new String[]{"sex", "isShare"}) out.addProperty(k, info.has(k) ? info.get(k).getAsInt() : 0);
            JsonArray doctors = data.getAsJsonArray("doctors");
            out.addProperty("myDoctor", "");
            for (JsonElement d : doctors) {
                if (d.getAsJsonObject().get("doctorCode").getAsString().equals(out.get("myDoctorCode").getAsString())) {
                    out.add("myDoctor", d.getAsJsonObject().get("doctor"));
                }
            }
            out.add("doctors", doctors);
            return Backend.ok(out);
        });
    }

    /** Multipart: questionFeedbackDes, myfiles (0..3), types (comma-joined codes, each a known one). */
    private void addFeedback(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        int code = 200;
        String message = "success";
        Backend.User user = null;
        String token = ex.getRequestHeaders().getFirst("Authorization");
        // Only a user whose current token equals Authorization is accepted, so an unknown or a
        // replaced token both get 4031 here, where endpoints served through route answer 4032 for
        // a replaced one.
        for (Backend.User u : backend.users.values()) if (token != null && token.equals(u.token)) user = u;
        if (user == null) {
            code = Backend.TOKEN_EXPIRED;
            message = "用户信息已经过期";
        } else {
            Map<String, String> fields = new LinkedHashMap<>();
            Feedback f = new Feedback(user.phone);
            parts(raw, ex.getRequestHeaders().getFirst("Content-Type"), fields, f);
            // An absent or empty types field splits to a single empty string, which fails the
            // known-code check below unless some code is empty, while "1,2" becomes the two codes
            // 1 and 2.
            List<String> types = Arrays.asList(fields.getOrDefault("types", "").split(","));
            List<String> known = new ArrayList<>();
            for (JsonElement t : data.getAsJsonArray("feedbackTypes")) known.add(t.getAsJsonObject().get("questionFeedbackTypeCode").getAsString());
            if (fields.getOrDefault("questionFeedbackDes", "").trim().isEmpty() || !known.containsAll(types)) {
                code = Backend.FAILED;
                message = "反馈内容或类型有误";
            } else {
                f.text = fields.get("questionFeedbackDes");
                f.types = types;
                feedbacks.add(f);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        Backend.log("POST " + ex.getRequestURI() + " -> " + code + " " + message);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Splits a multipart/form-data body: text parts into fields, parts with a filename into files. */
    static void parts(byte[] raw, String contentType, Map<String, String> fields, Feedback files) {
        // ISO-8859-1 maps each byte to one char, so file bytes come back unchanged and text fields
        // are re-decoded as UTF-8. The preamble and the closing "--" piece have no blank line and
        // are skipped. The two chars cut from each value are the CRLF before the next boundary.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4, part.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                files.fileNames.add(file);
                files.files.add(value.getBytes(StandardCharsets.ISO_8859_1));
            }
            else fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        // i sits on the space or semicolon before the key, so start skips that char, the key and
        // the two chars =" (key length plus 3).
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }
}
