package backend;


import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server area for the alarms: the wake rings (type 1026-1) with their audio files, which it
 * makes itself (short WAV tones), the wake music picked for an alarm time, and the bedtime reminders it
 * is asked to push, kept per user until a push area delivers them.
 */
public class Alarms implements Backend.Area {
    /** code, name, tone frequency (Hz) */
    static final String[][] RINGS = {{"ring_dawn", "晨曦鸟鸣", "523"}, {"ring_stream", "清晨溪流", "440"},
            {"ring_breeze", "午后微风", "392"}, {"ring_bell", "清脆铃声", "659"}};

    /** A reminder the app asked to push: to the JPush registration id (alias) at the time. */
    public static class Reminder {
        public final String phone, alias;
        public final Date time;
        Reminder(String phone, String alias, Date time) { this.phone = phone; this.alias = alias; this.time = time; }
    }

    private static final Map<Backend, Alarms> byServer = new ConcurrentHashMap<>();
    public final Map<String, Reminder> reminders = new ConcurrentHashMap<>();

    public static Alarms of(Backend backend) {
        return byServer.get(backend);
    }

    /** The user's scheduled reminder, or null. */
    public Reminder reminder(String phone) {
        return reminders.get(phone);
    }

    @Override
    public void install(Backend b) {
        byServer.put(b, this);
        serveFiles(b);
        // the app asks for "//appMusics/getMusicTypeAllMusic"; the JDK server reads a path that starts with
        // "//" as authority "appMusics" plus path "/getMusicTypeAllMusic", so it is routed under that path
        b.route("/getMusicTypeAllMusic", true, call -> {
            if (!"appMusics".equals(call.exchange.getRequestURI().getAuthority())) return Backend.fail("not found");
            if (!"1026-1".equals(call.str("type"))) return Backend.ok(new ArrayList<>());
            int size = Math.max(1, call.body.get("pageSize").getAsInt()), from = (call.body.get("pageNum").getAsInt() - 1) * size;
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = Math.max(0, from); i < Math.min(RINGS.length, from + size); i++) page.add(ring(b, RINGS[i]));
            return Backend.ok(page);
        });
        // the wake track follows the hour it wakes at: dawn birds before 7, the stream until 10, then the breeze
        b.route("/appMusics/getAwakenUpMusic", true, call -> {
            Calendar at = Calendar.getInstance();
            at.setTime(parse(call.str("awaken_time")));
            int hour = at.get(Calendar.HOUR_OF_DAY);
            Map<String, Object> m = ring(b, RINGS[hour < 7 ? 0 : hour < 10 ? 1 : 2]);
            m.put("musicType", "1026-1");
            m.put("author", "eldatia");
            m.put("totalTime", "1");
            m.put("volume", "10,20,30");
            m.put("frequency", "3");
            return Backend.ok(m);
        });
        b.route("/appMessagePush/jpushMessage", true, call -> {
            Date time = parse(call.str("time"));
            if (call.str("alias").isEmpty()) return Backend.fail("推送ID为空");
            if (time.getTime() <= System.currentTimeMillis()) return Backend.fail("提醒时间已过");
            reminders.put(call.user.phone, new Reminder(call.user.phone, call.str("alias"), time));
            return Backend.ok(null);
        });
        // the user's pushes: its bedtime reminder, and its device binding (logout sends this too)
        b.route("/appMessagePush/deleteJpushMessage", true, call -> {
            reminders.remove(call.user.phone);
            call.user.info.remove("jpushAlias");
            return Backend.ok(null);
        });
    }

    private static Date parse(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
    }

    private static Map<String, Object> ring(Backend b, String[] r) {
        Map<String, Object> m = new HashMap<>();
        m.put("musicCode", r[0]);
        m.put("musicName", r[1]);
        m.put("musicPath", b.url() + "/media/rings/" + r[0] + ".wav");
        m.put("musicImg", "");
        m.put("collectStatus", "0");
        m.put("listenStatus", "0");
        m.put("listenNum", "0");
        return m;
    }

    /** GET /media/rings/CODE.wav: the ring's one-second tone. */
    private static void serveFiles(Backend b) {
        b.raw("/media/rings/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/media/rings/".length());
            byte[] bytes = null;
            for (String[] r : RINGS) if (name.equals(r[0] + ".wav")) bytes = Music.wav(Integer.parseInt(r[2]), 1);
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) { if (bytes != null) os.write(bytes); }
        });
    }
}
