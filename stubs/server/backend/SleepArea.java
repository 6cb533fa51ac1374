package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sleep session's endpoints (stand-in): sleep-aid music chosen from the first wave data, upload
 * tokens, an OSS-like object store (PUT/GET of /key on the endpoint it hands out, checked against the STS token it
 * issued), sleep-aid tracks it computes and the finished nights, kept per user for the record endpoints.
 */
public class SleepArea implements Backend.Area {
    public static final String BUCKET = "eldatia-sleep";
    /** A stored night: the batch it belongs to, the file name the app gave it and its data (CSV lines). */
    public static class Night {
        public final String phone, batchCode, fileName, data;
        public final long uploaded = System.currentTimeMillis();
        Night(String phone, String batchCode, String fileName, String data) {
            this.phone = phone; this.batchCode = batchCode; this.fileName = fileName; this.data = data;
        }
    }

    private static final Map<Backend, SleepArea> byServer = new ConcurrentHashMap<>();
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String[]> pending = new ConcurrentHashMap<>(); // fileId -> phone, batch, key
    private final Map<String, String> stsTokens = new ConcurrentHashMap<>();
    final List<Night> nights = Collections.synchronizedList(new ArrayList<>());
    final List<String> sleepAidRequests = Collections.synchronizedList(new ArrayList<>());

    public static SleepArea of(Backend backend) {
        return byServer.get(backend);
    }

    public List<Night> nights(String phone) {
        List<Night> out = new ArrayList<>();
        synchronized (nights) { for (Night n : nights) if (n.phone.equals(phone)) out.add(n); }
        return out;
    }

    /** Keeps a night as the upload completes it (a night file written elsewhere, in AES.c's format). */
    public void addNight(String phone, String batchCode, String fileName, String data) {
        nights.add(new Night(phone, batchCode, fileName, data));
    }

    public List<String> sleepAidRequests() {
        return new ArrayList<>(sleepAidRequests);
    }

    @Override
    public void install(Backend b) {
        byServer.put(b, this);
        // tracks by the band the first wave data leans to: slow (delta/theta), alpha, fast (beta)
        b.route("/appMusics/getSleepAidMusic", true, call -> {
            String[] parts = call.str("sleepAidData").split(",");
            double[] w = new double[parts.length];
            for (int i = 0; i < w.length; i++) w[i] = Double.parseDouble(parts[i].trim());
            sleepAidRequests.add(call.user.phone);
            int crossings = 0;
            double mean = 0;
            for (double v : w) mean += v / w.length;
            for (int i = 1; i < w.length; i++) if ((w[i - 1] - mean) * (w[i] - mean) < 0) crossings++;
            double hz = crossings / 2.0 / (w.length / 250.0);
            String[] track = hz < 6 ? new String[]{"delta_waves", "深海潮汐", "1026-1"}
                    : hz < 13 ? new String[]{"alpha_rain", "林间细雨", "1026-3"} : new String[]{"calm_piano", "安眠钢琴", "1026-2"};
            Map<String, Object> m = new HashMap<>();
            m.put("musicName", track[1]);
            m.put("musicCode", track[0]);
            m.put("musicType", track[2]);
            m.put("musicPath", b.url() + "/sleepaid/" + track[0] + ".wav");
            m.put("musicImg", b.url() + "/content/img/" + track[0] + ".png");
            m.put("author", "eldatia");
            m.put("totalTime", "600");
            m.put("volume", "30,20,10");
            m.put("frequency", "3");
            return Backend.ok(m);
        });
        b.route("/apptable/uploadSleepState", true, call -> Backend.ok(Collections.singletonMap("batchCode",
                "abc".equals(call.str("batchCode")) || call.str("batchCode").isEmpty()
                        ? UUID.randomUUID().toString().replace("-", "") : call.str("batchCode"))));
        b.route("/apptable/getToken", true, call -> {
            String fileId = UUID.randomUUID().toString().replace("-", "");
            String token = UUID.randomUUID().toString();
            String dir = "sleep/" + call.user.phone + "/" + call.str("batchCode") + "/";
            stsTokens.put(token, dir);
            pending.put(fileId, new String[]{call.user.phone, call.str("batchCode"), dir});
            Map<String, Object> m = new HashMap<>();
            m.put("fileId", fileId);
            m.put("filePath", dir);
            m.put("endpoInt", "http://localhost:" + call.exchange.getLocalAddress().getPort());
            m.put("accessKeyId", "STS." + fileId.substring(0, 12));
            m.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            m.put("bucketName", BUCKET);
            m.put("securityToken", token);
            return Backend.ok(m);
        });
        b.route("/apptable/uploadComplete", true, call -> {
            String[] p = pending.remove(call.str("fileId"));
            if (p == null || !p[0].equals(call.user.phone)) return Backend.fail("文件不存在");
            String key = null;
            for (String k : objects.keySet()) if (k.startsWith(p[2]) && k.endsWith(call.str("fileName"))) key = k;
            if (key == null) return Backend.fail("文件未上传");
            nights.add(new Night(p[0], p[1], call.str("fileName"), new String(objects.get(key), StandardCharsets.UTF_8)));
            return Backend.ok(null);
        });
        b.raw("/sleep/", this::oss);
        b.raw("/sleepaid/", this::track);
    }

    /** A sleep-aid track: 20 s of a tone at the band's pitch. */
    private void track(HttpExchange ex) throws java.io.IOException {
        String name = ex.getRequestURI().getPath();
        byte[] wav = Music.wav(name.contains("delta") ? 110 : name.contains("alpha") ? 220 : 330, 20);
        ex.getResponseHeaders().add("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, wav.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(wav); }
    }

    /** PUT stores, GET returns (the endpoint is the bucket's own host, as for a CNAME); a request must carry an STS token issued for the object's folder. */
    private void oss(HttpExchange ex) throws java.io.IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        String dir = stsTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")));
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        byte[] out = new byte[0];
        if (dir == null || !key.startsWith(dir)) {
            status = 403;
            out = "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8);
        } else if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, body);
        } else if (objects.containsKey(key)) {
            out = objects.get(key);
        } else {
            status = 404;
            out = "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8);
        }
        Backend.log(ex.getRequestMethod() + " /" + BUCKET + "/" + key + " -> " + status);
        ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)).toUpperCase() + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
