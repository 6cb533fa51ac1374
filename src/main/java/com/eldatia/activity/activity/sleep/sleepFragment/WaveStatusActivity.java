/*
 * Shows eight band values live as a bar chart and a radar chart, with eight tabs that each show
 * one band's title and description text. initCharts fills both charts with eight zero entries and
 * then registers with BleSleepManager. Each onData frame of exactly eight floats replaces both
 * charts' data and redraws them. The activity also listens to BleConnector and closes itself on
 * any connection state change, and onDestroy removes both registrations.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.service.BleSleepManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WaveStatusActivity
        extends BaseActivity
        implements View.OnClickListener, ConnectStateListener, BleSleepManager.DataListener {
    private BarChart barChart;
    private RadarChart radarChart;
    /**
     * tab1 to tab8 are bound to R.id.l1 to l8 and all use this activity as click listener;
     * titleView and contentView show the heading and description of the selected tab.
     */
    private TextView tab1, tab2, tab3, tab4, tab5, tab6, tab7, tab8, titleView, contentView;
    /**
     * All eight tabs in order, so onClick can reset them in one loop.
     */
    List<TextView> tabViews;

    /**
     * initCharts creates the first data objects; onData replaces them with new ones on every
     * eight-value frame.
     */
    BarDataSet barDataSet;
    BarData barData;
    RadarDataSet radarDataSet;
    RadarData radarData;

    /**
     * These list objects last as long as the screen: onData clears and refills them, then wraps
     * them in new data sets.
     */
    List<RadarEntry> radarEntries;
    ArrayList<BarEntry> barEntries;
    /**
     * Bar x-axis labels. The formatter truncates the axis value to an int and uses it as an index
     * here, so 2.9 becomes index 2, "θ"; the bars sit at x 0 to 7.
     */
    String[] waveNames = {"低δ", "高δ", "θ", "α", "低β", "高β", "低γ", "高γ", "低δ"};
    /**
     * Y-axis label format with at least four integer digits and one decimal; for example, 12.34
     * prints as "0012.3" and 5 as "0005.0".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("0000.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, and both charts must be found
        // before initCharts configures them.
        setContentView(R.layout.activity_wave_status);
        barChart = findViewById(R.id.bc);
        radarChart = findViewById(R.id.rc);
        initViews();
        initCharts();
    }

    private void initViews() {
        tabViews = new ArrayList<>();
        tab1 = findViewById(R.id.l1);
        tab2 = findViewById(R.id.l2);
        tab3 = findViewById(R.id.l3);
        tab4 = findViewById(R.id.l4);
        tab5 = findViewById(R.id.l5);
        tab6 = findViewById(R.id.l6);
        tab7 = findViewById(R.id.l7);
        tab8 = findViewById(R.id.l8);
        titleView = findViewById(R.id.lab_title);
        contentView = findViewById(R.id.lab_con);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        tab6.setOnClickListener(this);
        tab7.setOnClickListener(this);
        tab8.setOnClickListener(this);
        tabViews.add(tab1);
        tabViews.add(tab2);
        tabViews.add(tab3);
        tabViews.add(tab4);
        tabViews.add(tab5);
        tabViews.add(tab6);
        tabViews.add(tab7);
        tabViews.add(tab8);
        // The screen opens with the first tab selected, in the same state onClick produces for
        // R.id.l1.
        tab1.setSelected(true);
        tab1.setTextColor(Color.parseColor("#ffffff"));
        titleView.setText("低δ波");
        contentView.setText(getString(R.string.lab_1));

        // The back control has its own listener, so it never reaches onClick.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Removes this activity from both managers so their callbacks stop once the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleConnector.getInstance().removeListener(this);
        BleSleepManager.getInstance().setDataListener((BleSleepManager.DataListener) null);
    }

    private void initCharts() {
        // The connection listener is added first; from here on any state report finishes the
        // screen through onStateChanged.
        BleConnector.getInstance().addListener(this);
        XAxis xAxisB = barChart.getXAxis();
        xAxisB.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisB.setDrawGridLines(false);
        // Eight labels, one for each bar.
        xAxisB.setLabelCount(8);
        xAxisB.setDrawAxisLine(true);
        xAxisB.setAxisLineColor(getResources().getColor(R.color.green));
        xAxisB.setTextColor(getResources().getColor(R.color.green));
        xAxisB.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return waveNames[(int) v];
            }
        });
        // Only the left axis shows values; the right axis is hidden completely.
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawLabels(false);
        YAxis yAxisB = barChart.getAxisLeft();

        yAxisB.setTextColor(getResources().getColor(R.color.green));
        yAxisB.setGridColor(getResources().getColor(R.color.green));

        yAxisB.setDrawZeroLine(false);
        yAxisB.setDrawTopYLabelEntry(true);
        yAxisB.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return decimalFormat.format(value);
            }
        });
        // Passing true forces exactly six evenly spaced labels from the axis minimum to its
        // maximum.
        yAxisB.setLabelCount(6, true);
        yAxisB.setTextSize(3f);
        yAxisB.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisB.setDrawAxisLine(false);

        // Eight zero bars at x 0 to 7 give the chart its layout before the first frame arrives.
        barEntries = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            barEntries.add(new BarEntry(i, 0));
        }

        barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setHighlightEnabled(false);
        barDataSet.setDrawValues(false);
        // One color per bar; the data set picks colors by entry index, so bar i uses the i-th
        // color.
        barDataSet
                .setColors(
                        0xFF4CD655,
                        0xFFFF2054,
                        0xFF4D76EE,
                        0xFF7A3AD2,
                        0xFFD64CC1,
                        0xFFFF2054,
                        0xFFFC5C4B,
                        0xFFEEBB4D
                );
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        barData = new BarData(dataSets);
        barChart.getLegend().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.setData(barData);
        barChart.setGridBackgroundColor(getResources().getColor(R.color.green));
        barChart.getDescription().setEnabled(false);


        radarChart.setWebColor(getResources().getColor(R.color.normal_text_color));
        radarChart.setWebLineWidth(1f);
        radarChart.setTouchEnabled(false);
        XAxis xAxis = radarChart.getXAxis();
        YAxis yAxis = radarChart.getYAxis();
        xAxis.setTextColor(getResources().getColor(R.color.normal_text_color));
        yAxis.setDrawLabels(false);
        // Clears any fixed range so the radar scale follows the values of each new data set.
        yAxis.resetAxisMaximum();
        yAxis.resetAxisMinimum();
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        // Eight zero points, one per radar spoke, to match the eight bars.
        radarEntries = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            radarEntries.add(new RadarEntry(0));
        }
        radarDataSet = new RadarDataSet(radarEntries, "");
        radarDataSet.setColor(Color.parseColor("#F4C33A"));
        radarDataSet.setLineWidth(0.5f);
        radarDataSet.setHighlightCircleInnerRadius(2.5f);
        radarDataSet.setHighlightCircleOuterRadius(2.5f);
        radarDataSet.setDrawHighlightCircleEnabled(true);
        radarData = new RadarData(radarDataSet);
        radarData.setValueTextColor(getResources().getColor(R.color.normal_text_color));
        radarChart.setData(radarData);
        radarChart.getLegend().setEnabled(false);

        radarChart.setDrawWeb(false);
        radarChart.getDescription().setEnabled(false);
        radarChart.invalidate();
        // Registered last, after both charts and entry lists exist, because onData uses them.
        BleSleepManager.getInstance().setDataListener(this);
    }

    @Override
    public void onMonitorStart() {
    }

    /**
     * Both entry lists are cleared before the length check, and only a frame of exactly eight
     * values refills them and redraws. Value i goes to radar point i and to the bar at x = i.
     */
    @Override
    public void onData(float[] data) {
        radarEntries.clear();
        barEntries.clear();
        if (data.length==8){
            for (int i = 0; i < 8; i++) {
                radarEntries.add(new RadarEntry(data[i]));
                barEntries.add(new BarEntry(i, data[i]));
            }
            // New data sets start with default styling, so the bar settings from initCharts are
            // applied again. Bar width 0.7 is set only here, so the zero placeholder bars from
            // initCharts use the library's default width.
            barDataSet = new BarDataSet(barEntries, "");
            barDataSet.setHighlightEnabled(false);
            barDataSet.setDrawValues(false);
            barDataSet
                    .setColors(
                            0xFF4CD655,
                            0xFFFF2054,
                            0xFF4D76EE,
                            0xFF7A3AD2,
                            0xFFD64CC1,
                            0xFFFF2054,
                            0xFFFC5C4B,
                            0xFFEEBB4D
                    );
            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            barData = new BarData(dataSets);
            barData.setBarWidth(0.7f);
            barChart.setData(barData);

            radarDataSet = new RadarDataSet(radarEntries, "");
            radarDataSet.setColor(Color.parseColor("#F4C33A"));
            radarDataSet.setLineWidth(0.5f);
            radarData = new RadarData(radarDataSet);
            radarData.setValueTextColor(getResources().getColor(R.color.normal_text_color));
            radarChart.setData(radarData);

            // notifyDataSetChanged recomputes each chart's ranges from the new data before
            // invalidate schedules the redraw.
            barChart.notifyDataSetChanged();
            radarChart.notifyDataSetChanged();
            barChart.invalidate();
            radarChart.invalidate();
        }
    }

    /**
     * Closes the screen on every connection state report, whether connected is true or false.
     */
    @Override
    public void onStateChanged(boolean connected) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Every tab is first reset to unselected with #50BAFF text, so exactly one tab ends up
        // selected after a tab click; an id outside l1 to l8 leaves all eight unselected.
        for (TextView tab : tabViews) {
            tab.setTextColor(Color.parseColor("#50BAFF"));
            tab.setSelected(false);
        }
        switch (view.getId()) {
            // Each case gives its tab white text and the selected state, and shows its own title
            // and lab_n description, as initViews does for the first tab.
            case R.id.l1:
                tab1.setSelected(true);
                tab1.setTextColor(Color.parseColor("#ffffff"));
                titleView.setText("低δ波");
                contentView.setText(getString(R.string.lab_1));
                break;
            case R.id.l2:
                tab2.setTextColor(Color.parseColor("#ffffff"));
                tab2.setSelected(true);
                titleView.setText("高δ波");
                contentView.setText(getString(R.string.lab_2));
                break;
            case R.id.l3:
                tab3.setTextColor(Color.parseColor("#ffffff"));
                tab3.setSelected(true);
                titleView.setText("θ波");
                contentView.setText(getString(R.string.lab_3));
                break;
            case R.id.l4:
                tab4.setTextColor(Color.parseColor("#ffffff"));
                tab4.setSelected(true);
                titleView.setText("α波");
                contentView.setText(getString(R.string.lab_4));
                break;
            case R.id.l5:
                tab5.setTextColor(Color.parseColor("#ffffff"));
                tab5.setSelected(true);
                titleView.setText("低β波");
                contentView.setText(getString(R.string.lab_5));
                break;
            case R.id.l6:
                tab6.setTextColor(Color.parseColor("#ffffff"));
                tab6.setSelected(true);
                titleView.setText("高β波");
                contentView.setText(getString(R.string.lab_6));
                break;
            case R.id.l7:
                tab7.setTextColor(Color.parseColor("#ffffff"));
                tab7.setSelected(true);
                titleView.setText("低γ波");
                contentView.setText(getString(R.string.lab_7));
                break;
            case R.id.l8:
                tab8.setTextColor(Color.parseColor("#ffffff"));
                tab8.setSelected(true);
                titleView.setText("高γ波");
                contentView.setText(getString(R.string.lab_8));
                break;
            default:
                break;
        }
    }
}
