/*
 * Turns a user's uploaded night files into computed sleep records and serves them as the record
 * list, the day report, the daily judgement and per-day statistics. The night files come through
 * SleepArea.of, so SleepArea must already be installed on the same Backend. records groups the
 * nights by batch code and sorts each batch's files by name. It then caches one Record per phone,
 * batch and file count, so a batch that gains a file is computed again while the older entry stays
 * in the cache. compute reads every CSV line into the lines list and folds the EEG samples into
 * 7500-sample epochs of band power through power. From these it derives the per-epoch means, one
 * stage per epoch, and the score that the route handlers and report helpers then only read.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server area for the sleep records (not the real server's analysis): each record is computed
 * from the night files SleepArea keeps (stubs/native/AES.c's CSV: seq,wear,battery,hr,spo2,posture,temp,
 * then 40 EEG samples at 250 Hz per line), in 30 s epochs; the week/month statistics from those records.
 * Rules: an epoch not worn, or moving/upright (posture 1/7), or with alpha+beta over half its EEG power is
 * W; delta at least half is N3; theta leading is REM when the heart rate is above the night's median,
 * else N1; the rest N2. A night's date is the date it began on.
 */
public class Records implements Backend.Area {
    static final int EPOCH = 7500;
    static final String[] STAGES = {"w", "n1", "n2", "n3", "rem"};
    static final Pattern NAME_TIME = Pattern.compile("(\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d)");
    private final Map<String, Record> cache = new ConcurrentHashMap<>();

    /** One night computed: per-epoch stage and per-line body values. */
    static class Record {
        String batch;
        long begin, end;
        final List<String> stage = new ArrayList<>();
        final List<int[]> lines = new ArrayList<>(); // epoch, wear, hr, spo2, posture, temp x10
        final List<double[]> epochs = new ArrayList<>(); // means of wear, hr, spo2, temp x10; most held posture
        int sleep, onset = -1, last = -1;
        int score, scoreStatus;
        boolean valid() { return onset >= 0; }
        int minutes(String s) { int n = 0; for (String x : stage) if (x.equals(s)) n++; return n / 2; }
        int recordMinutes() { return stage.size() / 2; } // counted in epochs, as the sleep time is
    }

    @Override
    public void install(Backend b) {
        b.route("/apptable/getAppFileNowDateAndBeforeDate", true, call -> {
            String today = day(System.currentTimeMillis()), yesterday = day(System.currentTimeMillis() - 86400000L);
            List<Object> out = new ArrayList<>();
            for (Record r : records(b, call.user.phone)) {
                if (r.batch.equals(call.str("batchCode"))) continue; // still being recorded
                if (day(r.begin).equals(today) || day(r.begin).equals(yesterday)) out.add(item(r));
            }
            return Backend.ok(out);
        });
        b.route("/apptable/getAppFileByDate", true, call -> {
            List<Object> out = new ArrayList<>();
            for (Record r : records(b, call.user.phone)) if (day(r.begin).equals(call.str("date"))) out.add(item(r));
            return Backend.ok(out);
        });
        b.route("/apptable/getBathCodeFile", true, call -> {
            Record r = find(b, call.user.phone, call.str("bathCode"));
            return r == null ? Backend.fail("记录不存在") : Backend.ok(report(r));
        });
        b.route("/apptable/getSleepJudge", true, call -> {
            Record r = find(b, call.user.phone, call.str("batchCode"));
            return r == null ? Backend.fail("记录不存在") : Backend.ok(judge(r));
        });
        // per day of the range (monday..sunday, or a month's first..last day): summed sleep, mean score
        b.route("/apptable/getAppFileWeekStatistics", true, call -> {
            Map<String, List<Record>> days = new TreeMap<>();
            for (Record r : records(b, call.user.phone)) {
                String d = day(r.begin);
                if (r.valid() && d.compareTo(call.str("monday")) >= 0 && d.compareTo(call.str("sunday")) <= 0)
                    days.computeIfAbsent(d, k -> new ArrayList<>()).add(r);
            }
            List<Object> out = new ArrayList<>();
            for (List<Record> rs : days.values()) {
                int minutes = 0, score = 0;
                for (Record r : rs) { minutes += r.sleep / 2; score += r.score; }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("beginTime", time(rs.get(0).begin));
                m.put("allTime", minutes);
                m.put("sleepScore", score / rs.size());
                m.put("sleepScoreStatus", scoreStatus(score / rs.size()));
                out.add(m);
            }
            return Backend.ok(out);
        });
    }

