package com.eldatia.activity.activity.record;

import android.content.Intent;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Week and month statistics of the two nights DayRecordTest puts on the server (scores 54 and 40, 15 + 8 minutes asleep). */
@RunWith(RobolectricTestRunner.class)
public class WeekMonthRecordTest {

    @Test
    public void weekShowsTheDaysMeansAndThePreviousWeekIsEmpty() throws Exception {
        AppDriver app = DayRecordTest.twoNights("13900000021").click(R.id.rd_week);
        app.until(() -> app.texts().contains("47分") && app.texts().contains("23分钟"));
        app.click(R.id.tv_pre_week).until(() -> app.dialogTexts().contains("当期没有统计数据"));
    }

    @Test
    public void monthShowsTheDaysMeansAndThePreviousMonthIsEmpty() throws Exception {
        AppDriver app = DayRecordTest.twoNights("13900000022").click(R.id.rd_month);
        app.until(() -> app.texts().contains("47分") && app.texts().contains("23分钟"));
        app.click(R.id.tv_pre_week).until(() -> app.dialogTexts().contains("当期没有统计数据"));
    }

    @Test
    public void recordActivityShowsDayThenWeek() throws Exception {
        DayRecordTest.twoNights("13900000023");
        AppDriver app = AppDriver.start(RecordActivity.class, new Intent());
        app.until(() -> "54".equals(DayRecordTest.grade(app)));
        app.click(R.id.tv_label_week).until(() -> app.texts().contains("47分"));
        org.junit.Assert.assertFalse("the day page is hidden", app.texts().contains("54"));
    }
}
