package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in server area for the music (not the real server): the catalogue in stubs/server/music/catalogue.tsv,
 * each track's audio a WAV tone the server makes (and a cover PNG), favourites and listen counts per user.
 */
public class Music implements Backend.Area {
    static final String MEDIA = "/media/music/";
    /** code, name, type, band, tone Hz, seconds, synopsis */
    final List<String[]> tracks = new ArrayList<>();
    final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    final Map<String, Integer> listens = new ConcurrentHashMap<>();
    private static final Map<Backend, Music> byServer = new ConcurrentHashMap<>();

    public static Music of(Backend backend) {
        return byServer.get(backend);
    }

    /** The user's favourite codes, in the order added. */
    public List<String> favourites(String phone) {
        return new ArrayList<>(favourites.getOrDefault(phone, new LinkedHashSet<>()));
    }

    public int listens(String code) {
        return listens.getOrDefault(code, 0);
    }

    @Override
    public void install(Backend b) {
        byServer.put(b, this);
        try {
            // The catalogue path is resolved against the working directory and ignores the
            // backend.data property that mine.json uses. A missing file stops install.
            for (String line : Files.readAllLines(new File("stubs/server/music/catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) tracks.add(line.split("\t"));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("music catalogue", e);
        }
        serveMedia(b);
        b.route("/appMusics/getMusicTypeAllMusic", true, call -> {
            List<String[]> of = new ArrayList<>();
            for (String[] t : tracks) if (t[2].equals(call.str("type"))) of.add(t);
            return Backend.ok(page(b, call, of));
        });
        b.route("/appMusicCollect/getMusicCollect", true, call -> {
            List<String[]> of = new ArrayList<>();
            for (String code : favourites(call.user.phone)) of.add(track(code));
            return Backend.ok(page(b, call, of));
        });
        b.route("/appMusicCollect/addMusicCollect", true, call -> {
            String code = call.str("musicCode");
            if (track(code) == null) return Backend.fail("音乐不存在");
            Set<String> set = favourites.computeIfAbsent(call.user.phone, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
            if ("1".equals(call.str("collectStatus"))) set.add(code); else set.remove(code);
            return Backend.ok(java.util.Collections.singletonMap("collectStatus", set.contains(code) ? "1" : "0"));
        });
        b.route("/appMusicListen/addMusicListen", true, call -> {
            String code = call.str("musicCode");
            if (track(code) == null) return Backend.fail("音乐不存在");
            return Backend.ok(java.util.Collections.singletonMap("listenNum", listens.merge(code, 1, Integer::sum)));
        });
    }

    String[] track(String code) {
        for (String[] t : tracks) if (t[0].equals(code)) return t;
        return null;
    }

    private List<Map<String, Object>> page(Backend b, Backend.Call call, List<String[]> of) {
        // pageNum counts from 1, so pageNum 2 with pageSize 10 gives items 10 to 19. pageNum 0, or
        // a page past the end, gives an empty list, and a pageSize below 1 counts as 1.
        int size = Math.max(1, call.body.get("pageSize").getAsInt()), from = (call.body.get("pageNum").getAsInt() - 1) * size;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = Math.max(0, from); i < Math.min(of.size(), from + size); i++) out.add(bean(b, of.get(i), call.user.phone));
        return out;
    }

    /** A track as the app's AudioBean reads it. */
    private Map<String, Object> bean(Backend b, String[] t, String phone) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("musicCode", t[0]);
        m.put("musicName", t[1]);
        m.put("musicType", t[2]);
        m.put("musicPath", b.url() + MEDIA + t[0] + ".wav");
        m.put("musicImg", b.url() + MEDIA + t[0] + ".png");
        m.put("collectStatus", favourites(phone).contains(t[0]) ? "1" : "0");
        m.put("listenStatus", "1");
        m.put("listenNum", String.valueOf(listens(t[0])));
        m.put("author", "eldatia");
        m.put("totalTime", t[5]);
        m.put("frequency", "");
        m.put("volume", "");
        return m;
    }

    /** GET /media/music/CODE.wav (the track's tone) and CODE.png (its cover). */
    private void serveMedia(Backend b) {
        b.raw(MEDIA, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(MEDIA.length());
            // The code is the name with .wav or .png removed. Any other ending, or an unknown
            // code, answers 404.
            String[] t = track(name.replaceAll("\\.(wav|png)$", ""));
            byte[] bytes = t == null ? null : name.endsWith(".wav") ? wav(Integer.parseInt(t[4]), Integer.parseInt(t[5]))
                    : name.endsWith(".png") ? cover(Integer.parseInt(t[4])) : null;
            exchange.getResponseHeaders().add("Content-Type", name.endsWith(".png") ? "image/png" : "audio/wav");
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) { if (bytes != null) os.write(bytes); }
        });
    }

    /** A sine tone: RIFF/WAVE, PCM 8 kHz, 8-bit mono. */
    static byte[] wav(int hz, int seconds) {
        // Samples are unsigned 8-bit around 128 with amplitude 100, and one byte per sample makes
        // the byte rate equal the 8000 sample rate. With the 44-byte header the RIFF size is 36 +
        // n, where 3 seconds gives n = 24000.
        int rate = 8000, n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + n, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
        for (char c : "data".toCharArray()) out.write(c);
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write(128 + (int) (100 * Math.sin(2 * Math.PI * hz * i / rate)));
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        // Bytes are written lowest first, and ByteArrayOutputStream.write keeps only the low 8
        // bits of each shifted value.
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }

    /** A 64x64 cover in a colour of the tone. */
    private static byte[] cover(int hz) throws java.io.IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // The hue is hz/500, and Color.getHSBColor uses only its fractional part, so 440 Hz gives
        // 0.88 and 523 Hz wraps to 0.046.
        g.setColor(Color.getHSBColor(hz / 500f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