    /** The user's nights, one record per batch, oldest first. */
    List<Record> records(Backend b, String phone) {
        Map<String, List<SleepArea.Night>> batches = new LinkedHashMap<>();
        for (SleepArea.Night n : SleepArea.of(b).nights(phone)) batches.computeIfAbsent(n.batchCode, k -> new ArrayList<>()).add(n);
        List<Record> out = new ArrayList<>();
        for (List<SleepArea.Night> files : batches.values()) {
            files.sort((x, y) -> x.fileName.compareTo(y.fileName));
            out.add(cache.computeIfAbsent(phone + "/" + files.get(0).batchCode + "/" + files.size(), k -> compute(files)));
        }
        out.sort((x, y) -> Long.compare(x.begin, y.begin));
        return out;
    }

    Record find(Backend b, String phone, String batch) {
        for (Record r : records(b, phone)) if (r.batch.equals(batch)) return r;
        return null;
    }

    static Record compute(List<SleepArea.Night> files) {
        Record r = new Record();
        r.batch = files.get(0).batchCode;
        List<double[]> epochs = new ArrayList<>();
        double[] buf = new double[EPOCH];
        long samples = 0;
        for (SleepArea.Night f : files) {
            for (String line : f.data.split("\n")) {
                String[] v = line.trim().split(",");
                if (v.length < 7) continue;
                int epoch = (int) (samples / EPOCH);
                r.lines.add(new int[]{epoch, Integer.parseInt(v[1]), Integer.parseInt(v[3]), Integer.parseInt(v[4]),
                        Integer.parseInt(v[5]), (int) Math.round(Double.parseDouble(v[6]) * 10)});
                for (int i = 7; i < v.length; i++, samples++) {
                    buf[(int) (samples % EPOCH)] = Double.parseDouble(v[i]);
                    if (samples % EPOCH == EPOCH - 1) epochs.add(power(buf, EPOCH));
                }
            }
        }
        if (samples % EPOCH >= EPOCH / 2) epochs.add(power(buf, (int) (samples % EPOCH)));
        Matcher m = NAME_TIME.matcher(files.get(files.size() - 1).fileName);
        try {
            r.end = m.find() ? new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").parse(m.group(1)).getTime() : files.get(files.size() - 1).uploaded;
        } catch (java.text.ParseException e) {
            r.end = files.get(files.size() - 1).uploaded;
        }
        r.begin = r.end - samples * 4; // 250 Hz: 4 ms a sample
        for (int e = 0; e < epochs.size(); e++) r.epochs.add(new double[6]);
        int[][] postures = new int[epochs.size()][8];
        for (int[] l : r.lines) {
            if (l[0] >= epochs.size()) continue;
            double[] a = r.epochs.get(l[0]);
            for (int k = 1; k < 6; k++) a[k] += l[k];
            a[0]++;
            if (l[4] >= 0 && l[4] < 8) postures[l[0]][l[4]]++;
        }
        List<Double> worn = new ArrayList<>();
        for (int e = 0; e < epochs.size(); e++) {
            double[] a = r.epochs.get(e);
            for (int k = 1; k < 6; k++) a[k] /= Math.max(1, a[0]);
            int best = 0;
            for (int i = 1; i < 8; i++) if (postures[e][i] > postures[e][best]) best = i;
            a[4] = best;
            if (a[1] >= 0.5) worn.add(a[2]);
        }
        worn.sort(null);
        double median = worn.isEmpty() ? 0 : worn.get(worn.size() / 2);
        for (int e = 0; e < epochs.size(); e++) {
            double[] p = epochs.get(e); // delta, theta, alpha, beta
            double total = p[0] + p[1] + p[2] + p[3] + 1e-9;
            double[] a = r.epochs.get(e);
            String s = a[1] < 0.5 || a[4] == 1 || a[4] == 7 || (p[2] + p[3]) / total > 0.5 ? "w"
                    : p[0] / total >= 0.5 ? "n3" : p[1] >= p[0] && p[1] >= p[2] ? (a[2] > median ? "rem" : "n1") : "n2";
            r.stage.add(s);
            if (!s.equals("w")) { r.sleep++; if (r.onset < 0) r.onset = e; r.last = e; }
        }
        int n3 = r.minutes("n3"), rem = r.minutes("rem"), sleepMin = r.sleep / 2;
        r.score = sleepMin == 0 ? 0 : (int) Math.round(40 * Math.min(1, sleepMin / 420.0) + 30.0 * sleepMin / Math.max(1, r.recordMinutes())
                + 15 * Math.min(1, n3 / (0.2 * sleepMin)) + 15 * Math.min(1, rem / (0.2 * sleepMin)));
        r.scoreStatus = scoreStatus(r.score);
        return r;
    }

