/*
 * Shows one night's sleep report for the batch code passed in the launching Intent, with the
 * user's profile beside it. onCreate registers on the default EventBus, finds the views and starts
 * the report request. A parsed report is announced with an EventBean tagged
 * tag_get_daily_report_success, and onEventMainThread answers by filling the report views and only
 * then requesting the user info. That second request posts tag_get_user_info_success, which fills
 * the profile views, so the two requests run one after the other. The registration made in
 * onCreate is undone in onDestroy.
 */
package com.eldatia.activity.activity.sleep.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.SleepReportDetails;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日报告详情
 */
public class DailyReportDetailsActivity extends BaseActivity {

    private ImageView backButton;
    private TextView scoreText;
    private TextView gradeText;
    private TextView userNameText;
    private TextView genderText;
    private TextView ageText;
    private TextView heightText;
    private TextView weightText;
    private TextView locationText;

    private TextView detectionTimeText;
    private TextView allSleepTimeText;
    private TextView allSleepTimeJudge;
    private TextView allSleepTimeDesc;
    private TextView sleepStartTime;
    private TextView sleepStartJudge;
    private TextView sleepStartDesc;
    private TextView deepSleepTime;
    private TextView deepSleepJudge;
    private TextView deepSleepDesc;
    private TextView awakeTimeText;
    private TextView awakeJudge;
    private TextView awakeDesc;
    private TextView latencyTime;
    private TextView latencyJudge;
    private TextView latencyDesc;
    private TextView remLatencyTime;
    private TextView remLatencyJudge;
    private TextView remLatencyDesc;
    private TextView sleepEfficiency;
    private TextView sleepEfficiencyJudge;
    private TextView sleepEfficiencyDesc;
    private TextView heartRateLowest;
    private TextView heartRateHighest;
    private TextView heartDesc;
    private TextView spo2Lowest;
    private TextView spo2Desc;

    private TextView headTempNormal;
    private TextView headTempHigh;
    private TextView headTempHighest;
    private TextView headTempDesc;

    private TextView bodyPositionData;
    private TextView bodyPositionDesc;

