/*
 * Tests of the week and month statistics pages, built on DayRecordTest.twoNights() with a separate
 * phone number per test. Both pages show the mean grade of the two nights, 47 = (54 + 40) / 2, and
 * their total sleep of 23 = 15 + 8 minutes. Going back one period shows the empty-period dialog.
 * Other tests check that rotating the screen keeps exactly one day child and one week child
 * fragment, and that the week calendar and the month grid pick an earlier, empty period. Tests
 * that change the default zone rely on the @After method to restore DayRecordTest.ZONE.
 */
package com.eldatia.activity.activity.record;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.RecordActivity;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Week and month statistics of the two nights DayRecordTest puts on the server (scores 54 and 40, 15 + 8 minutes asleep). */
@RunWith(RobolectricTestRunner.class)
public class WeekMonthRecordTest {

    @Test
    public void weekShowsTheDaysMeansAndThePreviousWeekIsEmpty() throws Exception {
        AppDriver app = DayRecordTest.twoNights("13900000021").click(R.id.rd_week);
        // Both nights fall on today, so the current week holds 47 points and 23 minutes.
        app.until(() -> app.texts().contains("47分") && app.texts().contains("23分钟"));
        // The month page reuses the same tv_pre_week button id for its own previous-period step.
        app.click(R.id.tv_pre_week).until(() -> app.dialogTexts().contains("当期没有统计数据"));
    }

    @Test
    public void monthShowsTheDaysMeansAndThePreviousMonthIsEmpty() throws Exception {
        AppDriver app = DayRecordTest.twoNights("13900000022").click(R.id.rd_month);
        app.until(() -> app.texts().contains("47分") && app.texts().contains("23分钟"));
        app.click(R.id.tv_pre_week).until(() -> app.dialogTexts().contains("当期没有统计数据"));
    }

    @Test
    public void theWeekStaysAloneWhenTheScreenTurns() throws Exception {
        AppDriver app = DayRecordTest.twoNights("13900000026").click(R.id.rd_week);
        app.until(() -> app.texts().contains("47分")).rotate().until(() -> app.texts().contains("47分"));
        // The record page's child fragments are looked up through the tag under which the activity
        // adds the record fragment.
        Fragment record = ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("recordFragment");
        assertEquals(2, record.getChildFragmentManager().getFragments().size()); // the day and the week, once each
        // A duplicated day fragment left showing after recreation would put its "54" back among
        // the visible texts.
        assertFalse("the day page is hidden", app.texts().contains("54"));
    }

    @Test
    public void theWeekCalendarPicksAnotherWeek() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00")); // the popup's calendar counts days in China's zone
        AppDriver app = DayRecordTest.twoNights("13900000024").click(R.id.rd_week);
        app.until(() -> app.texts().contains("47分")).clickShown(R.id.tv_start).run(100);
        // Seven days back is a day in the previous week. With the zone set to GMT+08:00 that day
        // matches the popup's own day count.
        DayRecordTest.tapDay(app, System.currentTimeMillis() - 7 * 86400000L);
        app.until(() -> app.texts().contains("本周暂无睡眠记录，佩戴设备睡眠后即可查看周报"));
    }

    @Test
    public void theMonthPickerPicksAnotherMonth() throws Exception {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // In January there is no earlier cell, and the test is skipped instead of failing.
        Assume.assumeTrue("in January the picker has no earlier month of the year", month > 0);
        AppDriver app = DayRecordTest.twoNights("13900000025").click(R.id.rd_month);
        app.until(() -> app.texts().contains("47分")).clickShown(R.id.time_div).run(100);
        GridView grid = app.window(R.id.gv).findViewById(R.id.gv);
        grid.performItemClick(grid.getChildAt(month - 1), month - 1, month - 1); // what a tap on the cell calls
        app.until(() -> app.texts().contains("本月暂无睡眠记录，佩戴设备睡眠后即可查看月报"));
    }

    @After
    public void zone() {
        // Undoes the GMT+08:00 default that the calendar test sets.
        TimeZone.setDefault(DayRecordTest.ZONE);
    }

    @Test
    public void recordActivityShowsDayThenWeek() throws Exception {
        // Only seeds the user and nights; the driver it returns is not used.
        DayRecordTest.twoNights("13900000023");
        // Starts RecordActivity directly instead of through the main screen's record tab.
        AppDriver app = AppDriver.start(RecordActivity.class, new Intent());
        app.until(() -> "54".equals(DayRecordTest.grade(app)));
        app.click(R.id.tv_label_week).until(() -> app.texts().contains("47分"));
        // The day page must be hidden once the week page is shown, and not stacked under it.
        org.junit.Assert.assertFalse("the day page is hidden", app.texts().contains("54"));
    }
}