    /** EEG power of the delta (1-3 Hz), theta (4-7), alpha (8-12) and beta (13-30) bands (Goertzel at each Hz). */
    static double[] power(double[] x, int n) {
        double[] bands = new double[4];
        for (int hz = 1; hz <= 30; hz++) {
            double w = 2 * Math.PI * hz / 250.0, c = 2 * Math.cos(w), s1 = 0, s2 = 0;
            for (int i = 0; i < n; i++) { double s0 = x[i] + c * s1 - s2; s2 = s1; s1 = s0; }
            bands[hz < 4 ? 0 : hz < 8 ? 1 : hz < 13 ? 2 : 3] += s1 * s1 + s2 * s2 - c * s1 * s2;
        }
        return bands;
    }

    static int scoreStatus(int score) {
        return score >= 90 ? 0 : score >= 80 ? 1 : score >= 70 ? 2 : score >= 60 ? 3 : 4;
    }

    static Map<String, Object> item(Record r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("batchCode", r.batch);
        m.put("beginTime", time(r.begin));
        m.put("endTime", time(r.end));
        int min = r.recordMinutes();
        m.put("allTime", (min >= 60 ? min / 60 + "小时" : "") + min % 60 + "分钟");
        return m;
    }

    /** The day report: arrays per epoch, indices and per-stage tables (statuses as DayRecordFragment names them). */
    static Map<String, Object> report(Record r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("meg", r.valid() ? "" : "未检测到有效睡眠数据");
        m.put("staMaps", 0);
        m.put("beginTime", time(r.begin));
        m.put("endTime", time(r.end));
        m.put("sleepScore", r.score);
        m.put("sleep_scores_status", r.scoreStatus);
        List<String> status = new ArrayList<>(), tempera = new ArrayList<>();
        List<Integer> heart = new ArrayList<>(), oxygen = new ArrayList<>(), position = new ArrayList<>();
        for (int e = 0; e < r.stage.size(); e++) {
            status.add(r.stage.get(e).equals("w") ? "w" : r.stage.get(e).toUpperCase());
            double[] a = r.epochs.get(e);
            heart.add((int) Math.round(a[2]));
            oxygen.add((int) Math.round(a[3]));
            tempera.add(String.format(java.util.Locale.ROOT, "%.1f", a[5] / 10));
            position.add((int) a[4]);
        }
        m.put("status", status); m.put("heart", heart); m.put("oxygen", oxygen); m.put("tempera", tempera); m.put("position", position);
        int sleep = r.sleep / 2;
        m.put("total_record_time_str", span(r.recordMinutes()));
        m.put("total_sleep_time_str", span(sleep));
        m.put("total_sleep_status", sleep < 360 ? 1 : sleep > 600 ? 2 : 0);
        double[][] share = {{0.02, 0.10}, {0.40, 0.60}, {0.10, 0.25}, {0.15, 0.30}};
        for (int i = 1; i < 5; i++) {
            int min = r.minutes(STAGES[i]);
            m.put(STAGES[i] + "_period_time_str", span(min));
            m.put(STAGES[i] + "_period_status", sleep == 0 ? 0 : min < share[i - 1][0] * sleep ? 1 : min > share[i - 1][1] * sleep ? 2 : 0);
        }
        int awakenings = awakenings(r);
        m.put("awaken_num", String.valueOf(awakenings));
        m.put("awaken_status", awakenings > 3 ? 2 : 0);
        m.put("w_period_time_str", span(r.minutes("w")));
        m.put("w_period_status", r.minutes("w") > 60 ? 2 : 0);
        long fall = r.valid() ? r.begin + r.onset * 30000L : r.begin, up = r.valid() ? r.begin + (r.last + 1) * 30000L : r.end;
        m.put("fall_asleep_time", time(fall));
        m.put("fall_asleep_status", hour(fall) >= 0 && hour(fall) < 6 ? 4 : hour(fall) >= 6 && hour(fall) < 21 ? 3 : 0);
        m.put("get_up_sleep_time", time(up));
        m.put("get_up_sleep_status", hour(up) < 5 ? 3 : hour(up) >= 9 ? 4 : 0);
        int efficiency = efficiency(r), maintenance = r.valid() ? r.sleep * 100 / (r.last - r.onset + 1) : 0;
        m.put("sleep_efficiency", efficiency);
        m.put("sleep_efficiency_status", efficiency < 85 ? 5 : 0);
        m.put("sleep_maintenance_rate", maintenance);
        m.put("sleep_maintenance_status", maintenance < 90 ? 5 : 0);
        for (String s : STAGES) {
            double[] hr = stats(r, s, 2), o = stats(r, s, 3), t = stats(r, s, 5);
            m.put(s + "_heartvalues_max", (int) hr[0]); m.put(s + "_heartvalues_min", (int) hr[1]); m.put(s + "_heartvalues_avg", (int) Math.round(hr[2]));
            m.put(s + "_oxygenvalues_max", (int) o[0]); m.put(s + "_oxygenvalues_min", (int) o[1]); m.put(s + "_oxygenvalues_avg", (int) Math.round(o[2]));
            m.put(s + "_temperatvalues_max", t[0] / 10); m.put(s + "_temperatvalues_min", t[1] / 10); m.put(s + "_temperatvalues_avg", Math.round(t[2]) / 10.0);
        }
        m.put("positionLieSupineTime", span(postureMinutes(r, 5)));
        m.put("positionProstrate", span(postureMinutes(r, 2)));
        m.put("positionLeftLateralPosition", span(postureMinutes(r, 3)));
        m.put("positionRightLateralPosition", span(postureMinutes(r, 4)));
        return m;
    }

