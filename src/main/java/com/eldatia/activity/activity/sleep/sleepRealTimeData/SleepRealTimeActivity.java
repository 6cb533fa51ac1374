/*
 * Plots a live line chart of level values from the Bluetooth sleep manager while this screen is
 * open. onCreate sets up the chart, switches the manager to mode 36 and registers a level listener
 * whose values are appended as points. onDestroy switches the manager to mode 34 and drops both
 * the level listener and the connection listener. Any connection-state callback closes the screen.
 */
package com.eldatia.activity.activity.sleep.sleepRealTimeData;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.service.BleSleepManager;

public class SleepRealTimeActivity extends BaseActivity implements ConnectStateListener {
    private BleSleepManager btService;
    private LineChart chart;
    private LineDataSet dataSet;
    private LineData lineData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_real_time);
        // The status bar colour is applied only on API 21 and above, where setStatusBarColor
        // exists and needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF032A43);
        }
        BleConnector.getInstance().addListener(this);

        chart = findViewById(R.id.chart);
        lineData = new LineData();

        // These setup calls must come before the level listener is registered below, because
        // addPoint writes into dataSet and lineData.
        setupChart();
        setupAxes();
        setupLegend();
        setupData();

        btService = BleSleepManager.getInstance();
        btService.setMode(36);
        btService.setLevelListener(new BleSleepManager.LevelListener() {
            @Override
            public void onLevel(float level) {
                addPoint(level);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupChart() {
        chart.getDescription().setEnabled(false);
        // Touch, pinch and scaling on both axes let the user zoom into the trace.
        chart.setTouchEnabled(true);

        chart.setPinchZoom(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.setDrawGridBackground(false);

        chart.setBackgroundColor(0xFF000000);
    }

    private void setupAxes() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        // -1 is opaque white as an ARGB int, so the labels show against the black background.
        leftAxis.setTextColor(-1);
        leftAxis.setDrawGridLines(true);
        // Clearing both limits lets the left axis scale to the data.
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void setupLegend() {
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextColor(-1);
    }

    private void setupData() {
        // Starts with no entries, and circles and value labels are off so only the line is drawn.
        dataSet = new LineDataSet(null, "脑电（微伏μV）");
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleRadius(0.0f);
        dataSet.setDrawValues(false);
        lineData.addDataSet(dataSet);
        chart.setData(lineData);
    }

    //自动实时添加曲线的点
    private void addPoint(float y) {
        // Called for every level value. x is the current entry count, so points are numbered 0, 1,
        // 2 in arrival order, and with 3 points the next gets x = 3. The view shows at most 800 x
        // units and scrolls to the newest point, while older entries stay in the data set.
        dataSet.addEntry(new Entry(dataSet.getEntryCount(), y));
        lineData.notifyDataChanged();

        //通知表格数据已经改变，使其在图标上进行更新
        chart.notifyDataSetChanged();
        //在此可以对x轴进行设置
        chart.setVisibleXRangeMaximum(800);
        //将表格移动到最后
        chart.moveViewTo(lineData.getEntryCount(), 0.0f, YAxis.AxisDependency.RIGHT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleConnector.getInstance().removeListener(this);
        // Mode 34 is set and the level listener cleared so the manager stops calling addPoint
        // after the screen is gone.
        btService.setMode(34);
        btService.setLevelListener(null);
        btService = null;
    }

    @Override
    public void onStateChanged(boolean isConnected) {
        this.finish();
    }

    @Override
    public void onMonitorStart() {

    }
}
