/*
 * Shows one calendar month of sleep records. The month is chosen with the previous and next
 * buttons or with a month picker, and loadData fetches that month's records into the shared
 * records list. The loader callback posts a message to handler, which closes the loading and
 * refresh indicators and calls updateStatistics to mark the calendar and fill the score, total and
 * average views. The fields year and month hold the shown month and are read by loadData, while
 * calendar is reused to compute month bounds and day counts. initView must run before initData,
 * because setupChart creates the chart objects that initData fills.
 */
package com.eldatia.activity.activity.record;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.sleep.SleepRecordApi;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.view.CircleProgressView;
import com.eldatia.activity.view.MonthPickerPopup;
import com.eldatia.activity.view.NormalDialog;
import com.eldatia.activity.view.calendarview.CompactCalendarView;
import com.eldatia.activity.view.calendarview.model.CalendarEvent;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MonthRecordFragment  extends BaseFragment  implements View.OnClickListener{

    /**
     * Filled by sleepLoader from loadData and read by handler and updateStatistics; onDestroy sets
     * it to null, and both of those check for null to drop late results.
     */
    private List<RecordItem> records;
    private SleepRecordApi sleepLoader;
    private String startDate, endDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    ArrayList<Entry> entries;
    LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private LineDataSet dataSet;
    private LineData lineData;
    //计算总分，平均值，记录天数，总时长
    private int totalScore, recordCount, totalSleepMinutes;
    private CircleProgressView scoreProgress,sumProgress,averageProgress;
    private TextView scoreText,sumText,averageText,levelText;
    private TextView defaultTipsText;
    private SmartRefreshLayout refreshLayout;
    private CompactCalendarView calendarView;
    /**
     * Reused by loadData to set the first and last day of the shown month; updateStatistics reads
     * its day count afterwards, so it relies on loadData having left it in the shown month.
     */
    private Calendar calendar;
    private int year;
    private int month;
    private TextView monthText;
    private MonthPickerPopup monthPicker;
    private View timeDivView ;
    /**
     * currentYear and currentMonth keep the month found at initView time and stop the next button
     * from going past it.
     */
    private int currentYear;
    private int currentMonth;
    int dayCount;
    @Override
    public void initView() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.layout_refresh);
        chart = (LineChart) findView(R.id.chart);
        // An existing loader is kept if initView runs again.
        sleepLoader = sleepLoader == null ? new SleepRecordApi() : sleepLoader;
        records = new ArrayList<RecordItem>();
        chart = (LineChart) findView(R.id.chart);

        // The layout is shared with the week view, so its start and end date labels are hidden and
        // the tag text is replaced.
        findView(R.id.tv_start).setVisibility(View.INVISIBLE);
        findView(R.id.tv_end).setVisibility(View.INVISIBLE);
        monthText= (TextView) findView(R.id.mid);
        TextView tag = (TextView) findView(R.id.week_tag);
        tag.setText("本月睡眠时长");
        findView(R.id.time_div).setOnClickListener(this);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        currentYear = year;
        currentMonth = month;

        monthPicker = new MonthPickerPopup(getActivity(), new Date(year, month, 1), new MonthPickerPopup.MonthSelectListener() {
            @Override
            public void onMonthSelected(int selectedMonth) {
                // Only month changes here; year keeps the value given to the picker in onClick,
                // and loadData reads both before the calendar is moved to day 1 of that month,
                // with setYear taking years since 1900.
                month = selectedMonth;
                loadData();
                Date d = new Date();
                d.setDate(1);
                d.setMonth(month);
                d.setYear(year-1900);
                calendarView.setCurrentDate(d);
                monthPicker.dismiss();

            }
        });
        monthPicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        monthPicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        monthPicker.setFocusable(true);

        timeDivView=  findView(R.id.time_div);
        scoreText = (TextView) findView(R.id.tv_score);
        sumText = (TextView) findView(R.id.tv_sum);
        averageText = (TextView) findView(R.id.tv_average);
        levelText = (TextView) findView(R.id.tv_zp);

        defaultTipsText = (TextView) findView(R.id.tv_default_tips);
        defaultTipsText.setText(getResources().getText(R.string.month_record_tips));
        findView(R.id.tv_pre_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from January wraps to December of the previous year, so month 0
                // becomes 11 and year drops by one; calendarView moves in the same step so it
                // stays on the month loadData fetches.
                if(month == 0){
                    year--;
                    month = 11;
                }else{
                    month--;
                }
                calendarView.showPreviousMonth();
                loadData();
            }
        });
        findView(R.id.tv_next_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the shown month is already the month from initView, so the
                // view never moves into later months; December wraps to month 0 of the next year.
                if(currentYear == year){
                    if(month == currentMonth){
                        return;
                    }
                }
                if(month == 11){
                    month = 0;
                    year ++;
                 }else{
                       month ++;
                   }
                calendarView.showNextMonth();
                loadData();
            }
        });

        averageProgress = (CircleProgressView) findView(R.id.average_progress);
        sumProgress = (CircleProgressView) findView(R.id.sum_progress);
        scoreProgress = (CircleProgressView) findView(R.id.score_progress);
        averageProgress.setmProgressColor(Color.parseColor("#3CD9C7"));
        sumProgress.setmProgressColor(Color.parseColor("#6D5DFC"));
        scoreProgress.setmProgressColor(Color.parseColor("#3486F5"));
        calendarView  = (CompactCalendarView) findView(R.id.calender);
        calendarView.setLocale(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINESE);
        calendarView.setDayColumnNames(new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"});
        calendarView.setUseThreeLetterAbbreviation(false);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setNormal(false);
        calendarView.displayOtherMonthDays(false);
        calendarView.setEventIndicatorStyle( 2);
        calendarView.setVisibility(View.VISIBLE);
        // The line chart is hidden and the calendar shows the month, yet setupChart still has to
        // run because initData and updateStatistics use the axes, entries and data set it creates.
        chart.setVisibility(View.INVISIBLE);
        setupChart();

        monthText.setOnClickListener(this);
        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                // With no network the refresh ends at once and a toast is shown. Otherwise
                // initData redraws the chart and reloads the month.
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    refresh.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                } else
                    initData();
            }
        });

    }

    /**
     * Recomputes the month summary from records: each record whose title parses as yyyy-MM-dd adds
     * a calendar event coloured by colorForLevel of its getCalories, its getDuration to totalScore
     * and its getSteps to totalSleepMinutes.
     */
    private void updateStatistics(){
        totalScore = 0;
        recordCount = 0;
        totalSleepMinutes = 0;
        dayCount = 0;
        // calendar still holds the month set by loadData, so the x axis gets one label per day;
        // the maximum is the day count minus 1 because index 0 shows day 1.
        xAxis.setLabelCount(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), true);
        xAxis.setAxisMaximum((float) (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));
        entries.clear();
        calendarView.removeAllEvents();
        for(int i=0;i<records.size();i++){
            // A title that fails to parse throws before any counter changes, so that record is
            // left out of the calendar marks and of all totals and averages.
            try {
                Date date = dateFormat.parse(records.get(i).getTitle());
                CalendarEvent calendarEvent = new CalendarEvent(colorForLevel(records.get(i).getCalories()), date.getTime());
                calendarView.addEvent(calendarEvent,true);
                totalScore += records.get(i).getDuration();
                recordCount++;
                totalSleepMinutes += records.get(i).getSteps();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(recordCount > 0){
            // Integer average, e.g. scores summing to 250 over 3 records give 83, shown as 83分 and
            // rated 良好 below.
            int score = totalScore/recordCount;
            scoreText.setText(score+"分");
            scoreProgress.animateTo(score,0);
            // The hour part is left out when under one hour: 135 minutes read 2小时15分钟 and 45
            // minutes read 45分钟.
            String sum1 = totalSleepMinutes/60 == 0? "": totalSleepMinutes/60 + "小时";
            sumText.setText(sum1 +totalSleepMinutes%60+"分钟");
            // Percentage of the whole month's minutes, e.g. 13440 minutes of a 30-day month give 31.
            // Whenever a record exists, a result of 0 is raised to 1.
            int sumProgressTarget = totalSleepMinutes*100/(60*24*calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            sumProgress.animateTo(sumProgressTarget == 0 ? 1 : sumProgressTarget, 0);
            int average = totalSleepMinutes/recordCount;
            String sum2 =average/60 == 0? "": average/60 + "小时";
            averageText.setText(sum2+average%60+"分钟");
            // Share of one 1440-minute day, e.g. an average of 480 minutes gives 33; a result of 0
            // is raised to 1 in the same way as the total.
            int averageProgressTarget = average*100/(60*24);
            averageProgress.animateTo(averageProgressTarget == 0 ? 1 : averageProgressTarget, 0);
            // Bands are 90 and above, 80 to 89, 70 to 79, 60 to 69, and below 60.
            if(score > 89){
                levelText.setText("极好");
            }else if(score > 79){
                levelText.setText("良好");
            }else if(score > 69){
                levelText.setText("较好");
            }else if(score > 59){
                levelText.setText("一般");
            }else{
                levelText.setText("较差");
            }
        }else{
            // With no parsed records every value shows -- and the rings go back to 0.
            scoreText.setText("--");
            sumText.setText("--");
            averageText.setText("--");
            levelText.setText("--");
            scoreProgress.animateTo(0,0);
            sumProgress.animateTo(0,0);
            averageProgress.animateTo(0,0);
        }
    }


    /**
     * 按月加载数据并显示
     */
    private void loadData(){
        // The start date is day 1; the day is then set to getActualMaximum for that month, e.g.
        // month 1 in a non-leap year gives day 28.
        calendar.set(year,month,1);
        startDate = dateFormat.format(calendar.getTime());
        calendar.set(year,month,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = dateFormat.format(calendar.getTime());
        // month is 0-based, so month plus 1 is displayed and values below 10 are zero-padded, e.g.
        // month 2 shows -03.
        if(month+1 <10){
            monthText.setText(year +"-0"+(month+1));
        }else{
            monthText.setText(year+ "-"+(month+1));
        }
        // The loading dialog opened here is closed by handler for every outcome.
        MyAlert.openDialogLoading(getActivity(), true);
        // The callbacks only post messages: what 0 means records were found, 1 that none were, 2
        // an error whose text is in obj. The Handler was created without a looper argument, so it
        // runs them on the thread that constructed the fragment.
        sleepLoader.fetchWeekStatistics(records, startDate, endDate, new SleepRecordApi.RecordCallback() {
            @Override
            public void onSuccess2(boolean isLoadMoreStrategy, String msg) {
                // records is null once onDestroy has run, so results arriving after that are
                // dropped.
                if (records == null) {
                    return;
                }
                if (records.isEmpty()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(String errorMsg) {
                Message message = new Message();
                message.what = 2;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the chart objects once; initData attaches dataSet to lineData and the chart, and
     * updateStatistics later narrows the x axis to the shown month.
     */
    private void setupChart(){

        lineData = new LineData();
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(true);
        chart.setBackgroundColor(0xff032A43);
        chart.setGridBackgroundColor(0xff032A43);
        chart.setDrawBorders(true);
        chart.setBorderColor(0xff1BCB51);
        chart.setBorderWidth(0.5f);

        xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(0xff1BCB51);
        xAxis.setDrawAxisLine(false);
        xAxis.enableGridDashedLine(3f, 3f, 0f);
        xAxis.setAxisLineColor(0xff1BCB51);
        xAxis.setGridColor(0xff1BCB51);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);

        // Defaults to 31 day labels, indices 0 to 30, until updateStatistics sets the real month
        // length.
        xAxis.setLabelCount( 31, true);
        xAxis.setAxisMaximum( 30f);
        xAxis.setAxisMinimum(0f);

        yAxis = chart.getAxisLeft();
        yAxis.setTextColor(0xff1BCB51);
        yAxis.setDrawGridLines(true);
        yAxis.enableGridDashedLine(3f, 3f, 0f);
        yAxis.setGridLineWidth(0.5f);
        yAxis.setDrawAxisLine(false);
        yAxis.setAxisLineColor(0xff1BCB51);
        yAxis.setGridColor(0xff1BCB51);
        yAxis.setDrawZeroLine(false);
        yAxis.setTextSize(8f);
        yAxis.setDrawTopYLabelEntry(true);
        // Five evenly spaced labels over 0 to 100 fall at 0, 25, 50, 75 and 100.
        yAxis.setLabelCount(5,true);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);

        entries = new ArrayList<>();

        // 横轴标签从 1 开始显示日期
        final com.github.mikephil.charting.formatter.ValueFormatter formatter = new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float dataPoint) {
                // The value is truncated to an index and shown one higher, e.g. 0.0 reads 1 and
                // 30.0 reads 31.
                int rIndex = (int) dataPoint;
                return rIndex + 1+"";
            }
        };

        xAxis.setValueFormatter(formatter);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        // Created without values; initData sets entries on it.
        dataSet = new LineDataSet(null, "");
        dataSet.setDrawCircles(true);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(0xff1F90F9);
        dataSet.setCircleRadius(2.5f);
        dataSet.setDrawValues(false);
    }


    @SuppressLint("ResourceType")
    @Override
    public void initData() {


        // The placeholder point has y of -1, below the y-axis minimum of 0 set in setupChart.
        entries.add(new Entry(0,-1));
        dataSet.setValues(entries);
        lineData.addDataSet(dataSet);
        chart.setData(lineData);

        // Each level is notified, from data set up to chart, so the chart recomputes its bounds
        // before invalidate redraws it.
        dataSet.notifyDataSetChanged();
        lineData.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();

        loadData();
    }

    /**
     * Maps levels 0 to 4 to fixed colours; any other value returns 0, which as a colour int is
     * fully transparent.
     */
    public int colorForLevel(int level){
        int color = 0;
        switch (level){
            case 0:
                color = Color.parseColor("#41d072");
                break;
            case 1:
                color = Color.parseColor("#3ac5de");
                break;
            case 2:
                color = Color.parseColor("#3486f5");
                break;
            case 3:
                color = Color.parseColor("#e2a13b");
                break;
            case 4:
                color = Color.parseColor("#e05145");
                break;
        }
        return color;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling these makes the loader callback and handler stop before they touch the views.
        entries = null;
        records = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_week_record;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the month text or the time bar toggles the picker; before showing, it gets
            // the current year and month and drops below timeDivView, 20 px lower.
            case R.id.mid:
            case R.id.time_div:
                if(monthPicker != null){
                    if(!monthPicker.isShowing()){
                        monthPicker.setYear(year);
                        monthPicker.setSelectedMonth(month);
                        monthPicker.showAsDropDown(timeDivView,0,20,0);
                    }else{
                        monthPicker.dismiss();
                    }
                }
                break;
        }
    }
    public void showMessageDialog(String title, String message){
        final NormalDialog dialog = new NormalDialog(getActivity());
        // A null or empty title leaves the dialog untitled.
        if(title != null && !title.isEmpty()) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setConfirmButton("知道了", new NormalDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Refresh and loading indicators are stopped before the records check, so they end
            // even when a late result is discarded.
            refreshLayout.finishRefresh();
            MyAlert.openDialogLoading(getActivity(), false);
            if (records == null) {
                return;
            }
            switch (msg.what){
                case 0:
                    updateStatistics();
                    break;
                // An empty month still runs updateStatistics, so the previous month's values are
                // replaced by -- before the notice appears.
                case 1:
                    updateStatistics();
                    showMessageDialog("提示","当期没有统计数据");
                    break;
                // On error the previous statistics stay on screen and only the text from onError
                // is shown.
                case 2:
                    showMessageDialog("提示", (String) msg.obj);
                    break;
            }
        }
    };
}