    /**
     * Set only by a successful report parse and read by bindReportData, which dereferences it
     * without a null check.
     */
    private SleepReportDetails sleepReportDetails;
    /**
     * Set by loadUserInfo and read by bindUserInfo after the user-info event arrives.
     */
    private UserBean user;
    /**
     * findViews replaces this with the Intent extra, which is null when the extra is absent.
     */
    private String batchCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report_details);
        // Registration must come before loadDailyReport, because the request's success is
        // delivered back to this activity through onEventMainThread.
        EventBus.getDefault().register(this);
        // findViews must run first, because it both looks up every view and reads batchCode, which
        // loadDailyReport sends.
        findViews();
        initBackButton();
        loadDailyReport();
    }

    private void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Copies each metric into three views: its value, its judgement label and a description
     * paragraph. Each description is prefixed with two ideographic spaces as a first-line indent.
     * This runs only from the report event, after sleepReportDetails has been set.
     */
    private void bindReportData() {
        allSleepTimeText.setText(sleepReportDetails.getUserAllTime());
        allSleepTimeJudge.setText(sleepReportDetails.getUserAllTimeStatus());
        allSleepTimeDesc.setText("　　" + sleepReportDetails.getIndexDetailsSleepAll());

        sleepStartTime.setText(sleepReportDetails.getFallTime());
        sleepStartJudge.setText(sleepReportDetails.getFallStatus());
        sleepStartDesc.setText("　　" + sleepReportDetails.getIndexDetailsFALL_TIME());

        deepSleepTime.setText(sleepReportDetails.getDeepTime());
        deepSleepJudge.setText(sleepReportDetails.getDeepStatus());
        deepSleepDesc.setText("　　" + sleepReportDetails.getIndexDetailsN3_TIME());

        awakeTimeText.setText(sleepReportDetails.getAwakenTimes());
        awakeJudge.setText(sleepReportDetails.getAwakenStatus());
        awakeDesc.setText("　　" + sleepReportDetails.getIndexDetailsW_TIME());

        latencyTime.setText(sleepReportDetails.getLurkTime());
        latencyJudge.setText(sleepReportDetails.getLurkStatus());
        latencyDesc.setText("　　" + sleepReportDetails.getIndexDetailsW_AND_N1());

        remLatencyTime.setText(sleepReportDetails.getREMlurkTime());
        remLatencyJudge.setText(sleepReportDetails.getREMlurkStatus());
        remLatencyDesc.setText("　　" + sleepReportDetails.getIndexDetailsREM_TIME());

        sleepEfficiency.setText(sleepReportDetails.getSleepEfficiency());
        sleepEfficiencyJudge.setText(sleepReportDetails.getSleepEfficiencyStatus());
        sleepEfficiencyDesc.setText("　　" + sleepReportDetails.getIndexDetailsSLEEP_EFFICENCY());

        heartRateHighest.setText("睡眠期间最高心率：" + sleepReportDetails.getHeartMax() + "次/分钟" + ",心率" + sleepReportDetails.getHeartMaxStatus());
        heartRateLowest.setText("睡眠期间最低心率：" + sleepReportDetails.getHeartMin() + "次/分钟" + ",心率" + sleepReportDetails.getHeartMinStatus());
        heartDesc.setText("　　" + sleepReportDetails.getIndexDetailsHEART());

        spo2Lowest.setText("睡眠期间最低血氧：" + sleepReportDetails.getOxygenSaturationMin() + "," + "血氧" + sleepReportDetails.getOxygenSaturationMinStatus());
        spo2Desc.setText("　　" + sleepReportDetails.getIndexDetailsBLOOD());

        // An empty duration string falls back to 0分钟 and drops the status word. For example, an
        // empty getHighMinute shows the range with 0分钟 and no 偏高 suffix.
        if (!"".equals(sleepReportDetails.getNorsMinute())) {
            headTempNormal.setText("额温35.5℃-37.5℃ 总时长：" + sleepReportDetails.getNorsMinute() + "，正常");
        } else {
            headTempNormal.setText("额温35.5℃-37.5℃ 总时长：" + "0分钟");
        }
        if (!"".equals(sleepReportDetails.getHighMinute())) {
            headTempHigh.setText("额温37.5℃-38.0℃ 总时长：" + sleepReportDetails.getHighMinute() + "，偏高");
        } else {
            headTempHigh.setText("额温37.5℃-38.0℃ 总时长：" + "0分钟");
        }
        if (!"".equals(sleepReportDetails.getHaveMinute())) {
            headTempHighest.setText("额温38.0℃以上 总时长：" + sleepReportDetails.getHaveMinute() + "，有发烧症状");
        } else {
            headTempHighest.setText("额温38.0℃以上 总时长：" + "0分钟");
        }
        headTempDesc.setText("　　" + sleepReportDetails.getIndexDetailsFRONTAL());


        // The text combines the position status code with its minute string; formatPositionStatus
        // holds the code table.
        bodyPositionData.setText(formatPositionStatus(sleepReportDetails.getMaxPositionStatus(), sleepReportDetails.getMaxPositionMinuteStr()));
        bodyPositionDesc.setText("　　" + sleepReportDetails.getIndexDetailsPOSITION());

        scoreText.setText(sleepReportDetails.getSleepScore());
        detectionTimeText.setText(sleepReportDetails.getBeginTime() + " ~ " + sleepReportDetails.getEndTime());
        // formatGradeLabel also sets the colour of gradeText, so this line changes both its text
        // and its colour.
        gradeText.setText(formatGradeLabel(sleepReportDetails.getSleepScoreStatus()));
    }

    private void findViews() {
        // batchCode is read here, inside findViews, so it is ready before loadDailyReport builds
        // the request body.
        batchCode = getIntent().getStringExtra("batchCode");
        backButton = findViewById(R.id.iv_prev);
        scoreText = findViewById(R.id.tv_daily_report_overall_rating);
        gradeText = findViewById(R.id.tv_daily_report_grade);
        userNameText = findViewById(R.id.tv_daily_report_user_name);
        genderText = findViewById(R.id.tv_daily_report_user_gender);
        ageText = findViewById(R.id.tv_daily_report_user_age);
        heightText = findViewById(R.id.tv_daily_report_user_height);
        weightText = findViewById(R.id.tv_daily_report_user_weight);
        locationText = findViewById(R.id.tv_daily_report_user_loc);

        detectionTimeText = findViewById(R.id.tv_daily_report_user_detection_time);
        allSleepTimeText = findViewById(R.id.tv_daily_report_all_sleep_time);
        allSleepTimeJudge = findViewById(R.id.tv_daily_report_all_sleep_time_judge);
        allSleepTimeDesc = findViewById(R.id.tv_daily_report_all_sleep_time_desc);
        sleepStartTime = findViewById(R.id.tv_daily_report_sleep_start_time);
        sleepStartJudge = findViewById(R.id.tv_daily_report_sleep_start_time_judge);
        sleepStartDesc = findViewById(R.id.tv_daily_report_sleep_start_time_desc);
        deepSleepTime = findViewById(R.id.tv_daily_report_sleep_sleep_deep_time);
        deepSleepJudge = findViewById(R.id.tv_daily_report_sleep_deep_time_judge);
        deepSleepDesc = findViewById(R.id.tv_daily_report_sleep_deep_time_desc);
        awakeTimeText = findViewById(R.id.tv_daily_report_sleep_awake_time);
        awakeJudge = findViewById(R.id.tv_daily_report_sleep_awake_time_judge);
        awakeDesc = findViewById(R.id.tv_daily_report_sleep_awake_time_desc);
        latencyTime = findViewById(R.id.tv_daily_report_sleep_latency);
        latencyJudge = findViewById(R.id.tv_daily_report_sleep_latency_judge);
        latencyDesc = findViewById(R.id.tv_daily_report_sleep_latency_desc);
        remLatencyTime = findViewById(R.id.tv_daily_report_sleep_rem_latency);
        remLatencyJudge = findViewById(R.id.tv_daily_report_sleep_rem_latency_judge);
        remLatencyDesc = findViewById(R.id.tv_daily_report_sleep_rem_latency_desc);
        sleepEfficiency = findViewById(R.id.tv_daily_report_sleep_efficiency);
        sleepEfficiencyJudge = findViewById(R.id.tv_daily_report_sleep_efficiency_judge);
        sleepEfficiencyDesc = findViewById(R.id.tv_daily_report_sleep_efficiency_desc);
        heartRateLowest = findViewById(R.id.tv_daily_report_sleep_heart_rate_lowest);
        heartRateHighest = findViewById(R.id.tv_daily_report_sleep_heart_rate_highest);
        heartDesc = findViewById(R.id.tv_daily_report_sleep_heart_desc);
        spo2Lowest = findViewById(R.id.tv_daily_report_sleep_spo2_lowest);
        spo2Desc = findViewById(R.id.tv_daily_report_sleep_spo2_desc);
        headTempNormal = findViewById(R.id.tv_daily_report_sleep_head_temp_normal);
        headTempHigh = findViewById(R.id.tv_daily_report_sleep_head_temp_high);
        headTempHighest = findViewById(R.id.tv_daily_report_sleep_head_temp_highest);
        headTempDesc = findViewById(R.id.tv_daily_report_sleep_head_temp_desc);
        bodyPositionData = findViewById(R.id.tv_daily_report_sleep_body_position_data);
        bodyPositionDesc = findViewById(R.id.tv_daily_report_sleep_body_position_desc);
    }

    /**
     * Posts {batchCode} as a JSON body to the sleep judge endpoint while a loading dialog is
     * shown, and every callback closes that dialog first. Failure and exception messages appear in
     * an alert. A success posts the event only if a report object was produced.
     */
    private void loadDailyReport() {
        Map map = new HashMap<>();
        map.put("batchCode", batchCode);
        MyAlert.openDialogLoading(this, true);
        RequestUtils.getInstance().postJsonBody(map, AppConfig.SERVER_URL + "/apptable/getSleepJudge", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyAlert.openDialogLoading(DailyReportDetailsActivity.this, false);
                try {
                    // getJSONObject throws JSONException when data is missing or is not an object.
                    // That case lands in the catch below, which shows a parse-failure alert and
                    // posts no event.
                    JSONObject reportJson = response.getJSONObject("data");
                    if (reportJson != null) {
                        if (!"".equals(reportJson.toString()))
                            sleepReportDetails = JsonUtil.fromJson(reportJson.toString(), SleepReportDetails.class);
                    }
                } catch (JSONException e) {
                    // A parse failure leaves sleepReportDetails at its earlier value, which is
                    // null on the first load, so the check below skips the event.
                    e.printStackTrace();
                    MyAlert.openAlertDialogMsg(DailyReportDetailsActivity.this, "报告数据解析失败");
                }
                // Binding is driven by the event rather than a direct call, so the view work runs
                // in onEventMainThread on the main thread.
                if (null != sleepReportDetails) {
                    EventBus.getDefault().post(new EventBean("tag_get_daily_report_success", ""));
                }

            }

            @Override
            public void onFailure(String msg) {
                MyAlert.openDialogLoading(DailyReportDetailsActivity.this, false);
                MyAlert.openAlertDialogMsg(DailyReportDetailsActivity.this, msg);
            }

            @Override
            public void onException(String msg) {
                MyAlert.openDialogLoading(DailyReportDetailsActivity.this, false);
                MyAlert.openAlertDialogMsg(DailyReportDetailsActivity.this, msg);
            }
        });
    }

    /**
     * Requests the user profile with no request body, again behind a loading dialog. It is started
     * only from the report event, so the profile is filled after the report views. The parsed
     * UserBean is attached to the posted event, but bindUserInfo reads the field instead.
     */
    private void loadUserInfo() {
        MyAlert.openDialogLoading(this, true);
        RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getUserInfo", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyAlert.openDialogLoading(DailyReportDetailsActivity.this, false);
                try {
                    JSONObject mDataObj = response.getJSONObject("data");
                    if (mDataObj != null) {
                        if (!"".equals(mDataObj.toString()))
                            user = JsonUtil.fromJson(mDataObj.toString(), UserBean.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyAlert.openAlertDialogMsg(DailyReportDetailsActivity.this, "用户信息解析失败");
                }
                if (null != user) {
                    EventBus.getDefault().post(new EventBean("tag_get_user_info_success", "", user));
                }

            }

            @Override
            public void onFailure(String msg) {
                MyAlert.openDialogLoading(DailyReportDetailsActivity.this, false);
                MyAlert.openAlertDialogMsg(DailyReportDetailsActivity.this, msg);
            }

            @Override
            public void onException(String msg) {
                MyAlert.openDialogLoading(DailyReportDetailsActivity.this, false);
                MyAlert.openAlertDialogMsg(DailyReportDetailsActivity.this, msg);
            }
        });
    }

    /**
     * Receives every EventBean posted on the default bus while this activity is registered, so any
     * other sender using these tags also triggers binding. The report tag chains into
     * loadUserInfo, the user tag ends the sequence, and any other tag is ignored.
     */
    public void onEventMainThread(EventBean eventBus) {
        String tag = eventBus.getTag();
        if (tag.equals("tag_get_daily_report_success")) {
            bindReportData();
            loadUserInfo();
        } else if (tag.equals("tag_get_user_info_success")) {
            bindUserInfo();
        }
    }

    /**
     * Missing values show as --: a height or weight of 0, an empty location, an unrecognised sex
     * code or an empty birthday.
     */
    private void bindUserInfo() {
        userNameText.setText(user.getNickName());
        genderText.setText(formatGender(user.getSex()));
        ageText.setText(calculateAge(user.getBirthday()));
        heightText.setText(user.getHeight() == 0 ? "--" : user.getHeight() + "cm");
        weightText.setText(user.getWeight() == 0 ? "--" : user.getWeight() + "kg");
        locationText.setText(user.getLocation().equals("") ? "--" : user.getLocation());
    }

    /**
     * 根据用户出生日期 计算年龄
     *
     * @param birthday 1990-06-04
     */
    public String calculateAge(String birthday) {
        // Only the empty string short-circuits to --. A null birthday, or one without three
        // numeric parts separated by -, throws from trim, from the array index or from parseInt.
        if ("".equals(birthday)) {
            return "--";
        }
        // 将传入的日期进行切割，获取到日期的年，月，日
        String[] date = birthday.trim().split("-");
        int y = Integer.parseInt(date[0]);
        int m = Integer.parseInt(date[1]);
        int d = Integer.parseInt(date[2]);
        // 创建Calendar对象
        Calendar calendar = Calendar.getInstance();
        int yearNow = calendar.get(Calendar.YEAR); // 获取年
        int monthNow = calendar.get(Calendar.MONTH) + 1; // 获取月份，0表示1月份
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // 获取当前天数
        int yearMinus = yearNow - y;
        int monthMinus = monthNow - m;
        int dayMinus = dayOfMonth - d;
        // The count starts from the year difference and adds one once the current month and day
        // have reached the birth month and day. Example: for birth month 6, day 4, with the
        // current year 10 ahead and the current month 7, yearMinus is 10, monthMinus is 1 and age
        // is 11; with current month 5 it stays 10. In the birth year itself the result is 0 before
        // that day and 1 from it on, and a future year gives 0.
        int age = yearMinus; // 先大致赋值
        if (yearMinus < 0) { // 选了未来的年份
            age = 0;
        } else if (yearMinus == 0) { // 同年的，要么为1，要么为0
            if (monthMinus < 0) { // 选了未来的月份
                age = 0;
            } else if (monthMinus == 0) { // 同月份的
                if (dayMinus < 0) { // 选了未来的日期
                    age = 0;
                } else if (dayMinus >= 0) {
                    age = 1;
                }
            } else if (monthMinus > 0) {
                age = 1;
            }
        } else if (yearMinus > 0) {
            if (monthMinus < 0) {
            } else if (monthMinus == 0) { // 同月份的，再根据日期计算年龄
                if (dayMinus < 0) {
                } else if (dayMinus >= 0) {
                    age = age + 1;
                }
            } else if (monthMinus > 0) {
                age = age + 1;
            }
        }
        return age + "岁";
    }

    /**
     * Sex code 1 maps to 男 and 2 to 女; any other code, including 0, shows --.
     */
    private String formatGender(int gender) {
        String content = "--";
        if (gender == 1) {
            content = "男";
        } else if (gender == 2) {
            content = "女";
        }
        return content;
    }

    /**
     * Code 0 reports abnormal position data without a duration. Codes 1 to 7 name the dominant
     * position and append the minute string as given. Any other code yields an empty string.
     */
    private String formatPositionStatus(int maxPositionStatus, String minute) {
        String content = "";
        switch (maxPositionStatus) {
            case 0:
                content = "昨晚睡眠体位数据异常";
                break;
            case 1:
                content = "睡眠期间运动居多，持续时间" + minute;
                break;
            case 2:
                content = "睡眠期间以直俯卧多，持续时间" + minute;
                break;
            case 3:
                content = "睡眠期间以左侧卧居多，持续时间" + minute;
                break;
            case 4:
                content = "睡眠期间以右侧卧居多，持续时间" + minute;
                break;
            case 5:
                content = "睡眠期间以仰卧居多，持续时间" + minute;
                break;
            case 6:
                content = "睡眠期间以倒立居多，持续时间" + minute;
                break;
            case 7:
                content = "睡眠期间以直立居多，持续时间" + minute;
                break;
        }
        return content;
    }

    /**
     * Returns the label for grades 0 to 4 and, as a side effect, sets the colour of gradeText, so
     * gradeText must already have been found. Codes outside 0 to 4 return an empty string and
     * leave the colour unchanged.
     */
    private String formatGradeLabel(int grade) {
        String content = "";
        switch (grade) {
            case 0:
                content = "极好";
                gradeText.setTextColor(getResources().getColor(R.color.report_status_nice));
                break;
            case 1:
                content = "良好";
                gradeText.setTextColor(getResources().getColor(R.color.label_selected));

                break;
            case 2:
                content = "较好";
                gradeText.setTextColor(getResources().getColor(R.color.report_status_worse));
                break;
            case 3:
                content = "一般";
                gradeText.setTextColor(getResources().getColor(R.color.report_status_more_worse));
                break;
            case 4:
                content = "较差";
                gradeText.setTextColor(getResources().getColor(R.color.default_gray));
                break;
        }
        return content;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister matches the register in onCreate. Without it, the default bus would keep
        // a reference to this finished activity and would still call onEventMainThread on it.
        EventBus.getDefault().unregister(this);
    }
}
