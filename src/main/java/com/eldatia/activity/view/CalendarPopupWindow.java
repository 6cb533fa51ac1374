/*
 * Shows a one-month calendar in a full-width popup. Previous and next buttons page the
 * CompactCalendarView and refresh a year-month label above it. The constructor inflates the layout
 * and sets the calendar to the GMT+08:00 zone, the Chinese locale and Monday-first column names,
 * then wires the clicks. Callers attach a date listener through setCalendarListener.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.view.calendarview.CompactCalendarView;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日历弹窗
 *
 */

public class CalendarPopupWindow extends PopupWindow{
    private TextView monthLabel;
    private CompactCalendarView calendarView;
    public CalendarPopupWindow(Context context, Date currentDate){
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop2, null);
        this.setContentView(view);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        calendarView = (CompactCalendarView) view.findViewById(R.id.calender);
        calendarView.setLocale(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINESE);
        calendarView.setCurrentDate(currentDate);
        calendarView.setDayColumnNames(new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"});
        // Swipe paging is off, so the month only changes through the two buttons, and both of
        // those refresh the label.
        calendarView.setScrollEnabled(false);
        calendarView.setShowOtherMonthDays(true);

        monthLabel = (TextView)view.findViewById(R.id.pop_month);
        // Called once here so the label matches the initial date, and again after each button
        // press.
        updateMonthLabel();

        View monthPre = view.findViewById(R.id.month_pre);
        monthPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showPreviousMonth();
                updateMonthLabel();
            }
        });

        View monthNext = view.findViewById(R.id.month_next);
        monthNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showNextMonth();
                updateMonthLabel();
            }
        });

        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarPopupWindow.this.dismiss();
            }
        });
    }

    public void setCalendarListener(CompactCalendarView.CalendarViewListener callBack){
        calendarView.setListener(callBack);
    }

    public void updateMonthLabel() {
        // Date.getYear counts from 1900 and getMonth from 0, so 1900 is added to the year and a
        // month index of 0 is shown as 1月.
        monthLabel.setText((calendarView.getFirstDayOfCurrentMonth().getYear() + 1900) + "年" +
                (calendarView.getFirstDayOfCurrentMonth().getMonth() + 1) + "月");
    }

    public void setCurrentDate(Date currentDate){
        // Moves the calendar only; the label is not refreshed here, so call updateMonthLabel
        // afterwards if the month changes.
        calendarView.setCurrentDate(currentDate);
    }
    /**
     * Each call also calls dismiss(), including the call the constructor makes.
     */
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        dismiss();
    }
}
