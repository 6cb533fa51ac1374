/*
 * Shows one recorded night of sleep: a score ring, sleep-stage and body-position bar charts,
 * heart-rate, temperature and oxygen line charts, and paged tables of per-stage figures.
 * SleepRecordApi fills the shared recordTimeList for today or for a day picked in a calendar
 * popup. Its callback posts message 2 to messageHandler, which requests the file for the last
 * session's batch code. The reply comes back through requestCallback as message 1, and the same
 * handler fills every view and adapter from its data object. With no session, the default record
 * from DayRecordUtil is rendered instead, and the previous and next buttons move batchCode through
 * recordTimeList.
 */
package com.eldatia.activity.activity.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.mikephil.charting.charts.LineChart;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.sleep.RecordTimeData;
import com.eldatia.activity.activity.sleep.SleepRecordApi;
import com.eldatia.activity.activity.sleep.report.DailyReportDetailsActivity;
import com.eldatia.activity.adapter.RecordTimeAdapter;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.bean.DayRecordBloodOxygen;
import com.eldatia.activity.bean.DayRecordFrontalTemperature;
import com.eldatia.activity.bean.DayRecordHeartRate;
import com.eldatia.activity.bean.DayRecordSP;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.DayRecordUtil;
import com.eldatia.activity.util.LineChartHelper;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.BaseChart;
import com.eldatia.activity.view.CalendarPopupWindow;
import com.eldatia.activity.view.ChartBar;
import com.eldatia.activity.view.CircleProgressView;
import com.eldatia.activity.view.LabView;
import com.eldatia.activity.view.NormalDialog;
import com.eldatia.activity.view.calendarview.CompactCalendarView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick serves the time views, the calendar area and
 * the previous and next session buttons.
 */
public class DayRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 睡眠分期
     */
    @BindView(R.id.sleep)
    ChartBar wb_sleepBar;

    /**
     * 睡眠体位
     */
    @BindView(R.id.sleepPosition)
    ChartBar wb_sleepPosition;
    @BindView(R.id.tv_grade)
