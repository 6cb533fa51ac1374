// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): what every chart has: description, legend, x axis,
// touch switch; draws the legend (one coloured form and label per data set) at the bottom left.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart extends View {
    /**
     * The description is kept but never drawn here; the library draws its text at the chart's
     * bottom right when enabled.
     */
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    /**
     * Stored only; this stub has no touch handling.
     */
    protected boolean touchEnabled = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Label and colour of each data set, for the legend. */
    protected abstract void legendEntries(List<String> labels, List<Integer> colors);

    protected void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legend.getForm() == Legend.LegendForm.NONE) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendEntries(labels, colors);
        float x = getPaddingLeft() + 4 * density, y = getHeight() - getPaddingBottom() - 4 * density;
        float form = 8 * density;
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(legend.getTextSize() * density);
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i) == null || labels.get(i).isEmpty()) continue;
            paint.setColor(colors.get(i));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + form / 2, y - form / 2, form / 2, paint);
            else canvas.drawRect(x, y - form, x + form, y, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels.get(i), x + form + 4 * density, y, paint);
            x += form + 12 * density + paint.measureText(labels.get(i));
        }
    }
}
