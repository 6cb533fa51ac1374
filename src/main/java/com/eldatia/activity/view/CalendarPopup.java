/*
 * Shows a full-width popup with a CompactCalendarView that marks a run of consecutive days,
 * starting at a given timestamp. The constructor inflates the layout and sets up the calendar with
 * a fixed GMT+08:00 zone and a Chinese locale. It then adds one event per day and wires the
 * previous/next buttons, which move the month and then rewrite the title. refreshEvents replaces
 * the marked run in place, and updateMonthTitle must follow any month change so the header matches
 * the calendar.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.view.calendarview.CompactCalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日历弹窗，标记从给定日期起连续若干天
 */
public class CalendarPopup extends PopupWindow {

    private TextView monthText;
    private CompactCalendarView calendarView;
    /**
     * Local copy of the events given to the calendar; refreshEvents clears it together with the
     * calendar's own events before rebuilding.
     */
    private List<com.eldatia.activity.view.calendarview.model.CalendarEvent> events;

    public CalendarPopup(Context context, long timestamp, int count) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop2, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // This goes through the override below, so it also calls dismiss() on the popup before it
        // is shown.
        setOutsideTouchable(true);
        events = new ArrayList<>();
        calendarView = (CompactCalendarView) view.findViewById(R.id.calender);
        calendarView.setLocale(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINESE);
        monthText = (TextView) view.findViewById(R.id.pop_month);
        calendarView.setDayColumnNames(new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"});
        calendarView.setScrollEnabled(false);
        calendarView.setShowIndicators(true);
        calendarView.setNormal(false);
        calendarView.setEventIndicatorStyle(1);
        calendarView.setCurrentDate(new Date(timestamp));
        for (int i = 0; i < count; i++) {
            // One event per day: for count 3 the times are timestamp, +86,400,000 ms and
            // +172,800,000 ms. The 1000L keeps the product in long arithmetic; in int, 86,400,000
            // × i would overflow once i reaches 25.
            events.add(new com.eldatia.activity.view.calendarview.model.CalendarEvent(Color.parseColor("#0438C6"), timestamp + 24 * 3600 * 1000L * i));
        }
        calendarView.addEvents(events);
        updateMonthTitle();
        view.findViewById(R.id.month_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.showPreviousMonth();
                updateMonthTitle();
            }
        });
        view.findViewById(R.id.month_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.showNextMonth();
                updateMonthTitle();
            }
        });
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void refreshEvents(long timestamp, int count) {
        calendarView.setCurrentDate(new Date(timestamp));
        events.clear();
        // Both the list and the calendar are emptied, so the new run replaces the old one instead
        // of adding to it.
        calendarView.removeAllEvents();
        for (int i = 0; i < count; i++) {
            events.add(new com.eldatia.activity.view.calendarview.model.CalendarEvent(Color.parseColor("#0438C6"), timestamp + 24 * 3600 * 1000L * i));
        }
        calendarView.addEvents(events);
        updateMonthTitle();
    }

    public CompactCalendarView getCalendarView() {
        return calendarView;
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        // Every call dismisses the popup, whatever the flag is.
        dismiss();
    }

    public void updateMonthTitle() {
        // getYear() counts from 1900 and getMonth() from 0, hence the +1900 and +1. The year sum
        // stays numeric because it is worked out before the first string is joined.
        monthText.setText(calendarView.getFirstDayOfCurrentMonth().getYear() + 1900 + "年" + (calendarView.getFirstDayOfCurrentMonth().getMonth() + 1) + "月");
    }
}
