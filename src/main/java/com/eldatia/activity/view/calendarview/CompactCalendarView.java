/*
 * Subclass of compact-calendar-view's view that adds the method names the app uses, each
 * forwarding to a library call. It adds one mode switch that hides the today and selected-day
 * circles. It also adds an overload that accepts this app's CalendarEvent lists.
 */
package com.eldatia.activity.view.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.eldatia.activity.view.calendarview.model.CalendarEvent;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.ArrayList;
import java.util.Collection;

/** The project's calendar: compact-calendar-view's view plus the few names the app calls it by. */
public class CompactCalendarView extends com.github.sundeepk.compactcalendarview.CompactCalendarView {

    /**
     * Lets callers name the listener type from this package; it adds no methods.
     */
    public interface CalendarViewListener extends CompactCalendarViewListener {
    }

    public CompactCalendarView(Context context) {
        super(context);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        // false keeps the month fixed against swipes.
        shouldScrollMonth(enabled);
    }

    public void setShowIndicators(boolean show) {
        shouldDrawIndicatorsBelowSelectedDays(show);
    }

    public void setShowOtherMonthDays(boolean show) {
        displayOtherMonthDays(show);
    }

    /** false: no today/selected-day circles, so only the events mark days. */
    public void setNormal(boolean normal) {
        // Only false changes anything; true leaves the current colours as they are, so it does not
        // restore circles hidden earlier.
        if (!normal) {
            setCurrentDayBackgroundColor(Color.TRANSPARENT);
            setCurrentSelectedDayBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void addEvents(Collection<? extends CalendarEvent> events) {
        // The copy is typed as ArrayList<Event>, so this resolves to the library's List overload
        // and not back to this method.
        addEvents(new ArrayList<Event>(events));
    }

    public void showPreviousMonth() {
        // scrollLeft is the library's step to the previous month.
        scrollLeft();
    }

    public void showNextMonth() {
        scrollRight();
    }
}
