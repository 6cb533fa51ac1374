/*
 * Runs a two-stage check before sleep monitoring, swapping four inflated stage views inside one
 * container. It starts a sleep session through BleSleepManager and, 7 seconds later, uses the wear
 * toggles received so far to decide whether the device is worn. If it is not worn, a retest view
 * appears. If it is, incoming levels are plotted on a line chart while 640 of them are collected
 * into two buffers for SignalCheck.checkSingle. The outcome goes through a Handler, which shows
 * either a start button or a recheck view, and both outcomes stop the session.
 */
package com.eldatia.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.SignalCheck;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.dotsView.DotsTextView;

/**
 * BleSleepManager calls onToggle and onLevel, and BleConnector calls onStateChanged while the
 * dialog is started.
 */
public class SignalCheckDialog extends Dialog implements ConnectStateListener,
        BleSleepManager.ToggleListener, BleSleepManager.LevelListener {
    private static String TAG="CheckDialog";
    private CancelListener closeListener;
    private SleepListener sleepListener;
    private RetestListener retestListener;
    private MainActivity activity;
    FrameLayout checkContainer;
    ImageView cancelImage;

    View detectingView;//检测连接蓝牙中的view
    TextView detectTip;
    DotsTextView detectDots;

    View retestView;//检测连接蓝牙失败
    Button retestButton;

    View signalView;//检测信号质量的view
    Button sleepStartButton;
    TextView signalTip;
    LineChart signalChart;
    DotsTextView signalDots;
    ImageView checkImage;

    View recheckView;//信号质量检测失败
    Button recheckButton;
    private LineData lineData;
    private LineDataSet dataSet;
    /**
     * Two halves of 320 levels each, filled in order by onLevel; their size must match the 320 and
     * 640 limits there.
     */
    private float[] firstBuffer;
    private float[] secondBuffer;
    /**
     * Index of the next level to store, from 0 to 640; it is reset to 0 when wearing is confirmed.
     */
    private int sampleCount = 0;
    private boolean collecting = false;

    public SignalCheckDialog(Context context) {
        super(context, R.style.DialogTheme_Transparent_NoTitle);
        activity = (MainActivity) context;
        firstBuffer = new float[320];
        secondBuffer = new float[320];
    }

    public void setCloseListener(CancelListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setSleepListener(SleepListener listener) {
        this.sleepListener = listener;
    }

    public void setRetestListener(RetestListener listener) {
        this.retestListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_dialog);
        setCanceledOnTouchOutside(false);
        // The level listener is set before the views exist, and drawSample ignores levels until
        // createDataSet has run, so early levels are not plotted.
        BleSleepManager.getInstance().setLevelListener(this);
        BleSleepManager.getInstance().setMode(36);
        bindViews();
        initData();
        bindListeners();
    }

    /** Listens to the connection while shown; dismiss stops it, so a closed dialog is let go. */
    @Override
    protected void onStart() {
        super.onStart();
        BleConnector.getInstance().addListener(this);
    }

    private void initData() {

    }

    private void bindListeners() {
        Logger2.getInstance().log(TAG,"init");
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the pending start messages and then ends the session; the dialog is
                // not dismissed here, which is left to closeListener.
                handler.removeMessages(START_SIGNAL);
                handler.removeMessages(START_COLLECTING);
                disconnectDevice();
                if (closeListener != null) {
                    Logger2.getInstance().log(TAG,"关闭Dialog");
                    closeListener.onCancel();
                }
            }
        });
        retestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the retest view to the detecting view and restarts detection, which
                // restarts the dots that DISCONNECT stopped.
                checkContainer.removeView(retestView);
                checkContainer.addView(detectingView);
                startDetection();
            }
        });
        sleepStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sleepListener != null) {
                    Logger2.getInstance().log(TAG,"关闭Dialog");
                    sleepListener.onSleep();
                }
            }
        });
        recheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retestListener != null) {
                    Logger2.getInstance().log(TAG,"重新检测");
                    retestListener.onRetest();
                }
            }
        });

        // Detection starts last, after every view and click handler is set, because the handler
        // messages it schedules use them.
        startDetection();
    }

    @Override
    public void onLevel(float level) {
        // Levels are stored only while collecting. Calls with sampleCount 0 to 319 fill
        // firstBuffer, and 320 to 639 fill secondBuffer at sampleCount minus 320, so a count of
        // 500 lands at index 180.
        if(collecting) {
            if(sampleCount< 320) {
                firstBuffer[sampleCount ++] = level;
            } else if(sampleCount < 640) {
                secondBuffer[sampleCount ++ - 320] = level;
            } else if(sampleCount == 640) {
                collecting = false;
                if(SignalCheck.checkSingle(firstBuffer, secondBuffer) == 1) handler.sendEmptyMessage(SIGNAL_GOOD);
                else handler.sendEmptyMessage(SIGNAL_BAD);
            }
        }
        // Every level is plotted, whether or not it is being collected.
        drawSample(level);
    }

    private void bindViews() {
        checkContainer = (FrameLayout) findViewById(R.id.check_dialog);
        cancelImage = (ImageView) findViewById(R.id.check_cancel);
        // The four stage views are inflated once and later moved in and out of checkContainer;
        // only detectingView is shown at first.
        detectingView = LayoutInflater.from(activity).inflate(R.layout.view_check1,null);
        retestView = LayoutInflater.from(activity).inflate(R.layout.view_check2,null);
        signalView = LayoutInflater.from(activity).inflate(R.layout.view_check3,null);
        recheckView = LayoutInflater.from(activity).inflate(R.layout.view_check4,null);
        checkContainer.addView(detectingView);
        detectTip = (TextView) detectingView.findViewById(R.id.check_tip);
        retestButton = (Button)retestView.findViewById(R.id.retest);

        signalTip = (TextView)signalView.findViewById(R.id.signal_check_tip);
        sleepStartButton = (Button)signalView.findViewById(R.id.sleep_start);
        signalChart = (LineChart)signalView.findViewById(R.id.check_chart);
        checkImage = (ImageView)signalView.findViewById(R.id.check_img);

        recheckButton = (Button)recheckView.findViewById(R.id.recheck);

        detectDots = (DotsTextView)detectingView.findViewById(R.id.dots);
        signalDots = (DotsTextView)signalView.findViewById(R.id.dots3);
    }

    /**
     * 连接状态变化时，如果监测页面已添加，关闭对话框并通知该页面
     */
    @Override
    public void onStateChanged(boolean isConnected) {
        if (activity.getMonitorFragment() == null || !activity.getMonitorFragment().isAdded()) return;
        dismiss();
        activity.getMonitorFragment().refreshState();
    }

    @Override
    public boolean onToggle(boolean worn) {
        // worn becomes true only after at least two worn toggles since the last reset: the first
        // sets wearCount to 1, the second to 2. A false toggle leaves the count unchanged but
        // still recomputes the flag. The log prints the parameter, not the field.
        if(worn) wearCount ++;
        if(wearCount > 1) this.worn = true;
        else this.worn = false;
        Logger2.getInstance().log(TAG,"iswear:"+worn+"  "+wearCount);
        return true;
    }

    @Override
    public void onMonitorStart() {

    }

    private static final int DISCONNECT = 2;//蓝牙连接超时
    private static final int START_SIGNAL = 3;
    private static final int SIGNAL_GOOD = 4;
    private static final int SIGNAL_BAD = 5;
    private static final int START_COLLECTING = 8;
    private volatile boolean worn = false;
    private int wearCount = 0;
    private volatile boolean checking = false;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 7000 ms after connectDevice. If two worn toggles have not arrived by
                // then, DISCONNECT shows the retest view; otherwise message 1 continues.
                case START_COLLECTING: handler.sendEmptyMessage(!worn ? DISCONNECT : 1);break;
                case DISCONNECT:
                    disconnectDevice();
                    detectDots.stop();
                    checkContainer.removeView(detectingView);
                    checkContainer.addView(retestView);
                    break;
                // On success signalView stays in place, but the chart and dots are hidden and the
                // sleep start button is shown.
                case SIGNAL_GOOD:
                    signalDots.stop();
                    signalDots.setVisibility(View.GONE);
                    signalTip.setText("信号良好");
                    signalTip.setTextColor(Color.parseColor("#1BE85A"));
                    Logger2.getInstance().log(TAG,"信号质量检测成功");
                    checkImage.clearAnimation();
                    signalChart.setVisibility(View.GONE);
                    sleepStartButton.setVisibility(View.VISIBLE);
                    disconnectDevice();
                    break;
                case SIGNAL_BAD:
                    signalDots.stop();
                    disconnectDevice();
                    checkContainer.removeView(signalView);
                    checkContainer.addView(recheckView);
                    break;
                case START_SIGNAL:
                    checkContainer.removeView(detectingView);
                    checkContainer.addView(signalView);
                    break;
                // Wearing is confirmed: collection restarts from sample 0 before the chart is set
                // up.
                case 1: // worn
                    detectDots.stop();
                    detectDots.setVisibility(View.GONE);
                    detectTip.setText("佩戴成功");
                    detectTip.setTextColor(Color.parseColor("#1BE85A"));
                    collecting = true;
                    sampleCount = 0;
                    startSignalCheck();
                    break;
            }
        }
    };

    private void startDetection() {
        detectDots.start();
        // Without a connection only a log entry is written and no timeout is posted, so the
        // detecting view stays up with its dots running.
        if(AppConfig.bleConnected) {
            connectDevice();
            handler.sendEmptyMessageDelayed(START_COLLECTING,7000);
        } else {
            Logger2.getInstance().log(TAG,"蓝牙未连接");
        }
    }

    private void startSignalCheck() {
        // Clears the wear state so a later toggle count starts from zero.
        worn = false;
        wearCount = 0;
        signalDots.start();
        // The chart is built only if the connection is up and the manager is enabled; otherwise
        // START_SIGNAL is never posted and signalView never appears.
        if(AppConfig.bleConnected && BleSleepManager.getInstance().isEnabled()) {
            lineData = new LineData();
            AlphaAnimation alphaAnimation = (AlphaAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
            checkImage.startAnimation(alphaAnimation);
            configureChart();
            configureAxes();
            configureLegend();
            createDataSet();
            drawSample(0.0f);
            // signalView replaces detectingView 500 ms later, leaving the 佩戴成功 tip briefly
            // visible.
            handler.sendEmptyMessageDelayed(START_SIGNAL,500);
        }
    }

    private void configureChart() {
        signalChart.getDescription().setEnabled(false);

        // enable touch gestures
        signalChart.setTouchEnabled(true);

        //if disabled, scaling can be done on x- and y-axis separately
        signalChart.setPinchZoom(true);
        signalChart.setScaleXEnabled(false);
        signalChart.setScaleYEnabled(false);
        signalChart.setDrawGridBackground(false);
        signalChart.setBackgroundColor(Color.BLACK);
    }

    private void configureAxes() {
        // Runs after configureChart, so this colour replaces the black set there.
        signalChart.setBackgroundColor(0xFF032248);

        XAxis xAxis = signalChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = signalChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.resetAxisMaximum();
        leftAxis.resetAxisMinimum();
        leftAxis.setDrawLabels(false);
        YAxis rightAxis = signalChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void configureLegend() {
        signalChart.getLegend().setEnabled(false);
    }

    private void createDataSet() {
        dataSet = new LineDataSet(null, null);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1.0f);
        dataSet.setCircleRadius(0.0f);
        dataSet.setDrawValues(false);

        lineData.addDataSet(dataSet);
        Logger2.getInstance().log(TAG,"加载数据"+dataSet);
        signalChart.setData(lineData);
    }

    private void drawSample(float sample) {
        if(dataSet != null) {
            // The x value is the current entry count, so points sit at 0, 1, 2 and onward.
            dataSet.addEntry(new Entry(dataSet.getEntryCount(), sample));
            lineData.notifyDataChanged();
            signalChart.notifyDataSetChanged();
            // At most 400 points are visible, and the view moves to the newest entry, so the line
            // scrolls as samples arrive.
            signalChart.setVisibleXRangeMaximum(400);
            signalChart.moveViewTo(lineData.getEntryCount(), 0.0f, YAxis.AxisDependency.RIGHT);
        }
    }

    private void connectDevice() {
        // Starts a session, registers for wear toggles, enables collection and resets the wear
        // state ahead of the 7000 ms decision.
        BleSleepManager.getInstance().startSession();
        BleSleepManager.getInstance().setToggleListener(this);
        BleSleepManager.getInstance().setEnabled(true);
        BleSleepManager.getInstance().setCollecting(true);
        worn = false;
        checking = false;
        wearCount = 0;
    }

    private void disconnectDevice() {
        // Ends the session and drops the toggle listener; the level listener set in onCreate stays
        // registered.
        BleSleepManager.getInstance().stopSession();
        BleSleepManager.getInstance().setCollecting(false);
        BleSleepManager.getInstance().setToggleListener(null);
    }

    @Override
    public void dismiss() {
        // Because onStateChanged also calls dismiss, a connection change unregisters this listener
        // as well.
        super.dismiss();
        BleConnector.getInstance().removeListener(this);
    }

    // Key listeners are ignored for this dialog
    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
    }

    public interface CancelListener {

        void onCancel();
    }

    public interface SleepListener {

        void onSleep();
    }

    public interface RetestListener {

        void onRetest();
    }
}
