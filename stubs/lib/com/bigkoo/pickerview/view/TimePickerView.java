// Stand-in for Android-PickerView: a date picker dialog bounded by the builder's range.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder b;

    public TimePickerView(TimePickerBuilder builder) { b = builder; }

    public void show(final View v) {
        Calendar c = b.date != null ? b.date : Calendar.getInstance();
        // Android's DatePickerDialog replaces the library's wheel popup here, so only a day is
        // picked.
        DatePickerDialog d = new DatePickerDialog(v.getContext(), (picker, y, m, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(y, m, day, 0, 0, 0);
            b.listener.onTimeSelect(picked.getTime(), v);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (b.start != null) d.getDatePicker().setMinDate(b.start.getTimeInMillis());
        if (b.end != null) d.getDatePicker().setMaxDate(b.end.getTimeInMillis());
        d.show();
    }
}
