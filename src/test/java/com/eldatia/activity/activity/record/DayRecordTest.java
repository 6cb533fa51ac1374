package com.eldatia.activity.activity.record;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.sleep.report.DailyReportDetailsActivity;
import com.eldatia.activity.view.calendarview.CompactCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import backend.SleepArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day record from the record tab: nights put on the server as the upload leaves them (AES.c's files). */
@RunWith(RobolectricTestRunner.class)
public class DayRecordTest {
    /**
     * The default user for twoNights(); the other tests pass their own numbers so their nights and
     * profile do not mix with this one's.
     */
    static final String PHONE = "13900000013";
    // minutes, then delta (2 Hz), theta (6 Hz), alpha (10 Hz), beta (20 Hz) amplitudes in uV, heart rate
    static final int[] W = {0, 0, 0, 30, 10, 60}, N2 = {0, 12, 8, 8, 8, 55}, N3 = {0, 40, 5, 5, 0, 55}, REM = {0, 5, 20, 5, 0, 70};

    /** Puts a night file (one line per headset frame: seq,wear,battery,hr,spo2,posture,temp, 40 samples) on the server. */
    static void night(String phone, String batch, long end, int wear, Object... plan) throws Exception {
        // plan alternates a minute count and a stage array, e.g. (2, W, 8, N3) is two minutes
        // awake, then eight in N3.
        StringBuilder sb = new StringBuilder();
        // n counts samples across the whole night rather than per line, so each sine keeps its
        // phase from one line and one stage to the next.
        long n = 0;
        for (int p = 0; p < plan.length; p += 2) {
            int[] s = (int[]) plan[p + 1];
            // 375 lines of 40 samples make 15000 samples a minute, which is 250 samples a second.
            for (int line = 0; line < (int) plan[p] * 375; line++) {
                // The sequence number wraps into 0..255. After it come wear and the fixed battery
                // of 80, then the stage's heart rate, then the fixed SpO2, posture and
                // temperature.
                sb.append(line & 255).append(',').append(wear).append(",80,").append(s[5]).append(",97,5,36.5");
                for (int i = 0; i < 40; i++, n++) {
                    // With t advancing 2π every 250 samples (one second at 250 Hz), sin(k·t) is a
                    // k Hz wave, so the 2, 6, 10 and 20 multipliers give the delta, theta, alpha
                    // and beta bands.
                    double t = 2 * Math.PI * n / 250;
                    // Rounding ten times the sum and dividing by 10.0 keeps one decimal. With N3,
                    // for example, the sample is mostly the 40 uV delta wave.
                    sb.append(',').append(Math.round(10 * (s[1] * Math.sin(2 * t) + s[2] * Math.sin(6 * t) + s[3] * Math.sin(10 * t) + s[4] * Math.sin(20 * t))) / 10.0);
                }
                sb.append('\n');
            }
        }
        // The nanoTime suffix makes each call's batch code distinct. The file name carries the end
        // time, formatted in the default time zone, so a test that changes the zone must do so
        // before calling night().
        SleepArea.of(AppDriver.backend()).addNight(phone, batch + System.nanoTime(), "001AndroidMe" + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(end) + ".txt", sb.toString());
    }

    /** Two nights today: an hour-old short one (score 40) and the latest (20 min, 15 asleep, score 54). */
    static AppDriver twoNights() throws Exception {
        // Uses the shared PHONE user.
        return twoNights(PHONE);
    }

    static AppDriver twoNights(String phone) throws Exception {
        long now = System.currentTimeMillis();
        AppDriver.backend().addUser(phone, "secret1");
        // The earlier night ends an hour before now: 2 minutes awake, then 8 in N3, so 8 minutes
        // asleep.
        night(phone, "earlier", now - 3600000, 1, 2, W, 8, N3);
        // The latest night is 4 + 4 + 6 + 3 + 1 + 2 = 20 minutes long. Everything except the 4 + 1
        // minutes awake counts as sleep, which gives the 15 minutes asleep.
        night(phone, "latest", now, 1, 4, W, 4, N2, 6, N3, 3, REM, 1, W, 2, N2);
        // Permissions are granted at once so the record tab is not held up by the permission
        // prompt.
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true).click(R.id.rd_record);
        // Waiting for "54" rather than for any grade makes sure the page shows the latest night
        // and not a default or earlier record.
        return app.until(() -> "54".equals(grade(app)));
    }

    static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void zone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Reads the grade from whichever activity is on top, so the same helper works for MainActivity
     * and RecordActivity.
     */
    static String grade(AppDriver app) {
        return ((TextView) app.top().findViewById(R.id.tv_grade)).getText().toString();
    }

    @Test
    public void theLatestNightShowsItsReport() throws Exception {
        AppDriver app = twoNights();
        // The rating label and the time asleep of the 54-point night.
        assertTrue(app.texts().contains("较差"));
        assertTrue(app.texts().contains("15分"));
    }

    @Test
    public void previousAndNextNight() throws Exception {
        AppDriver app = twoNights();
        // The previous button steps back to the earlier night (40), and next returns to the latest
        // (54). Each click is followed by a wait because the reports load asynchronously.
        app.click(R.id.month_pre).until(() -> "40".equals(grade(app)));
        app.click(R.id.month_next).until(() -> "54".equals(grade(app)));
    }

    /** Taps the day's cell in the shown calendar popup (the month's own, not a neighbour month's). */
    static void tapDay(AppDriver app, long day) throws Exception {
        // The calendar lives in a popup window, so it is looked up through the window and not
        // through the top activity.
        View root = app.window(R.id.calender);
        CompactCalendarView cal = root.findViewById(R.id.calender);
        while (cal.getFirstDayOfCurrentMonth().getTime() > day) root.findViewById(R.id.month_pre).performClick();
        // A Calendar in the default zone turns the timestamp into the day-of-month number that the
        // cell shows.
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(day);
        // The last argument is true from the 15th on, telling tapText which cell to take when the
        // number also appears among a neighbour month's days.
        app.tapText(cal, String.valueOf(d.get(Calendar.DAY_OF_MONTH)), d.get(Calendar.DAY_OF_MONTH) >= 15);
    }

    @Test
    public void theCalendarPicksADay() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00")); // the popup's calendar counts days in China's zone
        // Two days back, so the night falls on a day that is neither today nor in the future,
        // whatever the hour.
        long before = System.currentTimeMillis() - 2 * 86400000L;
        AppDriver.backend().addUser("13900000016", "secret1");
        night("13900000016", "before", before, 1, 1, W, 10, N3);
        // tv_start opens the calendar popup, and the short run lets it show before tapDay looks it
        // up.
        AppDriver app = twoNights("13900000016").click(R.id.tv_start).run(100);
        tapDay(app, before);
        app.until(() -> "43".equals(grade(app)));
    }

    @Test
    public void moreListsTheNightsAndReturnsThePickedOne() throws Exception {
        AppDriver app = twoNights();
        app.click(R.id.ibt_more).until(TodayRecordActivity.class);
        android.support.v7.widget.RecyclerView list = app.top().findViewById(R.id.recycler);
        // The RecyclerView creates no children until it is measured and laid out; without these
        // two calls getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The first card is the night graded 40. Choosing it returns to MainActivity with that
        // night shown.
        list.getChildAt(0).findViewById(R.id.card).performClick();
        app.until(MainActivity.class).until(() -> "40".equals(grade(app)));
    }

    @Test
    public void reportButtonOpensTheDailyReport() throws Exception {
        AppDriver app = twoNights();
        AppDriver.backend().info(PHONE).addProperty("nickName", "小眠"); // renamed on another phone
        // The wait is for the nickname changed on the server, so the report must fetch the user
        // again and not rely on a cached copy.
        app.click(R.id.img_daily_report_info).until(DailyReportDetailsActivity.class)
                .until(() -> app.texts().contains("小眠"));
        assertTrue(app.texts().contains("15分"));
        assertTrue(app.texts().contains("54"));
        // the user the report loaded reaches the drawer too
        app.back().until(MainActivity.class);
        // The drawer's nickname must show the value the report loaded.
        assertEquals("小眠", ((TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString());
    }

    @Test
    public void aDayWithoutNightsShowsTheDefaultRecord() throws Exception {
        // This user has no nights on the server, so the list comes back empty.
        AppDriver app = AppDriver.launchLoggedIn("13900000014", "secret1").answerPermissions(true).click(R.id.rd_record);
        app.until(() -> app.dialogTexts().contains("当日无测试数据"));
        // eg is the default record view shown in place of a report.
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.eg).getVisibility());
    }

    @Test
    public void aNightNotWornIsReportedAsAbnormal() throws Exception {
        AppDriver.backend().addUser("13900000015", "secret1");
        // wear is 0 on every line, for 2 minutes.
        night("13900000015", "offhead", System.currentTimeMillis(), 0, 2, W);
        AppDriver app = AppDriver.launchLoggedIn("13900000015", "secret1").answerPermissions(true).click(R.id.rd_record);
        app.until(() -> app.dialogTexts().contains("监测异常无法获取数据,查看帮助中心正确使用设备获取数据哦~"));
    }

    @Test
    public void aFailedListRequestClosesTheLoadingDialog() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(PHONE, "secret1").answerPermissions(true);
        // With no active network the list request fails before it reaches the server.
        shadowOf((ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.click(R.id.rd_record).run(500);
        // The loading dialog must have been dismissed on the failure, and not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.eg).getVisibility());
    }
}
