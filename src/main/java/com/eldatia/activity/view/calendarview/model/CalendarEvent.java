package com.eldatia.activity.view.calendarview.model;

import com.github.sundeepk.compactcalendarview.domain.Event;

/** A coloured mark on one day of the calendar. */
public class CalendarEvent extends Event {

    public CalendarEvent(int color, long timeInMillis) {
        super(color, timeInMillis);
    }
}
