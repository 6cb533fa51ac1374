package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Home content of the backend stand-in: articles, banners, courses, expert questions and store devices from
 * stubs/server/content.json, the music list (the Music area's catalogue); favourites and asked questions per user;
 * the pictures (generated PNGs under /content/img/) and a read-only OSS bucket of music packages (a zip of each
 * track, keyed by the track's URL, for an STS token it issued). The bucket answers on its own host name (as an OSS
 * CNAME on localhost), since the OSS SDK wants a Host header it has no value for when the endpoint is an IP.
 */
class Content implements Backend.Area {
    static final String BUCKET = "eldatia-music";
    private final JsonObject data;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Boolean> stsTokens = new ConcurrentHashMap<>();
    /** articleIds per phone, the latest collected last */
    private final Map<String, List<Integer>> favourites = new ConcurrentHashMap<>();
    private final List<String[]> asked = new ArrayList<>();

    Content() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/content.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base(Backend.Call call) {
        return "http://" + call.exchange.getRequestHeaders().getFirst("Host");
    }

    private JsonObject article(Backend.Call call, int id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("articleId").getAsInt() != id) continue;
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.remove("banner");
            a.addProperty("imgPath", base(call) + "/content/img/article-" + id + ".png");
            return a;
        }
        return null;
    }

    private static List<Object> page(Backend.Call call, List<?> all) {
        int num = call.body.has("pageNum") ? call.body.get("pageNum").getAsInt() : 1;
        int size = call.body.has("pageSize") ? call.body.get("pageSize").getAsInt() : 10;
        if (num < 1 || size < 1) throw new IllegalArgumentException("分页参数有误");
        return new ArrayList<>(all.subList(Math.min(all.size(), (num - 1) * size), Math.min(all.size(), num * size)));
    }

    @Override
    public void install(Backend b) {
        b.route("/appRecommend/getRecommendBanners", false, call -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("articles")) {
                if (!e.getAsJsonObject().get("banner").getAsBoolean()) continue;
                JsonObject a = article(call, e.getAsJsonObject().get("articleId").getAsInt()), banner = new JsonObject();
                for (String k : new String[]{"articleId", "articleTitle", "imgPath"}) banner.add(k, a.get(k));
                out.add(banner);
            }
            return Backend.ok(out);
        });
        b.route("/appRecommend/getRecommendArticleList", false, call -> {
            List<Object> all = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("articles")) all.add(article(call, e.getAsJsonObject().get("articleId").getAsInt()));
            return Backend.ok(page(call, all));
        });
        // the app asks with the key "acticleId"; the reply is a one-element array, with the user's favourite state
        b.route("/appRecommend/getAppArticleDetail", true, call -> {
            JsonObject a = article(call, call.body.has("acticleId") ? call.body.get("acticleId").getAsInt() : -1);
            if (a == null) return Backend.fail("文章不存在");
            a.addProperty("collected", favourites(call).contains(a.get("articleId").getAsInt()));
            JsonArray out = new JsonArray();
            out.add(a);
            return Backend.ok(out);
        });
        b.route("/appArticleCollection/collectArticle", true, call -> {
            Integer id = call.body.has("articleId") ? call.body.get("articleId").getAsInt() : -1;
            if (article(call, id) == null) return Backend.fail("文章不存在");
            List<Integer> mine = favourites(call);
            synchronized (mine) {
                if ("1".equals(call.str("operateType"))) {
                    mine.remove(id);
                    mine.add(id);
                } else if (!mine.remove(id)) {
                    return Backend.fail("该文章未收藏");
                }
            }
            return Backend.ok(null);
        });
        b.route("/appArticleCollection/getCollectedArticleList", true, call -> {
            List<Object> all = new ArrayList<>();
            List<Integer> mine = favourites(call);
            synchronized (mine) {
                for (int i = mine.size() - 1; i >= 0; i--) all.add(article(call, mine.get(i)));
            }
            return Backend.ok(page(call, all));
        });
        b.route("/appCost/purchaseCourse", false, call -> Backend.ok(data.get("courses")));
        b.route("/appInterLocution/findQuestionAll", true, call -> {
            JsonArray out = data.getAsJsonArray("questions").deepCopy();
            synchronized (asked) {
                for (String[] q : asked) {
                    if (!q[0].equals(call.user.phone)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("question", q[1]);
                    o.addProperty("doctor", "");
                    o.addProperty("answer", "");
                    out.add(o);
                }
            }
            return Backend.ok(out);
        });
        b.route("/appInterLocution/askQuestion", true, call -> {
            if (call.str("question").trim().isEmpty()) return Backend.fail("问题内容不能为空");
            synchronized (asked) {
                asked.add(new String[]{call.user.phone, call.str("question").trim()});
            }
            return Backend.ok(null);
        });
        // every track of the music catalogue, for the home library (musicPath its OSS key) and the selection grid
        // (musicPath its download URL): the key is the track's URL, its object a package of the track
        b.route("/appMusics/getMusicList", false, call -> {
            List<Object> out = new ArrayList<>();
            for (String[] t : Music.of(b).tracks) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("musicName", t[1]);
                m.put("musicType", t[2].equals("1026-1") ? "脑波音乐" : t[2].equals("1026-2") ? "助眠疗法" : "自然之声");
                m.put("musicTypeCode", t[2]);
                m.put("musicPath", b.url() + Music.MEDIA + t[0] + ".wav");
                m.put("musicImg", b.url() + Music.MEDIA + t[0] + ".png");
                m.put("musicSynopsis", t[6]);
                objects.computeIfAbsent(m.get("musicPath"), k -> zip(t[1] + ".wav", Music.wav(Integer.parseInt(t[4]), Integer.parseInt(t[5]))));
                out.add(m);
            }
            return Backend.ok(out);
        });
        b.route("/appMusics/getMusicToken", true, call -> {
            String token = UUID.randomUUID().toString();
            stsTokens.put(token, true);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("accessKeyId", "STS." + token.substring(0, 8));
            m.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            m.put("endpoInt", "http://localhost:" + call.exchange.getLocalAddress().getPort());
            m.put("bucketName", BUCKET);
            m.put("securityToken", token);
            return Backend.ok(m);
        });
        b.route("/appstoredevice/appStoreDeviceList", false, call -> {
            JsonArray out = data.getAsJsonArray("devices").deepCopy();
            for (int i = 0; i < out.size(); i++)
                out.get(i).getAsJsonObject().addProperty("imgUrl", base(call) + "/content/img/device-" + (i + 1) + ".png");
            return Backend.ok(out);
        });
        b.raw("/content/img/", this::image);
        b.raw("/http", this::oss);
    }

    private List<Integer> favourites(Backend.Call call) {
        return favourites.computeIfAbsent(call.user.phone, p -> new ArrayList<>());
    }

    /** A 96x64 PNG in a colour of its own name, lighter towards the bottom. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/content/img/".length());
        int rgb = name.hashCode() & 0x7f7f7f;
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb + (y << 16 | y << 8 | y));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        send(ex, 200, out.toByteArray());
    }

    /** GET of a music package, for a live STS token; the bucket takes no uploads. */
    private void oss(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        String token = String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token"));
        byte[] body = objects.get(key);
        // Only the x-oss-security-token header is checked against the issued tokens, and those
        // tokens stay valid for the life of the server. OSS also verifies the request signature
        // made with the access key secret, and STS credentials expire.
        int status = !stsTokens.containsKey(token) || !"GET".equals(ex.getRequestMethod()) ? 403 : body == null ? 404 : 200;
        // The error body holds only the Code element and is sent with no Content-Type. OSS error
        // XML also carries Message, RequestId and HostId, and OSS sends it as XML.
        if (status != 200) body = ("<Error><Code>" + (status == 403 ? "AccessDenied" : "NoSuchKey") + "</Code></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        send(ex, status, body);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        Backend.log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** A package of one file. */
    private static byte[] zip(String name, byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