    /** The daily report (DailyReportDetailsActivity): each index with its judgement and a line on it. */
    static Map<String, Object> judge(Record r) {
        Map<String, Object> m = new LinkedHashMap<>();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        int sleep = r.sleep / 2, latency = r.valid() ? r.onset / 2 : 0, n3 = r.minutes("n3");
        m.put("beginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.begin)));
        m.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.end)));
        m.put("sleepScore", String.valueOf(r.score));
        m.put("sleepScoreStatus", r.scoreStatus);
        m.put("userAllTime", span(sleep));
        m.put("userAllTimeStatus", sleep < 360 ? "偏少" : sleep > 600 ? "偏多" : "正常");
        m.put("indexDetailsSleepAll", "本次睡眠" + span(sleep) + "，成年人每晚宜睡7~9小时。");
        long fall = r.valid() ? r.begin + r.onset * 30000L : r.begin;
        m.put("fallTime", hm.format(new Date(fall)));
        m.put("fallStatus", hour(fall) >= 0 && hour(fall) < 6 ? "偏晚" : hour(fall) >= 6 && hour(fall) < 21 ? "偏早" : "正常");
        m.put("indexDetailsFALL_TIME", "入睡时间为" + hm.format(new Date(fall)) + "，宜在21:00~24:00之间入睡。");
        int deep = sleep == 0 ? 0 : n3 * 100 / sleep;
        m.put("deepTime", deep + "%");
        m.put("deepStatus", deep < 10 ? "偏少" : deep > 25 ? "偏多" : "正常");
        m.put("indexDetailsN3_TIME", "深睡" + span(n3) + "，占睡眠的" + deep + "%，正常为10%~25%。");
        int awakenings = awakenings(r);
        m.put("awakenTimes", awakenings + "次");
        m.put("awakenStatus", awakenings > 3 ? "偏多" : "正常");
        m.put("indexDetailsW_TIME", "入睡后醒来" + awakenings + "次，每晚不宜超过3次。");
        m.put("lurkTime", span(latency));
        m.put("lurkStatus", latency > 30 ? "偏长" : "正常");
        m.put("indexDetailsW_AND_N1", "从上床到入睡用了" + span(latency) + "，正常在30分钟以内。");
        int remAt = r.stage.indexOf("rem"), remLatency = remAt < 0 ? 0 : (remAt - r.onset) / 2;
        m.put("REMlurkTime", remAt < 0 ? "--" : span(remLatency));
        m.put("REMlurkStatus", remAt < 0 ? "无" : remLatency < 60 ? "偏早" : remLatency > 120 ? "偏晚" : "正常");
        m.put("indexDetailsREM_TIME", remAt < 0 ? "本次睡眠未出现快速眼动期。" : "入睡后" + span(remLatency) + "进入快速眼动期，正常为60~120分钟。");
        int efficiency = efficiency(r);
        m.put("sleepEfficiency", efficiency + "%");
        m.put("sleepEfficiencyStatus", efficiency < 85 ? "偏低" : "正常");
        m.put("indexDetailsSLEEP_EFFICENCY", "睡眠时长占记录时长的" + efficiency + "%，正常在85%以上。");
        double[] hr = stats(r, null, 2), o = stats(r, null, 3);
        m.put("heartMax", (int) hr[0]);
        m.put("heartMaxStatus", hr[0] > 100 ? "偏高" : "正常");
        m.put("heartMin", (int) hr[1]);
        m.put("heartMinStatus", hr[1] < 40 ? "偏低" : "正常");
        m.put("indexDetailsHEART", "睡眠期间平均心率" + Math.round(hr[2]) + "次/分钟，正常为40~100次/分钟。");
        m.put("oxygenSaturationMin", (int) o[1] + "%");
        m.put("oxygenSaturationMinStatus", o[1] < 90 ? "偏低" : "正常");
        m.put("indexDetailsBLOOD", "睡眠期间平均血氧" + Math.round(o[2]) + "%，正常在90%以上。");
        int[] temp = new int[3];
        for (int[] l : r.lines) if (l[5] >= 355) temp[l[5] < 375 ? 0 : l[5] < 380 ? 1 : 2]++;
        m.put("norsMinute", temp[0] * 4 / 1500 == 0 ? "" : span(temp[0] * 4 / 1500) + "钟");
        m.put("highMinute", temp[1] * 4 / 1500 == 0 ? "" : span(temp[1] * 4 / 1500) + "钟");
        m.put("haveMinute", temp[2] * 4 / 1500 == 0 ? "" : span(temp[2] * 4 / 1500) + "钟");
        m.put("indexDetailsFRONTAL", temp[1] + temp[2] == 0 ? "睡眠期间额温正常。" : "睡眠期间额温有偏高的时段，请留意身体状况。");
        int best = 0;
        for (int p = 1; p < 8; p++) if (postureMinutes(r, p) > postureMinutes(r, best)) best = p;
        m.put("maxPositionStatus", best);
        m.put("maxPositionMinuteStr", span(postureMinutes(r, best)) + "钟");
        m.put("indexDetailsPOSITION", "侧卧有助于呼吸通畅，仰卧时注意枕头高度。");
        return m;
    }

    /** W runs between the first and the last sleep epoch. */
    static int awakenings(Record r) {
        int n = 0;
        for (int e = r.onset + 1; r.valid() && e <= r.last; e++) if (r.stage.get(e).equals("w") && !r.stage.get(e - 1).equals("w")) n++;
        return n;
    }

    static int efficiency(Record r) {
        return r.stage.isEmpty() ? 0 : r.sleep * 100 / r.stage.size();
    }

    /** max, min, mean of a line value (k) over the epochs of a stage (null: the sleep epochs, else all). */
    static double[] stats(Record r, String stage, int k) {
        double max = 0, min = 0, sum = 0; int n = 0;
        for (int[] l : r.lines) {
            String s = l[0] < r.stage.size() ? r.stage.get(l[0]) : "w";
            if (stage == null ? r.valid() && s.equals("w") : !s.equals(stage)) continue;
            max = n == 0 ? l[k] : Math.max(max, l[k]); min = n == 0 ? l[k] : Math.min(min, l[k]);
            sum += l[k]; n++;
        }
        return new double[]{max, min, n == 0 ? 0 : sum / n};
    }

    static int postureMinutes(Record r, int posture) {
        int n = 0;
        for (int[] l : r.lines) if (l[4] == posture) n++;
        return n * 4 / 1500; // 40 samples (160 ms) a line
    }

    static String span(int minutes) {
        return (minutes >= 60 ? minutes / 60 + "小时" : "") + minutes % 60 + "分";
    }

    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(t)); }

    static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

    @SuppressWarnings("deprecation")
    static int hour(long t) { return new Date(t).getHours(); }
}