//    睡眠分数
    TextView tv_grade;

    public static String TAG = "DayRecordFragment";
    /**
     * Static, so every instance of this fragment shares one list. SleepRecordApi fills it, and its
     * last entry is the session shown first. onDestroy sets it to null, which is why every reader
     * checks for null.
     */
    public static List<RecordTimeData> recordTimeList = new ArrayList<>();

    public static int pageSize = 15;
    /**
     * Request code for the daily report screen. onActivityResult compares it with the int request
     * code by unboxing, and on a match skips the next reload.
     */
    public static Integer dailyReportRequestCode = 1;
    private String todayText;
    private Date today;
    private CalendarPopupWindow calendarPopup;
    private RecordTimeAdapter dataAdapter;
    /**
     * Batch code of the session on screen. It is empty while the default record is shown, which
     * the daily-report icon treats as no data. It is also the key the previous and next buttons
     * look up in recordTimeList.
     */
    private String batchCode = "" ;
    private SmartRefreshLayout refreshLayout;
    private TextView startTimeView;
    private TextView scoreStatusView;
    private TextView endTimeView;
    private ImageView noDataIcon;
    private ImageView dailyReportIcon;
    private Intent todayIntent;
    private LineChart hrChart;
    private LineChart boChart;
    private LineChart fhChart;
    private LineChartHelper hrChartHelper;
    private LineChartHelper boChartHelper;
    private LineChartHelper fhChartHelper;
    private CircleProgressView progressView;
    private LabView boLabel, hrLabel,fhLabel;
    /**
     * selectedCalendar holds the last calendar tap and todayCalendar the moment captured in
     * initCalendar. Their DAY_OF_YEAR values decide whether a tap lies in the future.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();
    /**
     * Handed to the calendar popup as its current date. initCalendar sets it to today, and message
     * 1 then sets it to the start of each rendered session.
     */
    private Date selectedDate;
    /**
     * Cleared by onActivityResult when the daily report returns, so the next initData skips one
     * reload; initData then sets it back to true.
     */
    private boolean refreshOnResume = true;
    private boolean isToday = true;
    private String lastDate = "";
    /**
     * Message text from the last successful fetch. It is cleared before each new fetch and on
     * error.
     */
    private String lastMessage;
    private boolean hasLoaded = false;
    /**
     * Score shown by showErrorState before any data arrives.
     */
    private int defaultScore = 0;

    @BindView(R.id.record_scroll_view)
    ScrollView mScrollView;
    /**
     * Created only on API 23 and above, where ScrollView offers setOnScrollChangeListener.
     * renderData checks the same level before touching it.
     */
    private ChartScrollListener chartScrollListener;

    /**
     * Running totals and extremes that renderData fills from the last session's sample arrays,
     * after resetting each to zero. sampleCount counts heart-rate samples only.
     */
    private int sampleCount;
    private int heartRateSum;
    private float temperatureSum;
    private int oxygenSum;
    private int maxHeartRate;
    private float maxTemperature;
    private int maxOxygen;
    private int minHeartRate;
    private float minTemperature;
    private int minOxygen;
    private LinearLayout spContainer;
    private ImageView spArrow;
    private LinearLayout boContainer;
    private ImageView boArrow;
    private ImageView fhArrow;
    private LinearLayout fhContainer;
    private LinearLayout hrContainer;
    private ImageView hrArrow;

    /**
     * Whether each detail panel is attached to its container. initContainers resets all four to
     * false, and each arrow click flips one.
     */
    private boolean boExpanded;
    private boolean spExpanded;
    private boolean fhExpanded;
    private boolean hrExpanded;
    /**
     * Detail panels inflated once in initView. The arrow listeners add them to and remove them
     * from their containers, so their adapters keep their rows while collapsed.
     */
    private View hrPlusView;
    private View tempPlusView;
    private View oxygenPlusView;
    private View spPlusView;
    private ViewPager viewPager;
    private GridView gridPageOne;
    private GridView gridPageTwo;
    @BindView(R.id.dot_l)
    View dotl ;
    @BindView(R.id.dot_r)
    View dotr ;
    /**
     * Kept across initData calls if already present, so a rebuilt view keeps the same loader.
     */
    private SleepRecordApi sleepDataLoader;
    private boolean dataLoading = false;

    /**
     * All results pass through here. Message 1 carries a JSON reply to render, 2 means the session
     * list was fetched, and 3 means the fetch failed. The no-argument Handler binds to the Looper
     * of the thread that creates the fragment, so handleMessage and its view updates run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first hides the loading dialog, whatever its outcome.
            MyAlert.openDialogLoading(getActivity(), false);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = null;
                        // This throws if obj is null, is not a JSONObject, or lacks data. The
                        // catch at the end of the case then skips the whole update and leaves the
                        // previous values on screen.
                        jsonObject = ((JSONObject) msg.obj).getJSONObject("data");
                        String meg = jsonObject.optString("meg","") ;
                        Logger2.getInstance().info("meg = "+meg);
                        Logger2.getInstance().info("currBatchCode = "+batchCode);
                        // A nonzero staMaps means the server has not finished computing the night.
                        // The break leaves the switch, so nothing on screen changes.
                        if (jsonObject.optInt("staMaps", 0) != 0) {
                            showTipDialog("提示", "睡眠数据正在计算中...请稍后刷新");
                            break;
                        }else{
                            // An empty meg marks real data, and its own beginTime and endTime are
                            // used. Any other meg swaps in the default record from DayRecordUtil;
                            // only the value default suppresses the warning dialog.
                            if(jsonObject.optString("meg","").equals("")) {
                                noDataIcon.setVisibility(View.GONE);
                                beginTime = jsonObject.optString("beginTime");
                                endTime = jsonObject.optString("endTime");
                            }else{
                                if(!meg.equals("default"))
                                showTipDialog("提示","监测异常无法获取数据,查看帮助中心正确使用设备获取数据哦~");
                                // Clearing batchCode makes the daily-report icon and the previous
                                // and next buttons treat the screen as having no session.
                                batchCode ="";
                                JSONObject defaultData= DayRecordUtil.loadDefaultDayRecord(getActivity());
                                jsonObject = defaultData.getJSONObject("data");
                                noDataIcon.setVisibility(View.VISIBLE);
                                // beginTime takes the previous day's date and endTime the current
                                // date, each followed by a fixed time of day in the dash-separated
                                // time pattern.
                                beginTime = dateFormat.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000)) + "  23-00-33";
                                endTime = dateFormat.format(new Date()) + " 06-15-21";
                            }
                        }

                        // optInt returns 0 when sleepScore is missing, so a reply without a score
                        // shows 0 and an empty ring.
                        tv_grade.setText(jsonObject.optInt("sleepScore") +"");
                        int score = jsonObject.optInt("sleepScore");
                        // getScoreStatus also recolours scoreStatusView as a side effect. Because
                        // the argument is evaluated before setText, colour and label change
                        // together.
                        scoreStatusView.setText(getScoreStatus(jsonObject.optInt("sleep_scores_status"))) ;
                        progressView.animateTo(score, 0);
                        // beginTime and endTime are parsed with the dash-separated pattern and
                        // shown as month-day hour:minute. A string that does not match throws
                        // ParseException and ends the update here.
                        startTimeView.setText(shortDateTimeFormat.format(dateTimeFormat.parse(beginTime)));
                        endTimeView.setText(shortDateTimeFormat.format(dateTimeFormat.parse(endTime)));
                        // Remembered so the calendar popup opens on the session's start day.
                        selectedDate = dateTimeFormat.parse(beginTime);
                        // Index 0 of each split is the date part, which the two log lines below
                        // report.
                        String[] times = beginTime.split(" ");
                        String[] times1 = endTime.split(" ");
                        Logger2.getInstance().log("DayFragment","startTime = "+times[0]+", mToday ="+todayText);
                        Logger2.getInstance().log("DayFragment","startTime = "+times[0]+", mToday-1 ="+previousDay(todayText));
                            // getJSONArray throws when a series is missing, so all five arrays
                            // must be present for anything below to update.
                            JSONArray tempera = jsonObject.getJSONArray("tempera") ;
                            JSONArray position = jsonObject.getJSONArray("position");
                            JSONArray oxygen = jsonObject.getJSONArray("oxygen");
                            JSONArray status = jsonObject.getJSONArray("status");
                            JSONArray heart  = jsonObject.getJSONArray("heart");
                            renderData(beginTime,endTime,tempera,position,oxygen,status,heart);
                        // First grid page: six duration items, each paired with a status word from
                        // getPositionStatus. Total record time always gets status 0.
                        sleepTimeItems.clear();
                        //总记录时长
                        sleepTimeItems.add(new SleepIndexItem("总记录时长",getPositionStatus(0),jsonObject.optString("total_record_time_str"))) ;
                        // 总睡眠时长
                        sleepTimeItems.add(new SleepIndexItem("总睡眠时长",getPositionStatus(jsonObject.optInt("total_sleep_status")),jsonObject.optString("total_sleep_time_str"))) ;
                        //浅睡时长(N1)
                        sleepTimeItems.add(new SleepIndexItem("浅睡时长(N1)",getPositionStatus(jsonObject.optInt("n1_period_status")),jsonObject.optString("n1_period_time_str"))) ;
                        //中度睡眠时长(N2)
                        sleepTimeItems.add(new SleepIndexItem("中度睡眠时长(N2)",getPositionStatus(jsonObject.optInt("n2_period_status")),jsonObject.optString("n2_period_time_str"))) ;
                        //深睡时长(N3)
                        sleepTimeItems.add(new SleepIndexItem("深睡时长(N3)",getPositionStatus(jsonObject.optInt("n3_period_status")),jsonObject.optString("n3_period_time_str"))) ;
                        //快速眼动期（REM）
                        sleepTimeItems.add(new SleepIndexItem("快速眼动期(REM)",getPositionStatus(jsonObject.optInt("rem_period_status")),jsonObject.optString("rem_period_time_str"))) ;
                        sleepTimeAdapter.notifyDataSetChanged();

                        // 觉醒次数
                        sleepIndexItems.clear();
                        // Second grid page: wake count, wake duration, sleep onset, final wake
                        // time and two percentage rates. Onset and wake times show -- when their
                        // strings are empty, and are otherwise reformatted as HH:mm:ss.
                        sleepIndexItems.add(new SleepIndexItem("觉醒次数",getPositionStatus(jsonObject.optInt("awaken_status")),jsonObject.optString("awaken_num"))) ;
                        //清醒时长(W)
                        sleepIndexItems.add(new SleepIndexItem("清醒时长(W)",getPositionStatus(jsonObject.optInt("w_period_status")),jsonObject.optString("w_period_time_str"))) ;
                        //入睡时间
                        sleepIndexItems.add(new SleepIndexItem("入睡时间",getPositionStatus(jsonObject.optInt("fall_asleep_status")),jsonObject.optString("fall_asleep_time").isEmpty() ? "--" : timeFormat.format((dateTimeFormat.parse(jsonObject.optString("fall_asleep_time")))))) ;
                        //最后醒来时间
                        sleepIndexItems.add(new SleepIndexItem("最后醒来时间",getPositionStatus(jsonObject.optInt("get_up_sleep_status")),jsonObject.optString("get_up_sleep_time").isEmpty() ? "--" : timeFormat.format((dateTimeFormat.parse(jsonObject.optString("get_up_sleep_time")))))) ;
                        //睡眠效率
                        sleepIndexItems.add(new SleepIndexItem("睡眠效率",getPositionStatus(jsonObject.optInt("sleep_efficiency_status")),jsonObject.optInt("sleep_efficiency")+"%")) ;
                        //睡眠维持率
                        sleepIndexItems.add(new SleepIndexItem("睡眠维持率",getPositionStatus(jsonObject.optInt("sleep_maintenance_status")),jsonObject.optInt("sleep_maintenance_rate")+"%")) ;
                        // The adapter was built over sleepIndexItems in initView; this call makes
                        // the grid redraw from the refilled list.
                        sleepIndexAdapter.notifyDataSetChanged();

                        //心率
//                        表头0		清醒(W)
//                        表头1		浅睡Ⅰ(N1)
//                        表头2		浅睡Ⅱ(N2)
//                        表头3		深睡(N3)
//                        表头4		REM
                        heartRateList.clear();
                        // One row per sleep stage, each with a fixed reference range. optInt gives
                        // 0 for any missing max, min or average.
                        heartRateList.add(new DayRecordHeartRate("清醒(W)","60~100",jsonObject.optInt("w_heartvalues_max"),jsonObject.optInt("w_heartvalues_min"),jsonObject.optInt("w_heartvalues_avg"))) ;
                        heartRateList.add(new DayRecordHeartRate("浅睡Ⅰ(N1)","50~80",jsonObject.optInt("n1_heartvalues_max"),jsonObject.optInt("n1_heartvalues_min"),jsonObject.optInt("n1_heartvalues_avg"))) ;
                        heartRateList.add(new DayRecordHeartRate("浅睡Ⅱ(N2)","50~80",jsonObject.optInt("n2_heartvalues_max"),jsonObject.optInt("n2_heartvalues_min"),jsonObject.optInt("n2_heartvalues_avg"))) ;
                        heartRateList.add(new DayRecordHeartRate("深睡(N3)","50~80",jsonObject.optInt("n3_heartvalues_max"),jsonObject.optInt("n3_heartvalues_min"),jsonObject.optInt("n3_heartvalues_avg"))) ;
                        heartRateList.add(new DayRecordHeartRate("REM","60~100",jsonObject.optInt("rem_heartvalues_max"),jsonObject.optInt("rem_heartvalues_min"),jsonObject.optInt("rem_heartvalues_avg"))) ;
                        heartRateAdapter.notifyDataSetChanged();
                        //额温
                        temperatureList.clear();
                        // optDouble returns NaN for missing keys, unlike the optInt rows above,
                        // which fall back to 0.
                        temperatureList.add(new DayRecordFrontalTemperature("清醒(W)","36~37",jsonObject.optDouble("w_temperatvalues_max") ,jsonObject.optDouble("w_temperatvalues_min") ,jsonObject.optDouble("w_temperatvalues_avg")));
                        temperatureList.add(new DayRecordFrontalTemperature("浅睡Ⅰ(N1)","36~37",jsonObject.optDouble("n1_temperatvalues_max"),jsonObject.optDouble("n1_temperatvalues_min"),jsonObject.optDouble("n1_temperatvalues_avg")));
                        temperatureList.add(new DayRecordFrontalTemperature("浅睡Ⅱ(N2)","36~37",jsonObject.optDouble("n2_temperatvalues_max"),jsonObject.optDouble("n2_temperatvalues_min"),jsonObject.optDouble("n2_temperatvalues_avg")));
                        temperatureList.add(new DayRecordFrontalTemperature("深睡(N3)","36~37",jsonObject.optDouble("n3_temperatvalues_max"),jsonObject.optDouble("n3_temperatvalues_min"),jsonObject.optDouble("n3_temperatvalues_avg")));
                        temperatureList.add(new DayRecordFrontalTemperature("REM","36~37",jsonObject.optDouble("rem_temperatvalues_max"),jsonObject.optDouble("rem_temperatvalues_min"),jsonObject.optDouble("rem_temperatvalues_avg")));
                        temperatureAdapter.notifyDataSetChanged();

                        //血氧
                        oxygenList.clear();
                        // All five stages share one reference range text, and missing values read
                        // as 0.
                        oxygenList.add(new DayRecordBloodOxygen("清醒(W)","95~99",jsonObject.optInt("w_oxygenvalues_max"),jsonObject.optInt("w_oxygenvalues_min"),jsonObject.optInt("w_oxygenvalues_avg"))) ;
                        oxygenList.add(new DayRecordBloodOxygen("浅睡Ⅰ(N1)","95~99",jsonObject.optInt("n1_oxygenvalues_max"),jsonObject.optInt("n1_oxygenvalues_min"),jsonObject.optInt("n1_oxygenvalues_avg"))) ;
                        oxygenList.add(new DayRecordBloodOxygen("浅睡Ⅱ(N2)","95~99",jsonObject.optInt("n2_oxygenvalues_max"),jsonObject.optInt("n2_oxygenvalues_min"),jsonObject.optInt("n2_oxygenvalues_avg"))) ;
                        oxygenList.add(new DayRecordBloodOxygen("深睡(N3)","95~99",jsonObject.optInt("n3_oxygenvalues_max"),jsonObject.optInt("n3_oxygenvalues_min"),jsonObject.optInt("n3_oxygenvalues_avg"))) ;
                        oxygenList.add(new DayRecordBloodOxygen("REM","95~99",jsonObject.optInt("rem_oxygenvalues_max"),jsonObject.optInt("rem_oxygenvalues_min"),jsonObject.optInt("rem_oxygenvalues_avg"))) ;
                        oxygenAdapter.notifyDataSetChanged();

                        //体位
                        positionList.clear();
                        // Position durations pass through as the server's strings, so a missing
                        // key yields an empty string.
                        positionList.add(new DayRecordSP("仰卧",jsonObject.optString("positionLieSupineTime"))) ;
                        positionList.add(new DayRecordSP("俯卧",jsonObject.optString("positionProstrate"))) ;
                        positionList.add(new DayRecordSP("左侧卧",jsonObject.optString("positionLeftLateralPosition"))) ;
                        positionList.add(new DayRecordSP("右侧卧",jsonObject.optString("positionRightLateralPosition")));
                        positionAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // msg.obj is not read here. The decision rests on what SleepRecordApi left in
                    // recordTimeList.
                    if (recordTimeList != null) {
                        if (recordTimeList.size() > 0) {
                            dataLoading = false ;
                            HashMap params = new HashMap<>() ;
                            // The last entry becomes the current session. With entries A, B and C,
                            // the file for C is requested, and the previous button can then step
                            // back to B.
                            batchCode = recordTimeList.get(recordTimeList.size() - 1).getBatchCode();
                            params.put("bathCode",batchCode) ;
                            RequestUtils.getInstance().postJsonBody(params ,AppConfig.SERVER_URL + "/apptable/getBathCodeFile" ,requestCallback);
                        } else {
                            // With no sessions, loadLocalData renders the default record by
                            // posting message 1.
                            recordTimeList.clear();
                            showTipDialog("提示", "当日无测试数据");
                            loadLocalData();
                        }
                        if (dataAdapter != null)
                            dataAdapter.notifyDataSetChanged();
                    }
                    break;
                // On a fetch failure the default record is shown instead.
                case 3:
                    MyAlert.openDialogLoading(getActivity(), false);
                    loadLocalData();
                    break;
            }
        }
    };

    /**
     * Network reply for one batch code. Only a non-null object whose code is 200 is forwarded as
     * message 1; any other reply is dropped here without a message.
     */
    JsonCallback requestCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject obj) {
            try {
                // getInt throws JSONException when code is absent or not numeric, and the catch
                // below then drops the reply.
                if (obj != null && obj.getInt("code") == 200) {
                    Message msg = new Message();
                    msg.obj = obj;
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                    Logger2.getInstance().log("DayRecordData" , "jsonObject = " + obj.toString()) ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // Failures and exceptions hide the loading dialog and report their text through
            // AppUtils rather than through the handler.
            MyAlert.openDialogLoading(getActivity(), false);
            AppUtils.getInstance().showLoadingAlert(getActivity(), errorMessage);
        }

        @Override
        public void onException(String exceptionMessage) {
            MyAlert.openDialogLoading(getActivity(), false);
            AppUtils.getInstance().showMessageDialog(getActivity(), exceptionMessage);
        }
    };
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Server timestamps separate hours, minutes and seconds with dashes, so parsing depends on
     * this exact pattern. shortDateTimeFormat and timeFormat are only used to render text.
     */
    private SimpleDateFormat  dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    private SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Passes SleepRecordApi results into messageHandler, and both paths end the pull-to-refresh
     * animation first. onSuccess2 stores the message text in lastMessage and posts 2; onError
     * clears lastMessage and posts 3.
     */
    private SleepRecordApi.RecordCallback sleepDataCallback = new SleepRecordApi.RecordCallback() {
        @Override
        public void onSuccess2(boolean needRequest, String message) {
            refreshLayout.finishRefresh();
            Message msg = new Message();
            msg.obj = needRequest;
            msg.what = 2;
            lastMessage = message;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onError(String message) {
            refreshLayout.finishRefresh();
            Message msg = new Message();
            msg.obj = message;
            msg.what = 3;
            lastMessage = "";
            messageHandler.sendMessage(msg);
        }
    };

    @Override
    public void initView() {
        // Must run first, because its initCalendar call sets today, which the start and end time
        // views format further down.
        initContainers();
        refreshLayout = (SmartRefreshLayout) findView(R.id.layout_refresh);
        hrChart = ((LineChart) findView(R.id.hr_chart));
        boChart = ((LineChart) findView(R.id.bo_chart));
        fhChart = ((LineChart) findView(R.id.fh_chart)) ;
        progressView = (CircleProgressView) findView(R.id.progress);
        progressView.setmProgressColor(Color.parseColor("#12E4FF"));
        boLabel = (LabView) findView(R.id.bo_label);
        hrLabel = (LabView) findView(R.id.hr_label);
        fhLabel = (LabView) findView(R.id.fh_label) ;
        findView(R.id.time_div).setOnClickListener(this);
        findView(R.id.month_pre).setOnClickListener(this);
        findView(R.id.month_next).setOnClickListener(this);
        dailyReportIcon = (ImageView) findView(R.id.img_daily_report_info);
        scoreStatusView = (TextView) findView(R.id.tv_score_status) ;

        //简要指标界面
        viewPager = (ViewPager) findView(R.id.vp) ;
        // Both grid pages are inflated from the same layout with no parent and handed to the
        // ViewPager, which attaches them itself.
        gridPageOne = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.vp_grid,null) ;
        gridPageTwo = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.vp_grid,null) ;

        endTimeView = (TextView) findView(R.id.tv_end);
        startTimeView = (TextView) findView(R.id.tv_start);
        startTimeView.setText(shortDateTimeFormat.format(today));
        endTimeView.setText(shortDateTimeFormat.format(today));
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        findView(R.id.mid).setOnClickListener(this);
        sleepTimeAdapter = new DayTabAdapter(getActivity(),sleepTimeItems) ;
        gridPageOne.setAdapter(sleepTimeAdapter);
        sleepIndexAdapter = new DayTabAdapter(getActivity(),sleepIndexItems) ;
        gridPageTwo.setAdapter(sleepIndexAdapter);
        noDataIcon = (ImageView) findView(R.id.eg);
        // Registered only when the host is MainActivity. The more button opens TodayRecordActivity
        // with request code 17 and the current batch code, and onActivityResult handles the batch
        // code it returns.
        if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recordTimeList!=null && recordTimeList.size()>0) {
                    todayIntent = new Intent(getActivity(), TodayRecordActivity.class);
                    todayIntent.putExtra("code",batchCode) ;
                    startActivityForResult(todayIntent,17);
                }else{
                    showTipDialog("提示","当日无测试数据");
                }
            }
        });
        // Fixed two-page adapter. instantiateItem attaches the prebuilt grid at that index and
        // returns that same view as its key, so isViewFromObject compares by identity.
        final List<View> pages = new ArrayList<>() ;
        pages.add(gridPageOne) ;
        pages.add(gridPageTwo) ;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2 ;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o ;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position) ;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Highlights the left dot on page 0 and the right dot on page 1.
                dotl.setBackground((i == 0) ? getActivity().getResources().getDrawable(R.drawable.ic_vp_dot_choosed): getActivity().getResources().getDrawable(R.drawable.ic_vp_dot));
                dotr.setBackground((i == 1) ? getActivity().getResources().getDrawable(R.drawable.ic_vp_dot_choosed): getActivity().getResources().getDrawable(R.drawable.ic_vp_dot));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        //加载加号监测项
        hrPlusView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_plus, null) ;
        tempPlusView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_plus, null) ;
        oxygenPlusView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_plus, null) ;
        // Heart rate, temperature and oxygen share one panel layout. Body position uses its own
        // layout, whose RecyclerView has a different id.
        spPlusView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_plus_sp, null) ;
        ((TextView)hrPlusView.findViewById(R.id.label_1)).setText("心率") ;
        // Each panel gets its own adapter over a list that messageHandler refills and notifies on
        // every render.
        heartRateAdapter = new DayRecordHeartRateAdapter(getActivity(),heartRateList);
        RecyclerView recyclerView = (RecyclerView) hrPlusView.findViewById(R.id.record_plus_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(heartRateAdapter);

        ((TextView)tempPlusView.findViewById(R.id.label_1)).setText("额温") ;
        temperatureAdapter = new FrontalTemperatureAdapter(getActivity(),temperatureList);
        RecyclerView recyclerView1 = (RecyclerView) tempPlusView.findViewById(R.id.record_plus_data);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView1.setAdapter(temperatureAdapter);


        ((TextView)oxygenPlusView.findViewById(R.id.label_1)).setText("血氧") ;
        oxygenAdapter = new BloodOxygenAdapter(getActivity(),oxygenList);
        RecyclerView recyclerView2 = (RecyclerView) oxygenPlusView.findViewById(R.id.record_plus_data) ;
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView2.setAdapter(oxygenAdapter);

        positionAdapter = new DayRecordSpAdapter(getActivity(),positionList);
        RecyclerView recyclerView3 = (RecyclerView) spPlusView.findViewById(R.id.record_plus_data_sp) ;
        recyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView3.setAdapter(positionAdapter);

        // Needs refreshLayout, which is looked up earlier in this method.
        initRefresh() ;
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Without a network connection the refresh ends at once with a toast. Otherwise
                // loadSleepData reloads today's sessions, and the callback calls finishRefresh.
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    refreshlayout.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                } else {
                    loadSleepData();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initData() {
        // Keeps an existing loader when initData runs again.
        sleepDataLoader = sleepDataLoader == null ? new SleepRecordApi() : sleepDataLoader;
        initCharts();
        // Shows defaultScore in the text and the ring with the abnormal status label, so the
        // screen has a starting state before the load finishes.
        showErrorState("0分", "0", "0", "0", "0", "0");
        dailyReportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or blank batchCode means the default record is showing, so the report
                // is not opened.
                if(!TextUtils.isEmpty(batchCode.trim().toString())) {
                    Intent intent = new Intent(getActivity(), DailyReportDetailsActivity.class);
                    intent.putExtra("batchCode", batchCode);
                    startActivityForResult(intent, dailyReportRequestCode);
                }else {
                    showTipDialog("提示", "今天没有数据，请点击时间选择其它日期");
                }
            }
        });
        // After a return from the daily report, this pass skips the load and re-arms the flag for
        // the next one.
        if (refreshOnResume) {
            loadSleepData();
        } else {
            refreshOnResume = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the daily report only blocks the next reload. Returning from the record
        // list with code 17 requests the chosen batch code, unless it is already the one on
        // screen.
        if (requestCode == dailyReportRequestCode) {
            refreshOnResume = false;
        }
        else if(requestCode == 17) {
            if(data!=null) {
                //请求网络获取数据
            if(batchCode != null && batchCode.equals(data.getStringExtra("batchCode"))) {
                return;
            }else{
                HashMap params = new HashMap<>() ;
                // The new code becomes current before the request, so the previous and next
                // buttons step from it.
                batchCode = data.getStringExtra("batchCode");
                params.put("bathCode",batchCode) ;
                RequestUtils.getInstance().postJsonBody(params ,AppConfig.SERVER_URL + "/apptable/getBathCodeFile" ,requestCallback);
            }
            }
        }
        Logger2.getInstance().log("DayRecord" , "onActivityResult") ;
    }

    /**
     * 初始化各监测项的容器，点击箭头展开或收起详情
     */
    private void initContainers() {
        initCalendar();
        // setOnScrollChangeListener exists only from API 23. A listener from an earlier call is
        // emptied instead of being registered again, because renderData re-adds the charts.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            if (chartScrollListener == null) {
                chartScrollListener = new ChartScrollListener() ;
                mScrollView.setOnScrollChangeListener(chartScrollListener);
            } else {
                chartScrollListener.clearChartViews();
            }
        }

        spContainer = (LinearLayout) findView(R.id.ll_sp);
        spArrow = (ImageView)  findView(R.id.iv_sp_down);
        boContainer = (LinearLayout)  findView(R.id.ll_bo);
        boArrow = (ImageView)  findView(R.id.iv_bo_down);
        fhArrow = (ImageView)  findView(R.id.iv_fh_down);
        fhContainer = (LinearLayout)  findView(R.id.ll_fh);
        hrContainer = (LinearLayout)  findView(R.id.ll_hr);
        hrArrow = (ImageView)  findView(R.id.iv_hr_down);

        // Resets every panel to collapsed each time the containers are set up.
        hrExpanded = false;
        fhExpanded = false;
        boExpanded = false;
        spExpanded = false ;
        // Each arrow toggles its panel. When collapsed, it adds the prebuilt panel and shows the
        // up icon; when expanded, it removes the panel and shows the down icon. The flag tracks
        // attachment, so a panel is not added twice through this listener.
        spArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!spExpanded) {
                    spContainer.addView(spPlusView);
                    spArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_up));
                    spExpanded = true;
                }else {
                    spArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_down));
                    spContainer.removeView(spPlusView);
                    spExpanded = false;
                }
            }
        });
        boArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!boExpanded) {
                    boContainer.addView(oxygenPlusView);
                    boArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_up));
                    boExpanded = true;
                }else {
                    boArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_down));
                    boContainer.removeView(oxygenPlusView);
                    boExpanded = false;
                }
            }
        });
        fhArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!fhExpanded) {
                    fhContainer.addView(tempPlusView);
                    fhArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_up));
                    fhExpanded = true;
                }else {
                    fhArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_down));
                    fhContainer.removeView(tempPlusView);
                    fhExpanded = false;
                }
            }
        });
        hrArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!hrExpanded) {
                    hrArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_up));
                    hrContainer.addView(hrPlusView);
                    hrExpanded = true;
                }else {
                    hrArrow.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_record_down));
                    hrContainer.removeView(hrPlusView);
                    hrExpanded = false;
                }

            }
        });
    }

    private void initCalendar() {
        // Fixes today, todayText and todayCalendar, which the future-date check and the
        // today-or-other-day branch in onDayClick read later.
        today = new Date(System.currentTimeMillis());
        selectedDate = today;
        todayText = dateFormat.format(today);
        todayCalendar.setTime(today);
        /* 日历初始化 */
        calendarPopup = new CalendarPopupWindow(getActivity(), today);
        calendarPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        calendarPopup.setFocusable(true);
        calendarPopup.setCalendarListener(new CompactCalendarView.CalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // selectedCalendar is set before the future-date check, so it also holds taps that
                // are then rejected.
                selectedCalendar.setTime(dateClicked);
                calendarPopup.dismiss();
                // 如果点击的是今天以后的日期，则不处理
                if (dateClicked.getYear() > today.getYear())
                    return;
                // Rejects days after today. A later year returns at once; within the same year, a
                // larger day-of-year such as 121 against today's 120 also returns. An earlier year
                // always passes.
                if (dateClicked.getYear() == today.getYear() && selectedCalendar.get(Calendar.DAY_OF_YEAR) > todayCalendar.get(Calendar.DAY_OF_YEAR))
                    return;
                lastMessage = "";
                // Today's date uses the recent-records query, and any other past day is queried by
                // its yyyy-MM-dd text. Both clear the shared list first and end in message 2 or 3.
                if (todayText.equals(dateFormat.format(dateClicked))) {
                    MyAlert.openDialogLoading(getActivity(), true);
                    isToday = true;
                    recordTimeList.clear();
                    sleepDataLoader.fetchRecentRecords(recordTimeList, sleepDataCallback);
                } else {
                    isToday = false;
                    MyAlert.openDialogLoading(getActivity(), true);
                    recordTimeList.clear();
                    sleepDataLoader.fetchRecordsByDate(recordTimeList, dateFormat.format(dateClicked), sleepDataCallback);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Month scrolling only refreshes the popup's label.
                calendarPopup.updateMonthLabel();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log(TAG ,"dayFragment = "+isVisibleToUser) ;
    }


    @Override
    public void onResume() {
        super.onResume();
         Logger2.getInstance().log("dayFragment" ,"onResume") ;
    }

    private void loadSleepData() {
        /* 加载数据 */
        MyAlert.openDialogLoading(getActivity(), true);
        // onDestroy can leave the static list null, so it is recreated before being cleared and
        // handed to the loader.
        if (recordTimeList == null)
            recordTimeList = new ArrayList<>();
        recordTimeList.clear();
        lastMessage = "";
        sleepDataLoader.fetchRecentRecords(recordTimeList, sleepDataCallback);
    }

    private void initCharts() {
        // Five stage colours for the sleep bar; its row labels run from N3 first to W last.
        int[] markers = {R.color.brain_w_p, R.color.brain_rem_p, R.color.brain_n1_p, R.color.brain_n2_p,
                R.color.brain_n3_p};
        wb_sleepBar.setLabels(null).setRowLabels(new String[]{"N3", "N2", "N1", "REM", "W"}).setMarkers(markers).setTitle(null, null).start();
        // The position bar uses mode 1, with seven row labels and seven matching colours.
        wb_sleepPosition.setLevels(null).setMode(1).setRowLabels(
                new String[]{"运动", "俯卧", "左侧卧", "右侧卧", "仰卧", "倒立", "直立"})
                .setMarkers(new int[]{R.color.brain_rem, R.color.brain_w,R.color.brain_n1,R.color.brain_n2,
                        R.color.brain_n3,R.color.red,R.color.green}).setTitle(null, null).start();

//        这是额温折线
        fhChartHelper = new LineChartHelper(fhChart, 1);
        // Value ranges are 15 to 42 for temperature, 30 to 180 for heart rate and 70 to 100 for
        // oxygen. renderData rebuilds these helpers with the same ranges.
        fhChartHelper.setRange(15.0F, 42.0F);
        fhChartHelper.initChart();

        // 这是心率折线图
        hrChartHelper = new LineChartHelper(hrChart, 2);
        hrChartHelper.setRange(30.0F, 180.0F);
        hrChartHelper.initChart();

        // 这是血氧折线
        boChartHelper = new LineChartHelper(boChart, 3);
        boChartHelper.setRange(70.0F, 100.0F);
        boChartHelper.initChart();
    }

    private void showErrorState(String score, String hr, String temp, String flap, String snore, String time) {
        // Only the score text, status label and ring are touched; the charts and tables keep
        // whatever they held.
        tv_grade.setText("" + defaultScore);
        scoreStatusView.setText("异常") ;
        progressView.animateTo(defaultScore, 0);
    }

    private void loadLocalData() {
        // Marks that the default record is being loaded; the message 2 branch clears it when real
        // sessions exist.
        dataLoading = true;
        JSONObject returnData= null;
        try {
            returnData = DayRecordUtil.loadDefaultDayRecord(getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure null is posted. The handler then fails on the null object, and its
            // catch leaves the screen unchanged.
            returnData = null;
        }
        Message msg = new Message();
        msg.obj = returnData;
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }

    private String[] buildTimeLabels(String startTime,String endTime) {
        // Nine axis labels spaced over eight equal intervals in seconds. For example, 22:00:00 to
        // 06:00:00 the next day is 28800 seconds, a step of 3600, giving labels 22:00, 23:00
        // through 06:00. The method returns null when either time fails to parse.
        String[] labels = new String[9];
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Long start = dateFormat.parse(startTime).getTime() / 1000;
            Long end = dateFormat.parse(endTime).getTime() / 1000;
            // (end - start) / 8 is long division before widening to float, so up to seven seconds
            // are dropped. The first and last labels use the exact endpoints instead.
            float step = ((end - start) / 8);
            for (int i = 0; i < 9; i++) {
                if (i == 0)
                    labels[i] = formatHour(start);
                else if (i == 8)
                    labels[i] = formatHour(end);
                else
                    labels[i] = formatHour(start+ (int) (step * i));
            }
        } catch (Exception e) {
            labels = null;
            e.printStackTrace() ;
        }
        return labels;
    }

    private String formatHour(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Appending the text 000 to the seconds turns them into milliseconds. The result is
        // formatted in the device's default time zone.
        long l_time = Long.valueOf(seconds + "000");
        return format.format(new Date(l_time));
    }

    private void renderData(String startTime, String endTime, JSONArray temperatura, JSONArray position,
                            JSONArray oxygen, JSONArray statusArray,JSONArray heartJson) {
        // Draws the five series against one set of time labels, in the order sleep stages, heart
        // rate, temperature, oxygen and position, and records statistics for the three numeric
        // series. timeLabels is null when the times fail to parse and is passed to every chart as
        // it is.
        int[] positionsLabels = null;
        String[] timeLabels = buildTimeLabels(startTime,endTime) ;//时间
        ArrayList<Integer> hearts = new ArrayList<>();
        ArrayList<Float> temps = new ArrayList<>();
        ArrayList<Integer> oxygens = new ArrayList<>();

        // Resets the statistics before each render, so an empty series leaves zeros rather than
        // the previous session's values.
        sampleCount = 0;
        heartRateSum = 0;
        temperatureSum = 0;
        oxygenSum = 0;
        maxHeartRate = 0;
        maxTemperature = 0;
        maxOxygen = 0;
        minHeartRate = 0;
        minTemperature = 0;
        minOxygen = 0;
        //首先，是睡眠阶段的状态
        if(statusArray!=null && statusArray.length() > 0) {
            // Turns the JSON array text into plain tokens. ["W","N1","N1"] becomes W,N1,N1 once
            // brackets and quotes are stripped, then splits into three labels.
            String[] status = statusArray.toString().replaceAll("[\\[\\]\"]","").split(",") ;
            wb_sleepBar.setLabels(status) ;
        }else {
            wb_sleepBar.setLabels(null) ;
        }
        wb_sleepBar.setColumnLabels(timeLabels);
        wb_sleepBar.setStarted(false).start();


        //其次是心率
        for (int i = 0; i < heartJson.length(); i++) {
            int beats = heartJson.optInt(i);
            hearts.add(beats);
            sampleCount++;
            heartRateSum += beats;
            // The first sample seeds both extremes, so only the samples themselves are compared.
            // With 62, 58 and 71, max is 71, min is 58, the sum is 191 and sampleCount is 3.
            if (i == 0) {
                maxHeartRate = minHeartRate = beats;
            } else {
                maxHeartRate = Math.max(maxHeartRate, beats);
                minHeartRate = Math.min(minHeartRate, beats);
            }
        }
        // A fresh helper is built for each render, and then the range, setup and data are applied
        // to it.
        hrChartHelper = new LineChartHelper(hrChart, 2);
        hrChartHelper.setRange(30.0F, 180.0F);
        hrChartHelper.initChart();
        hrChartHelper.setIntData(hearts);
        hrLabel.setLabelXStrs(timeLabels);
        //再者是额温
        for (int i = 0; i < temperatura.length(); i++) {
            // Values are read as strings and parsed. A non-numeric entry throws
            // NumberFormatException, which ends this render and is caught in the handler.
            float temp = Float.parseFloat(temperatura.optString(i));
            temps.add(temp);
            temperatureSum += temp;
            if (i == 0) {
                maxTemperature = minTemperature = temp;
            } else {
                maxTemperature = Math.max(maxTemperature, temp);
                minTemperature = Math.min(minTemperature, temp);
            }
        }
        fhChartHelper = new LineChartHelper(fhChart, 1);
        fhChartHelper.initChart();
        fhChartHelper.setRange(15.0F, 42.0F);
        fhChartHelper.setFloatData(temps);
        fhLabel.setLabelXStrs(timeLabels);

        //再者是血氧
        for (int i = 0; i < oxygen.length(); i++) {
            int oxygenValue = oxygen.optInt(i);
            oxygens.add(oxygenValue);
            oxygenSum += oxygenValue;
            if (i == 0) {
                maxOxygen = minOxygen = oxygenValue;
            } else {
                maxOxygen = Math.max(maxOxygen, oxygenValue);
                minOxygen = Math.min(minOxygen, oxygenValue);
            }
        }
        boChartHelper = new LineChartHelper(boChart, 3);
        boChartHelper.initChart();
        boChartHelper.setRange(70.0F, 100.0F);
        boChartHelper.setIntData(oxygens);
        boLabel.setLabelXStrs(timeLabels);

        //最后是体位
        if (position != null && position.length() > 0) {
            try {
                // Position codes are copied into an int array. If one is not an integer, getInt
                // throws, and the partly filled array, with zeros from the failing index on, is
                // still passed on.
                positionsLabels = new int[position.length()];
                for (int i = 0; i < position.length(); i++) {
                    positionsLabels[i] = position.getInt(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wb_sleepPosition.setLevels(positionsLabels);
        } else {
            wb_sleepPosition.setLevels(null);
        }
        wb_sleepPosition.setColumnLabels(timeLabels);
        wb_sleepPosition.setMode(1).setStarted(false).start();

        // On API 23 and above, the scroll listener is re-seeded with just these two bar charts, so
        // scrolling the page calls start on them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            chartScrollListener.clearChartViews() ;
            chartScrollListener.addChartView(wb_sleepBar);
            chartScrollListener.addChartView(wb_sleepPosition) ;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    class ChartScrollListener implements  View.OnScrollChangeListener {
        private List<View> chartViews = new ArrayList<>() ;

        public ChartScrollListener addChartView(View chart){
            // The null branch recreates the list, and contains keeps a view from being added
            // twice.
            if(chartViews!=null) {
                if (!chartViews.contains(chart))
                    chartViews.add(chart);
            }else {
                chartViews = new ArrayList<>() ;
                chartViews.add(chart) ;
            }
            return this ;
        }
        public void clearChartViews(){
            if(chartViews!=null)
            chartViews.clear() ;
        }
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
           if(chartViews!=null && chartViews.size() >0) {
               for(int i = 0 ; i < chartViews.size() ; i ++) {
                   if(chartViews.get(i) instanceof  BaseChart) {
                       ((BaseChart) chartViews.get(i)).start();
                   }
               }
           }
        }
    }

    private String getScoreStatus(int scoreStatus) {
        // Maps status codes 0 to 4 to a label and sets the status view's colour as a side effect.
        // Any other code returns an empty string and keeps the previous colour.
        String status = "" ;
        switch (scoreStatus) {
            case 0:
                scoreStatusView.setTextColor(getResources().getColor(R.color.report_status_nice)) ;
                status = "极好";
                break;
            case 1:
                scoreStatusView.setTextColor(getResources().getColor(R.color.label_selected)) ;
                status = "良好";
                break;
            case 2:
                status = "较好" ;
                scoreStatusView.setTextColor(getResources().getColor(R.color.report_status_worse)) ;
                break;
            case 3:
                status = "一般";
                scoreStatusView.setTextColor(getResources().getColor(R.color.report_status_more_worse)) ;
                break;
            case 4:
                status = "较差";
                scoreStatusView.setTextColor(getResources().getColor(R.color.default_gray)) ;
                break;
        }
        return status ;
    }

    @Override
    public void onPause() {
        super.onPause();
         Logger2.getInstance().log("dayFragment" ,"onPause()") ;
    }

    @Override
    public void onStop() {
        super.onStop();
         Logger2.getInstance().log("dayFragment" ,"onStop()") ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
         Logger2.getInstance().log("dayFragment" ,"onDestroyView()") ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list is dropped with the fragment. Other code null-checks it, and
        // loadSleepData recreates it.
        recordTimeList = null ;
         Logger2.getInstance().log("dayFragment" ,"onDestroy()") ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
         Logger2.getInstance().log("dayFragment" ,"onDetach()") ;
    }

    /**
     * 获取前一天日期
     * @param time 格式字符串时间
     * @return 返回格式字符串时间
     */
    private String previousDay(String time){
        // Parses a yyyy-MM-dd string and steps back one day through Calendar, so month and year
        // boundaries roll over. It is called only from the log lines in messageHandler.
        String preDay = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;
        Date d = null;
        try {
            d = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, -1);
        preDay = sdf.format(cal.getTime());
        return preDay;
    }
    /**
     * Start and end of the rendered session in the server's dash-separated format. Message 1 sets
     * them, and its formatting and renderData read them.
     */
    private String beginTime ;
    private String endTime;
    /**
     * Row data for the four detail panels and the two grid pages; messageHandler clears and
     * refills each list on every render.
     */
    List<DayRecordHeartRate> heartRateList = new ArrayList<>() ;
    List<DayRecordFrontalTemperature> temperatureList = new ArrayList<>() ;
    List<DayRecordBloodOxygen> oxygenList = new ArrayList<>() ;
    List<DayRecordSP> positionList = new ArrayList<>() ;
    ArrayList sleepTimeItems = new ArrayList<>() ;
    ArrayList<SleepIndexItem> sleepIndexItems = new ArrayList<>() ;
    /**
     * Created in initView over the lists above and notified by messageHandler after each refill.
     */
    DayRecordHeartRateAdapter heartRateAdapter ;
    BloodOxygenAdapter oxygenAdapter ;
    FrontalTemperatureAdapter temperatureAdapter ;
    DayRecordSpAdapter positionAdapter ;
    DayTabAdapter sleepTimeAdapter ;
    DayTabAdapter sleepIndexAdapter ;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mid:
            case R.id.time_div:
            case R.id.tv_start:
            case R.id.tv_end:
                // Any of these four views toggles the calendar popup after pointing it at the
                // rendered session's start day. The popup is shown below the start time view with
                // a 20-pixel vertical offset.
                calendarPopup.setCurrentDate(selectedDate);
                if (calendarPopup != null) {
                    if (calendarPopup.isShowing()) {
                        calendarPopup.dismiss();
                    } else {
                        calendarPopup.updateMonthLabel();
                        calendarPopup.showAsDropDown(startTimeView, 0, 20, Gravity.TOP);
                    }
                }
                break;
            case R.id.month_pre:
                // Finds the current batchCode in the list and, unless it is the first entry,
                // requests the entry before it. The loop carries on after a match, but the new
                // code belongs to an earlier index, so later entries do not match it again unless
                // codes repeat.
                if(recordTimeList!=null && recordTimeList.size()>0) {
                    HashMap params = new HashMap<>() ;
                    for(int i=0;i < recordTimeList.size() ;i ++) {
                        if (batchCode.equals(recordTimeList.get(i).getBatchCode())) {
                            if (i > 0) {
                                batchCode = recordTimeList.get(i - 1).getBatchCode();
                                params.put("bathCode", batchCode);
                                RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/apptable/getBathCodeFile", requestCallback);
                            }
                        }
                    }
                }
                break;
            case R.id.month_next:
                if(recordTimeList!=null && recordTimeList.size()>0) {
                    HashMap params = new HashMap<>();
                    for (int i = 0; i < recordTimeList.size(); i++) {
                        // Moves to the following entry; at the last entry nothing happens.
                        if (batchCode.equals(recordTimeList.get(i).getBatchCode())) {
                            if (i < recordTimeList.size() - 1) {
                                batchCode = recordTimeList.get(i + 1).getBatchCode();
                                params.put("bathCode", batchCode);
                                // The break is required. batchCode now equals entry i+1, so
                                // without it the next iteration would match again and walk to the
                                // end of the list. With A, B and C and A current, the result is B
                                // rather than C.
                                RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/apptable/getBathCodeFile", requestCallback);
                                // 只前进一条记录
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    //弹框
    public void showTipDialog(String title, String message){
        // Builds a fresh dialog for each call. The title is skipped when null or empty, and the
        // single confirm button only dismisses the dialog.
        final NormalDialog dialog = new NormalDialog(getActivity());
        if (title!=null&&!title.isEmpty())
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setConfirmButton("知道了", new NormalDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Maps codes 0 to 6 to the status words used by every grid item, not only positions. Any other
     * code gives an empty string.
     */
    private String getPositionStatus(int pos) {
        String status = "" ;
        switch (pos) {
            case 0:
                status = "正常";
                break;
            case 1:
                status  = "偏少" ;
                break;
            case 2:
                status = "偏多";
                break;
            case 3:
                status = "偏早" ;
                break;
            case 4:
                status = "偏晚" ;
                break;
            case 5:
                status ="偏低" ;
                break ;
            case 6:
                status = "偏高" ;
                break ;
        }
        return status ;
    }
}
