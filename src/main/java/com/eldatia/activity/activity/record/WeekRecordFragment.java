/*
 * Shows one Monday-to-Sunday week of records fetched by SleepRecordApi. A line chart plots each
 * day's duration, and ring gauges show the mean duration as a graded score, the summed step values
 * as hours and minutes, and their per-record mean. initView computes the week bounds and wires the
 * previous/next buttons, the calendar popup and pull-to-refresh, each of which then fetches
 * through reloadData or initData. The fetch callback posts message 0, 1 or 2 to the handler, which
 * either rebuilds the chart through updateStatistics or resets every figure to "--"; initData
 * needs the chart objects built by initChart at the end of initView.
 */
package com.eldatia.activity.activity.record;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.eldatia.activity.R;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.activity.sleep.SleepRecordApi;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.view.CalendarPopup;
import com.eldatia.activity.view.CircleProgressView;
import com.eldatia.activity.view.calendarview.CompactCalendarView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekRecordFragment extends BaseFragment {

    private TextView sumText;
    private TextView scoreText;
    private TextView averageText;
    private SmartRefreshLayout refreshLayout;
    private CircleProgressView averageProgress;
    private CircleProgressView sumProgress;
    private CircleProgressView scoreProgress;
    private TextView levelText;

    /**
     * Running sums rebuilt from zero on each updateStatistics call: totalScore adds every parsed
     * record's duration, recordCount counts the records that parsed, and totalMinutes adds their
     * step values.
     */
    private int totalScore = 0, recordCount = 0;
    private int totalMinutes = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment, so all view updates for a
     * fetch happen here rather than in the API callbacks. Message 0 means weekRecords holds data,
     * 1 means it came back empty, and 2 carries an error text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These two lines run for every message.
            refreshLayout.finishRefresh();
            MyAlert.openDialogLoading(getActivity(), false);
            // onDestroy sets weekRecords to null, so a reply arriving after that only stops the
            // spinners and touches nothing else.
            if (weekRecords == null) return;
            if (msg.what == 0) {
                // clearValues drops every data set, so updateStatistics starts from an empty chart
                // and re-adds only the new week's segments.
                lineData.clearValues();
                updateStatistics();
            } else if (msg.what == 1 || msg.what == 2) {
                lineData.clearValues();
                dataSet.notifyDataSetChanged();
                lineData.notifyDataChanged();
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
                scoreText.setText("--");
                sumText.setText("--");
                averageText.setText("--");
                levelText.setText("--");
                scoreProgress.animateTo(0, 0);
                sumProgress.animateTo(0, 0);
                averageProgress.animateTo(0, 0);
                // Message 2 shows the error text carried in obj; message 1 shows a fixed no-data
                // message.
                MyAlert.showHintDialog(getActivity(), "提示",
                        msg.what == 2 ? String.valueOf(msg.obj) : "当期没有统计数据");
            }
        }
    };

    /**
     * Set only in initView; the next-week check and the calendar's future-day check compare
     * against this fixed instant.
     */
    private Date currentDate;
    private LineData lineData;
    private TextView defaultTips;
    LineChart lineChart;
    private ArrayList<Entry> entries;
    private LineDataSet dataSet;
    private XAxis xAxis;
    private YAxis leftAxis;
    Drawable dotDrawable = null;

    private TextView startText, endText;

    /**
     * Filled in place by fetchWeekStatistics and read by the handler and updateStatistics. It is
     * null after onDestroy, which the callbacks and the handler check before using it.
     */
    private List<RecordItem> weekRecords;
    private String startDate, endDate;
    private View timeDivider;
    /**
     * Bounds of the shown week in epoch milliseconds, with startMillis on a Monday and endMillis
     * on the following Sunday, both at the time of day of the instant they were derived from;
     * startDate and endDate are their yyyy-MM-dd forms.
     */
    private long startMillis, endMillis;
    private SleepRecordApi sleepLoader;

    CalendarPopup calendarPopup;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by initView and updateStatistics; each use sets the time first.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar tempCalendar = Calendar.getInstance();
    /**
     * DAY_OF_WEEK of the day the fragment connected, Sunday 1 to Saturday 7. It is set only in
     * initView.
     */
    int today;
    /**
     * x index (Monday 0 to Sunday 6) of the last record placed by updateStatistics, used to detect
     * skipped days.
     */
    int lastDayIndex;
    Date date;

    @Override
    public void initView() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.layout_refresh);
        // Keeps an existing loader if initView runs again on the same instance.
        sleepLoader = sleepLoader == null ? new SleepRecordApi() : sleepLoader;
        weekRecords = new ArrayList<>();
        lineChart = (LineChart) findView(R.id.chart);
        startText = (TextView) findView(R.id.tv_start);
        endText = (TextView) findView(R.id.tv_end);
        defaultTips = (TextView) findView(R.id.tv_default_tips);
        defaultTips.setText(getResources().getText(R.string.week_record_tips));

        findView(R.id.tv_pre_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 一周的毫秒数
                endMillis -= 604800000L;
                // 604800000 ms is 7 × 86400000, so both bounds move back by seven 24-hour days; no
                // lower limit is checked.
                startMillis -= 604800000L;
                reloadData();
            }
        });
        findView(R.id.tv_next_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 结束时间已晚于当前日期时不再往后翻
                if (currentDate.getTime() < endMillis)
                    return;
                // Paging forward is refused once the shown week's end lies after currentDate, so
                // the view stops at the week containing the captured instant.
                endMillis += 604800000L;
                startMillis += 604800000L;
                reloadData();
            }
        });
        currentDate = new Date();
        scoreText = (TextView) findView(R.id.tv_score);
        sumText = (TextView) findView(R.id.tv_sum);
        averageText = (TextView) findView(R.id.tv_average);
        levelText = (TextView) findView(R.id.tv_zp);
        averageProgress = (CircleProgressView) findView(R.id.average_progress);
        sumProgress = (CircleProgressView) findView(R.id.sum_progress);
        scoreProgress = (CircleProgressView) findView(R.id.score_progress);
        averageProgress.setmProgressColor(Color.parseColor("#3CD9C7"));
        sumProgress.setmProgressColor(Color.parseColor("#6D5DFC"));
        scoreProgress.setmProgressColor(Color.parseColor("#3486F5"));

        // 设置结束时间和开始时间
        calendar.setTime(currentDate);
        today = calendar.get(Calendar.DAY_OF_WEEK);

        // 如果今天是周日
        if (today == Calendar.SUNDAY) {
            // Sunday closes the week, so the range runs from six days earlier (518400000 ms) up to
            // now.
            endMillis = currentDate.getTime();
            startMillis = currentDate.getTime() - 518400000L;
        } else {
            // For Wednesday, today is 4, so endMillis = now + 4 days (Sunday) and startMillis =
            // now − 2 days (Monday). The largest offset, 6 × 86400000 = 518400000, still fits in
            // int before it is added to the long.
            endMillis = currentDate.getTime() + (8 - today) * 86400000;
            startMillis = currentDate.getTime() - (today - 2) * 86400000;
        }

        // The formatted strings, not the millis, are what the API requests and the two labels use.
        endDate = dateFormat.format(endMillis);
        startDate = dateFormat.format(startMillis);

        timeDivider = findView(R.id.time_div);

        // Calendar.DAY_OF_WEEK here is the field constant 7, the same int as Calendar.SATURDAY
        // passed below for a past whole week.
        calendarPopup = new CalendarPopup(getActivity(), startMillis, Calendar.DAY_OF_WEEK);
        calendarPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        calendarPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        calendarPopup.setFocusable(true);

        // 点击日历中的日期时，切换到该日期所在的一周
        calendarPopup.getCalendarView().setListener(new CompactCalendarView.CalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Days after the captured instant are ignored, so no week lying wholly in the
                // future can be chosen.
                if (dateClicked.getTime() > currentDate.getTime())
                    return;

                tempCalendar.setTime(dateClicked);
                // 计算点击日期所在周的周一和周日
                int indexPosition;
                // The same Monday-to-Sunday math as initView, measured from the clicked day.
                int num = tempCalendar.get(Calendar.DAY_OF_WEEK);

                if (num == Calendar.SUNDAY) {
                    endMillis = dateClicked.getTime();
                    startMillis = dateClicked.getTime() - 518400000L;
                } else {
                    endMillis = dateClicked.getTime() + (8 - num) * 86400000;
                    startMillis = dateClicked.getTime() - (num - 2) * 86400000;
                }

                // An end at or after now means the chosen week contains today. indexPosition then
                // turns today's DAY_OF_WEEK into a Monday-first number, so Wednesday 4 becomes 3
                // and Sunday becomes 7, while a past week always passes 7.
                if (endMillis == currentDate.getTime() || endMillis > currentDate.getTime()) {
                    // 选中的周包含今天
                    indexPosition = (today == Calendar.SUNDAY) ? 7 : (today - 1);

                    // Both branches redraw the popup for the new week, fetch its data and close
                    // the popup; only the index passed differs.
                    calendarPopup.refreshEvents(startMillis, indexPosition);
                    reloadData();
                    calendarPopup.dismiss();

                } else {
                    // 选中的是过去的整周
                    indexPosition = Calendar.SATURDAY;

                    calendarPopup.refreshEvents(startMillis, indexPosition);
                    reloadData();
                    calendarPopup.dismiss();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // 更新月份标题
                calendarPopup.updateMonthTitle();
            }
        });

        findView(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start label, end label and divider all toggle the same popup. A tap while it
                // is showing closes it; otherwise it is refreshed for the current startMillis and
                // opened under the divider.
                if (calendarPopup != null) {
                    if (calendarPopup.isShowing())
                        calendarPopup.dismiss();
                    else {
                        calendarPopup.refreshEvents(startMillis, Calendar.DAY_OF_WEEK);
                        calendarPopup.updateMonthTitle();
                        calendarPopup.showAsDropDown(timeDivider, 0, 20, Gravity.TOP);
                    }
                }
            }
        });
        findView(R.id.tv_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPopup != null) {
                    if (calendarPopup.isShowing())
                        calendarPopup.dismiss();
                    else {
                        calendarPopup.refreshEvents(startMillis, Calendar.DAY_OF_WEEK);
                        calendarPopup.updateMonthTitle();
                        calendarPopup.showAsDropDown(timeDivider, 0, 20, Gravity.TOP);
                    }
                }
            }
        });
        timeDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPopup != null) {
                    if (calendarPopup.isShowing())
                        calendarPopup.dismiss();
                    else {
                        calendarPopup.refreshEvents(startMillis, Calendar.DAY_OF_WEEK);
                        calendarPopup.updateMonthTitle();
                        calendarPopup.showAsDropDown(timeDivider, 0, 20, Gravity.TOP);
                    }
                }
            }
        });
        endText.setText(endDate);
        startText.setText(startDate);

        // initChart must run before initData, which attaches dataSet and entries to the chart.
        initChart();
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // 如果网络崩了不用去加载
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    // Without network no fetch runs and no message reaches the handler, so the
                    // refresh header has to be stopped here.
                    layout.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                    return;
                }

                // With network, a pull fetches startDate to endDate again through initData.
                initData();
            }
        });
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
    }

    /**
     * Called after the bounds change. It re-derives the date strings and labels from startMillis
     * and endMillis, empties weekRecords so the loader fills it with only the new week, and shows
     * the loading dialog that handleMessage closes.
     */
    private void reloadData() {
        endDate = dateFormat.format(endMillis);
        startDate = dateFormat.format(startMillis);
        endText.setText(endDate);
        startText.setText(startDate);
        weekRecords.clear();
        MyAlert.openDialogLoading(getActivity(), true);
        sleepLoader.fetchWeekStatistics(weekRecords, startDate,
                endDate, new SleepRecordApi.RecordCallback() {
                    @Override
                    public void onSuccess2(boolean success, String e) {
                        // A reply after onDestroy finds weekRecords null and is dropped. The
                        // success flag and text are not read; emptiness alone picks message 0 or
                        // 1.
                        if (weekRecords == null) return;
                        if (!weekRecords.isEmpty()) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        // Message 2 carries the error text to the handler, which resets the
                        // figures and shows it.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = errorText;
                        handler.sendMessage(message);
                    }
                });
    }

    private void initChart() {

        // Starts with no data sets; initData attaches dataSet to it.
        lineData = new LineData();

        lineChart.getDescription().setEnabled(false);
        // Touch, pinch and both scale axes are off, so the chart only displays.
        lineChart.setTouchEnabled(false);
        lineChart.setPinchZoom(false);
        // 禁止X轴缩放
        lineChart.setScaleXEnabled(false);
        // 禁止Y轴缩放
        lineChart.setScaleYEnabled(false);
        // 设置由图表提供网格线的背景颜色
        lineChart.setDrawGridBackground(true);

        lineChart.setBackgroundColor(Color.parseColor("#143360"));
        lineChart.setGridBackgroundColor(Color.parseColor("#143360"));

        lineChart.setDrawBorders(true);
        lineChart.setBorderColor(Color.parseColor("#1BCB51"));
        lineChart.setBorderWidth(0.5f);

        xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineWidth(1.0f);
        xAxis.setTextSize(8f);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.parseColor("#1BCB51"));
        xAxis.setDrawAxisLine(false);
        xAxis.enableGridDashedLine(3f, 3f, 0f);
        xAxis.setAxisLineColor(Color.parseColor("#1BCB51"));
        xAxis.setGridColor(Color.parseColor("#1BCB51"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        // Seven forced labels over a fixed 0–6 range with granularity 1 put one label on each
        // integer, and the formatter below names them Monday through Sunday.
        xAxis.setLabelCount(7, true);
        xAxis.setAxisMaximum(6f);
        xAxis.setAxisMinimum(0f);

        leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor("#1BCB51"));
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(3f, 3f, 0f);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisLineColor(Color.parseColor("#1BCB51"));
        leftAxis.setGridColor(Color.parseColor("#1BCB51"));
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextSize(8f);
        leftAxis.setDrawTopYLabelEntry(true);
        // Five forced labels on a fixed 0–100 range land on 0, 25, 50, 75 and 100; the range does
        // not follow the data.
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);

        entries = new ArrayList<>();

        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float x) {
                // The cast truncates, and positions outside 0–6 get an empty name.
                return getWeekDayName((int) x);
            }
        });

        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        // Style of the first segment; updateStatistics copies these settings for each later
        // segment it starts. Its values list is the entries field, empty at this point.
        dataSet = new LineDataSet(null, "");
        dataSet.setDrawCircles(true);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(Color.parseColor("#1F90F9"));
        dataSet.setCircleRadius(2.5f);
        dataSet.setDrawValues(false);
        dataSet.setValues(entries);
    }

    @SuppressLint("ResourceType")
    @Override
    public void initData() {
        // Seeds the shared entries with one point at x 0, y -1, below the axis minimum of 0. It
        // then attaches dataSet to lineData and lineData to the chart, so the chart has data
        // before the reply arrives.
        entries.add(new Entry(0f, -1f));
        lineData.addDataSet(dataSet);
        lineChart.setData(lineData);
        dataSet.notifyDataSetChanged();
        lineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
        MyAlert.openDialogLoading(getActivity(), true);
        // Fetches with the current startDate and endDate; the reply is handled the same way as in
        // reloadData.
        sleepLoader.fetchWeekStatistics(weekRecords, startDate,
                endDate, new SleepRecordApi.RecordCallback() {
                    @Override
                    public void onSuccess2(boolean success, String errorText) {
                        if (weekRecords == null) return;
                        if (!weekRecords.isEmpty()) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        // Closes the loading dialog here as well; handleMessage closes it again
                        // for message 2.
                        MyAlert.openDialogLoading(getActivity(), false);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = errorText;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Runs on message 0 after lineData was emptied. Each record's title must be a yyyy-MM-dd date:
     * its weekday becomes x and its duration the y value, and a jump of more than one day starts a
     * new line segment, so missing days leave gaps. For example, records for Monday, Tuesday and
     * Thursday give x 0, 1 and 3, and Thursday's 3 − 1 = 2 opens a second segment.
     */
    private void updateStatistics() {
        totalScore = 0;
        recordCount = 0;
        totalMinutes = 0;
        lastDayIndex = 0;
        for (int i = 0; i < weekRecords.size(); i++) {

            try {
                // A title that fails to parse throws before anything is counted, so that record
                // adds neither a point nor anything to the sums.
                date = dateFormat.parse(weekRecords.get(i).getTitle());
                dotDrawable = getDotDrawable(weekRecords.get(i).getCalories());

                calendar.setTime(date);
                // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Sunday maps to 6 and the other
                // days shift down by 2, so Monday's 2 becomes 0.
                int x = calendar.get(Calendar.DAY_OF_WEEK) == 1 ? 6 :
                        calendar.get(Calendar.DAY_OF_WEEK) - 2;
                // The first record reuses the field dataSet with a fresh list; each later gap gets
                // a new LineDataSet with the same style.
                if (i == 0) {
                    entries = new ArrayList<>();
                    dataSet.setValues(entries);
                    lineData.addDataSet(dataSet);
                } else if (x - lastDayIndex > 1) {
                    // 中间有缺失的天，另起一条线
                    LineDataSet dataSet = new LineDataSet(null, "");
                    // This local dataSet hides the field, so the field keeps pointing at the first
                    // segment.
                    dataSet.setDrawCircles(true);
                    dataSet.setLineWidth(1.5f);
                    dataSet.setColor(Color.parseColor("#1F90F9"));
                    dataSet.setCircleRadius(2.5f);
                    dataSet.setDrawValues(false);
                    entries = new ArrayList<>();
                    dataSet.setValues(entries);
                    lineData.addDataSet(dataSet);
                }
                lastDayIndex = x;
                // Only records with a dot get a point; the sums below still count every parsed
                // record.
                if (dotDrawable != null) {
                    entries.add(new Entry(x, weekRecords.get(i).getDuration(), dotDrawable));
                }
                // Duration feeds the score average, and steps feed the minute totals.
                totalScore += weekRecords.get(i).getDuration();
                recordCount++;
                totalMinutes += weekRecords.get(i).getSteps();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (recordCount > 0) {
            // Integer division: durations 80, 85 and 92 give 257 / 3 = 85, which the ladder below
            // places in the >79 band.
            int score = totalScore / recordCount;
            scoreText.setText(score + "分");
            scoreProgress.animateTo(score, 0);

            // Minutes are shown as hours plus the remainder, and the hours part is left out under
            // 60: 130 shows 2 hours 10 minutes, and 45 shows only 45 minutes.
            String hStr = totalMinutes / 60 == 0 ? "" : (totalMinutes / 60 + "小时");
            sumText.setText(hStr + totalMinutes % 60 + "分钟");
            int allT = 10080; // 7天的分钟
            // Share of a 10080-minute week as a whole percent: 130 minutes gives 13000 / 10080 =
            // 1. A result of 0 is raised to 1, so any data shows at least 1.
            int num = totalMinutes * 100 / allT;
            sumProgress.animateTo(num == 0 ? 1 : num, 0);

            // Per-record mean of the summed minutes, measured against a 1440-minute day: 130 / 3 =
            // 43 minutes gives 4300 / 1440 = 2.
            int minutes = totalMinutes / recordCount;
            num = minutes / 60;
            hStr = num == 0 ? "" : (num + "小时");
            averageText.setText(hStr + minutes % 60 + "分钟");
            allT = 1440; //一天的分钟
            num = minutes * 100 / allT;
            averageProgress.animateTo(num == 0 ? 1 : num, 0);

            // Grade bands on the integer score are 90 and up, 80–89, 70–79, 60–69, and below 60.
            if (score > 89)
                levelText.setText("极好");
            else if (score > 79)
                levelText.setText("良好");
            else if (score > 69)
                levelText.setText("较好");
            else if (score > 59)
                levelText.setText("一般");
            else
                levelText.setText("较差");
        } else {
            scoreText.setText("--");
            sumText.setText("--");
            averageText.setText("--");
            levelText.setText("--");
            scoreProgress.animateTo(0, 0);
            sumProgress.animateTo(0, 0);
            averageProgress.animateTo(0, 0);
        }

        // Only the field dataSet, the first segment, is notified here; lineData and the chart are
        // then refreshed and redrawn.
        dataSet.notifyDataSetChanged();
        lineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    /**
     * Maps the x index 0–6 to Monday through Sunday, matching the x that updateStatistics derives;
     * any other value gives an empty string.
     */
    private String getWeekDayName(int pos) {
        String name = "";
        switch (pos) {
            case 0:
                name = "星期一";
                break;

            case 1:
                name = "星期二";
                break;

            case 2:
                name = "星期三";
                break;

            case 3:
                name = "星期四";
                break;

            case 4:
                name = "星期五";
                break;

            case 5:
                name = "星期六";
                break;

            case 6:
                name = "星期日";
                break;
        }
        return name;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_week_record;
    }

    /**
     * Picks the point marker from the record's calories value: 0 to 3 each get their own drawable,
     * and every other value, negatives included, gets dot_5_l.
     */
    public Drawable getDotDrawable(int calories) {
        Drawable drawable;
        switch (calories) {
            case 0: {
                drawable = MyApplication.getAppContext().getDrawable(R.drawable.dot_1_l);
                break;
            }
            case 1: {
                drawable = MyApplication.getAppContext().getDrawable(R.drawable.dot_2_l);
                break;
            }
            case 2: {
                drawable = MyApplication.getAppContext().getDrawable(R.drawable.dot_3_l);
                break;
            }
            case 3: {
                drawable = MyApplication.getAppContext().getDrawable(R.drawable.dot_4_l);
                break;
            }
            default: {
                drawable = MyApplication.getAppContext().getDrawable(R.drawable.dot_5_l);
                break;
            }
        }
        return drawable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetch callbacks and the handler check weekRecords for null, so a late reply stops
        // there instead of touching the views.
        entries = null;
        weekRecords = null;
        Logger2.getInstance().log("weekFragment", "onDestroy()");
    }

    /**
     * This and the following lifecycle overrides only log the event after the super call.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger2.getInstance().log("weekFragment", "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.getInstance().log("weekFragment", "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.getInstance().log("weekFragment", "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.getInstance().log("weekFragment", "onDetach()");
    }
}
