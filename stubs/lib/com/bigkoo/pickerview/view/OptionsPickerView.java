// Stand-in for Android-PickerView: one or two linked wheels (NumberPickers) in a dialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder b;
    private List<T> items1;
    private List<List<T>> items2;
    private NumberPicker wheel1, wheel2;

    public OptionsPickerView(OptionsPickerBuilder builder) { b = builder; }

    public void setPicker(List<T> options1) { setPicker(options1, null); }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        items1 = options1;
        items2 = options2;
    }

    public void show() {
        LinearLayout row = new LinearLayout(b.context);
        row.setGravity(android.view.Gravity.CENTER);
        wheel1 = wheel(row, items1, b.option1);
        if (items2 != null && !items2.isEmpty()) {
            wheel2 = wheel(row, items2.get(wheel1.getValue()), b.option2);
            wheel1.setOnValueChangedListener((p, o, n) -> fill(wheel2, items2.get(n), 0));
        }
        // Confirm passes 0 for the third column, which this stub never shows, and the dialog is a
        // plain AlertDialog of NumberPickers rather than the library's wheel popup.
        new AlertDialog.Builder(b.context).setTitle(b.title).setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> b.listener.onOptionsSelect(wheel1.getValue(),
                        wheel2 == null ? 0 : wheel2.getValue(), 0, row))
                .show();
    }

    private NumberPicker wheel(LinearLayout row, List<T> items, int selected) {
        NumberPicker p = new NumberPicker(b.context);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fill(p, items, selected);
        row.addView(p);
        return p;
    }

    private void fill(NumberPicker p, List<T> items, int selected) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object o = items.get(i);
            texts[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(texts.length - 1);
        p.setDisplayedValues(texts);
        p.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }
}
