/*
 * Main screen. A bottom RadioGroup swaps four tagged fragments inside R.id.fl_layout. A toolbar
 * opens a drawer, and its day/week/month RadioGroup announces the chosen range over EventBus.
 * onCreate inflates the layout, registers the push receiver, then runs initFragments,
 * initBottomNav, initDrawer and initToolbar, so every view exists before the sleep tab is checked
 * and the first fragment is added. Start-up also requests permissions, the battery-optimisation
 * exemption, the crash-report user and upgrade check, the user info and the push-ID upload.
 * EventBus events drive session failure, user refresh and logout, and back must be pressed twice
 * within two seconds to exit.
 */
package com.eldatia.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.activity.monitor.MonitorFragment;
import com.eldatia.activity.activity.record.RecordFragment;
import com.eldatia.activity.activity.sleep.SleepFragment;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.SleepRemindActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.StringUtil;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.LocalBroadcastDispatcher;
import com.eldatia.activity.activity.sleep.sleepFragment.SleepUploader;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.dpmc.DPMCActivity;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.InjectUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    private RadioGroup topNavGroup;
    private RadioGroup bottomNavGroup;
    private DrawerLayout drawerLayout;
    private RadioButton dayButton,weekButton,yearButton;
    private ImageButton moreButton;
    private TextView titleText;
    private Toolbar toolbar;
    private ImageView protruding;
    private View divider;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float fontScale = newConfig.fontScale;
        //没次系统字体缩放大小改变都调用，获取到修复后的Resources，防止字体大小变化
        Resources res = getResources();
        // The getResources call above has already reset a non-default font scale in the resource
        // configuration before super processes the change.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();    //防止字体大小手机设置影像
        // A scale such as 1.15 is overwritten with a default configuration, so every caller,
        // including onConfigurationChanged, gets resources laid out at scale 1.
        if (res.getConfiguration().fontScale != 1){
            //非默认值
            android.content.res.Configuration newConfig = new android.content.res.Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public void showProtruding(){
        // Acts only while the image is INVISIBLE, and always changes the image, divider, bottom
        // navigation and toolbar together.
        if(protruding.getVisibility()==View.INVISIBLE){
            protruding.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            bottomNavGroup.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProtruding(){
        // INVISIBLE rather than GONE keeps their layout space, so the fragment area does not jump
        // when they are hidden or shown again.
        if(protruding.getVisibility()==View.VISIBLE){
            protruding.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            bottomNavGroup.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    public SleepFragment getSleepFragment() {
        return sleepFragment;
    }

    private void initBottomNav() {
        bottomNavGroup = (RadioGroup) findViewById(R.id.rg_buttom_nav);
        bottomNavGroup.setOnCheckedChangeListener(this);
        fragmentManager = getSupportFragmentManager();
        protruding = (ImageView) findViewById(R.id.img_protruding);
        divider = findViewById(R.id.div);

        // After the activity is recreated, the FragmentManager still holds fragments added under
        // these tags. Finding them here lets onCheckedChanged hide and reuse them instead of
        // adding duplicates; on a first launch every lookup returns null.
        dpmcFragment =(DPMCActivity) fragmentManager.findFragmentByTag(DPMC_TAG);
        sleepFragment = (SleepFragment) fragmentManager.findFragmentByTag(SLEEP_TAG);
        recordFragment = (RecordFragment) fragmentManager.findFragmentByTag(RECORD_TAG);
        monitorFragment = (MonitorFragment) fragmentManager.findFragmentByTag(MONITOR_TAG);
        // Same view as protruding, looked up again; tapping it always selects the sleep tab.
        protrudingImage = (ImageView) findViewById(R.id.img_protruding);
        protrudingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomNavGroup.getCheckedRadioButtonId();
                bottomNavGroup.check(R.id.rd_sleep);
            }
        });

        // Runtime permissions exist only from API 23, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions();
        }
        initBatteryOptimization();

        initDrawer();
        // Checking the sleep tab fires onCheckedChanged, which adds the first fragment and hides
        // topNavGroup and titleText. It must follow initDrawer, because initToolbar assigns those
        // views.
        bottomNavGroup.check(R.id.rd_sleep);
        // The ID may still be empty if registration has not finished. MessageReceiver later stores
        // it when the registration broadcast arrives, but the upload is started only from here.
        SleepRemindActivity.registrationId = JPushInterface.getRegistrationID(getApplicationContext());//获取设备id
        if (!TextUtils.isEmpty(SleepRemindActivity.registrationId)) {
            uploadJpushId();

        } else {
            Logger2.getInstance().log("Jpush", "没有获取到jpushRegistrationID");

        }
    }

    private void initDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        initToolbar();
        CommonUtil.setDrawerEdgeSize(this, drawerLayout, 0.2f);
        // Starts the user-info request behind a loading dialog while the rest of start-up
        // continues.
        loadUserInfo();
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_drawer_mine);

        topNavGroup = (RadioGroup) toolbar.findViewById(R.id.rg_top_nav_record);
        // The range group starts hidden; onCheckedChanged makes it visible only on the record tab.
        topNavGroup.setVisibility(View.GONE);
        dayButton = (RadioButton) findViewById(R.id.rd_day);
        weekButton = (RadioButton) findViewById(R.id.rd_week);
        // The field named yearButton holds the rd_month button.
        yearButton = (RadioButton) findViewById(R.id.rd_month);

        moreButton = (ImageButton) toolbar.findViewById(R.id.ibt_more);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        titleText = (TextView) toolbar.findViewById(R.id.tv_title);
        initTopNavListener();
    }

    /**
     * moreButton is assigned in initToolbar, so this works only after onCreate has run
     * initFragments.
     */
    public void setMoreClickListener(View.OnClickListener listener) {
        moreButton.setOnClickListener(listener);
    }

    private void initTopNavListener() {
        topNavGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The text size is updated first, then the more button and the event follow the
                // choice; only the day range shows the more button.
                updateTopNavTextSize(checkedId);
                switch (checkedId) {
                    case R.id.rd_day:
                        moreButton.setVisibility(View.VISIBLE);
                        // Each choice posts an EventBean whose tag names the range, with an empty
                        // message; the subscribers decide what to display.
                        EventBus.getDefault().post(new EventBean("tag_day_fragment", ""));
                        break;
                    case R.id.rd_week:
                        moreButton.setVisibility(View.INVISIBLE);
                
                        EventBus.getDefault().post(new EventBean("tag_week_fragment", ""));
                        break;
                    case R.id.rd_month:
                        moreButton.setVisibility(View.INVISIBLE);
                
                        EventBus.getDefault().post(new EventBean("tag_month_fragment", ""));
                        break;
                }
            }
        });
    }

    /**
     * The selected button gets size 20 and the other two 16 (setTextSize(float) uses sp). An id
     * outside the three cases leaves all sizes unchanged.
     */
    private void updateTopNavTextSize(int checkedId) {
        switch (checkedId) {
            case R.id.rd_day:
                dayButton.setTextSize(20);
                weekButton.setTextSize(16);
                yearButton.setTextSize(16);
                break;
            case R.id.rd_week:
                dayButton.setTextSize(16);
                weekButton.setTextSize(20);
                yearButton.setTextSize(16);
                break;
            case R.id.rd_month:
                dayButton.setTextSize(16);
                weekButton.setTextSize(16);
                yearButton.setTextSize(20);
                break;
        }
    }

    private void initCrashAndUpgrade() {
        // Crash reports are tagged with AppConfig.userId as it stands when onCreate runs, and then
        // an upgrade check is requested from Beta.
        CrashReport.setUserId(AppConfig.userId);
        Beta.checkUpgrade(false,true);
    }

    private SleepFragment sleepFragment;
    private RecordFragment recordFragment;
    private DPMCActivity dpmcFragment;
    private MonitorFragment monitorFragment;

    public MonitorFragment getMonitorFragment() {
        return monitorFragment;
    }
    
    private FragmentManager fragmentManager;
    /**
     * A new transaction is begun on each tab change and committed at its end.
     */
    private FragmentTransaction transaction;
    private MessageReceiver messageReceiver;
    /**
     * These tags are used both when adding each fragment and when initBottomNav finds it again
     * after recreation.
     */
    private final String RECORD_TAG = "recordFragment";
    private final String SLEEP_TAG = "sleepFragment";
    private final String DPMC_TAG = "dpmcFragment";
    private final String MONITOR_TAG = "monitorFragment";
    /**
     * Built once in initFragments. Before the record tab opens, onCheckedChanged asks it for
     * pending uploads.
     */
    private SleepUploader sleepUploadHelper;
    private ImageView protrudingImage;

    private void initFragments() {

        // initBottomNav checks the sleep tab before sleepUploadHelper exists; this is harmless
        // because only the record branch reads it.
        initBottomNav();

        if (sleepUploadHelper == null) {
            sleepUploadHelper = new SleepUploader(this);
        }
    }

    private void initBatteryOptimization() {
        requestIgnoreBatteryOptimization();
    }

    /**
     * 请求将本应用加入电池优化白名单
     */
    public void requestIgnoreBatteryOptimization() {
        // isIgnoringBatteryOptimizations exists from API 23 (M) on; below that nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (!isIgnoring) {
                // Opens the system prompt to exempt this package. It appears on every launch for
                // as long as the app is not exempt.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        InjectUtil.inject(this);

        // Receives through LocalBroadcastDispatcher; onDestroy unregisters it with the same
        // dispatcher.
        registerMessageReceiver();


        // Must be set before initFragments, because requestPermissions and loadUserInfo inside it
        // use this field as their context.
        activity = this;


        initFragments();

        initCrashAndUpgrade();
        // Subscribes onEventMainThread to EventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    private Activity activity;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long time;



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // Example: a press at 10 000 ms after a hint at 9 000 ms (gap 1 000) exits. A gap
                // of 2 500 ms shows the hint again and restarts the window.
                if ((System.currentTimeMillis() - time) > 2000) {
                    ToastUtil.show(activity, "再按一次退出程序");
                    time = System.currentTimeMillis();
                } else {
                    // Before finishing, the BLE link is dropped and audio is stopped if it is
                    // running.
                    BleConnector.getInstance().disconnect(true);
                    if (AudioController.getInstance().isStartState())
                         AudioHelper.stopAudio();
                    finish();
                }

                // Back presses are consumed in both branches, so super never handles the
                // ACTION_DOWN of back.
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyAlert.clear();

        AudioHelper.stopAudio();

        Logger2.getInstance().log("MainActivity onDestroy");

        // Removes the receiver added in registerMessageReceiver, from the same dispatcher.
        LocalBroadcastDispatcher.getInstance(this).unregisterReceiver(messageReceiver);

        EventBus.getDefault().unregister(this);
    }

    /**
     * The value 1 here matches case 1 in onRequestPermissionsResult.
     */
    private final int requestCode = 1;
    // 根据本软件需求声明所需的权限组
    private String[] permissions = null;
    // 没有被允许的权限
    private List<String> deniedPermissions = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1:

                boolean grant = true;
                // A single denied entry sets grant to false; e.g. [GRANTED, DENIED, GRANTED] opens
                // the exit alert. An empty array, as after an interrupted request, leaves grant
                // true and posts the success string.
                for (int i=0;i<grantResults.length;i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        grant=false;
                }

                if(!grant){
                    MyAlert.openAlertDialogExit2(activity, "提示", "权限申请未通过，该产品无法使用");
                }
                else {
                    // Posts a plain String, not an EventBean, so only String subscribers receive
                    // it.
                    EventBus.getDefault().post("permission_auth_success");
                }

                break;
            default:
                break;
        }
    }


    private void requestPermissions() {
        if (permissions == null) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        }
        if (deniedPermissions == null) {
            deniedPermissions = new ArrayList<>();
        } else {
            deniedPermissions.clear();
        }
        // Collects the permissions not yet granted.
        for (int i=0;i<permissions.length;i++) {
            if (ContextCompat.checkSelfPermission(activity,permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        int size = deniedPermissions.size();

        // The request is made only when at least one permission is missing, but it passes the full
        // permissions array, so the results cover all three.
        if (size != 0) {
            ActivityCompat.requestPermissions(activity, permissions,requestCode);
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted EventBean. A null or
     * unknown tag is ignored.
     */
    public void onEventMainThread(EventBean event) {
        String tag = event.getTag();
        if (tag == null) return;

        // Session failure: the toast shows the event message, credentials are blanked, BLE is
        // dropped, and LoginActivity starts in a new task that clears the back stack.
        if (tag.equals("tag_init_inited_failure")) {
            Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
            AppConfig.userId = "";AppConfig.token="";
            BleConnector.getInstance().disconnect(true);
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();

        } else if (tag.equals("tag_reset_user_info")) {
            // Replaces the cached user with the object carried by the event.
            userBean = (UserBean) event.getObj();
        } else if (tag.equals("APP_LOGOUT")) {
            logout();
        }

    }

    /**
     * 弹出新Fragment
     * @param group
     * @param checkedId
     */

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every tab change first hides each fragment that exists, then shows or adds the one for
        // the checked id.
        transaction = fragmentManager.beginTransaction();
        if (dpmcFragment != null) {
            transaction.hide(dpmcFragment);
        }
        if (sleepFragment != null) {
            transaction.hide(sleepFragment);
        }
        if (recordFragment != null) {
            transaction.hide(recordFragment);

        }
        if (monitorFragment != null) {
            transaction.hide(monitorFragment);
        }
        switch (checkedId) {
            case R.id.rd_sleep:
                if (sleepFragment == null) {
                    sleepFragment = new SleepFragment();
                    transaction.add(R.id.fl_layout, sleepFragment, SLEEP_TAG);
                } else {
                    // A fragment that is held but no longer added is removed and replaced by a new
                    // instance under the same tag, so a stale reference is never shown.
                    if (sleepFragment.isAdded()) {
                        transaction.show(sleepFragment);
                    } else {
                        transaction.remove(sleepFragment);
                        sleepFragment = new SleepFragment();
                        transaction.add(R.id.fl_layout, sleepFragment, SLEEP_TAG);
                    }
                }
                protrudingImage.setImageResource(R.mipmap.icon_nav_bottom_sleep_select);
                topNavGroup.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                break;

            case R.id.rd_record:
                // Leaving for the record tab first ends a BLE session that is still receiving.
                if(BleSleepManager.getInstance().isReceiving()){
                    BleSleepManager.getInstance().stopSession();
                }
                // With sleep data waiting to upload, the record fragment is not opened. The upload
                // starts, "show_upload" is posted and the sleep fragment is shown again, and the
                // break skips the icon and toolbar updates below.
                if (sleepUploadHelper != null && sleepUploadHelper.countPending() > 0) {
                    EventBus.getDefault().post("show_upload");
                    sleepUploadHelper.startUpload();
                    if (sleepFragment != null) transaction.show(sleepFragment); // it shows the upload
                    break;
                } else if (recordFragment == null) {
                    recordFragment = new RecordFragment();
                    transaction.add(R.id.fl_layout, recordFragment, RECORD_TAG);
                } else {
                    if (recordFragment.isAdded()) {
                        transaction.show(recordFragment);
                    } else {
                        transaction.remove(recordFragment);
                        recordFragment = new RecordFragment();
                        transaction.add(R.id.fl_layout, recordFragment, RECORD_TAG);
                    }
                }
                protrudingImage.setImageResource(R.mipmap.icon_nav_bottom_sleep_unselect);
                topNavGroup.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);

                break;
            case R.id.rd_monitor:
                if (dpmcFragment == null) {
                    dpmcFragment = new DPMCActivity();
                    transaction.add(R.id.fl_layout, dpmcFragment, DPMC_TAG);
                } else {
                    if (dpmcFragment.isAdded()) {
                        transaction.show(dpmcFragment);
                    } else {
                        transaction.remove(dpmcFragment);
                        dpmcFragment = new DPMCActivity();
                        transaction.add(R.id.fl_layout, dpmcFragment, DPMC_TAG);
                    }
                }
                protrudingImage.setImageResource(R.mipmap.icon_nav_bottom_sleep_unselect);
                topNavGroup.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);

                break;
            case R.id.rd_brain:
                // Unlike the other tabs, an existing monitorFragment is shown without checking
                // isAdded.
                if (monitorFragment == null) {
                    monitorFragment = new MonitorFragment();
                    transaction.add(R.id.fl_layout, monitorFragment, MONITOR_TAG);
                } else {
                    transaction.show(monitorFragment);
                }
                protrudingImage.setImageResource(R.mipmap.icon_nav_bottom_sleep_unselect);
                topNavGroup.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                break;

        }
        // commit applies the hide, show and add steps asynchronously on the main thread.
        transaction.commit();
    }






    private UserBean userBean;

    /**
     * Shows a loading dialog and posts to /user/getUserInfo. On success the "data" object is
     * parsed into userBean and tag_get_user_info_success is broadcast with it. On failure or
     * exception the dialog is closed and the message is shown.
     */
    private void loadUserInfo() {
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getUserInfo", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                MyAlert.openDialogLoading(activity, false);
                try {
                    JSONObject data = json.getJSONObject("data");
                    // If "data" is missing or is not an object, the trace is printed and the event
                    // still fires with the earlier userBean, which is null on the first load.
                    userBean = JsonUtil.fromJson(data.toString(), UserBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBean("tag_get_user_info_success", "", userBean));
            }
            @Override
            public void onFailure(String message) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, message);
            }
            @Override
            public void onException(String message) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, message);
            }
        });
    }



    /**
     * 退出登录
     */
    public void logout() {
        UserBean deletBean=new UserBean();
        MessageBean messageBean=new MessageBean();
        // Runs in order: DbManager.deleteAll for MessageBean then UserBean, BLE disconnect,
        // credentials blanked, audio stopped and cleared only when started,
        // ActivityStack.finishAll, then LoginActivity in a new cleared task.
        DbManager.getInstance().deleteAll(messageBean);
        DbManager.getInstance().deleteAll(deletBean);
        BleConnector.getInstance().disconnect(true);
        //退出登录时清除token和userId
        AppConfig.userId = "";AppConfig.token = "";
        if(AudioController.getInstance().isStartState()){
            AudioHelper.stopAudio();
            AudioHelper.clear();
        }
        ActivityStack.finishAll();
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }


    /**
     * 注册极光推送消息接收器
     */

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Listens for the app's message action and for the push registration action.
        filter.addAction("com.eldatia.activity.MESSAGE_RECEIVED_ACTION");
        filter.addAction("cn.jpush.android.intent.REGISTRATION");
        LocalBroadcastDispatcher.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    /**
     * 将jpushID上传的后台
     */
    private void uploadJpushId() {
            // The alias field carries the registration ID read in initBottomNav.
            Map<String, String> params = new HashMap<String, String>();
            params.put("alias", SleepRemindActivity.registrationId);
            RequestUtils.getInstance().postWithStringParams(params, AppConfig.SERVER_URL + "/appMessagePush/deleteOldAddNewJpushs ", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Logger2.getInstance().log("Jpush", "JpushID上传成功");
                }

                @Override
                public void onFailure(String message) {
                    // A failure shows the message through showLoadingAlert and logs an error; an
                    // exception uses showMessageDialog instead.
                    AppUtils.getInstance().showLoadingAlert(activity, message);
                    Logger2.getInstance().error("Jpush", "JpushID上传失败");

                }

                @Override
                public void onException(String message) {
                    AppUtils.getInstance().showMessageDialog(activity, message);
                }
            });


    }

    /**
     * Inner receiver registered with LocalBroadcastDispatcher. It handles the app's message action
     * and the push registration action.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The bundle is read only in the registration check further down.
            Bundle bundle = intent.getExtras();
            try {
                // Message action: builds a log line from key_message and, if present, key_extras.
                // It only logs and does not touch the UI.
                if ("com.eldatia.activity.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    String messge = intent.getStringExtra("key_message");
                    String extras = intent.getStringExtra("key_extras");
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("key_message : " + messge + "\n");
                    if (!StringUtil.isEmpty(extras)) {
                        showMsg.append("key_extras : " + extras + "\n");
                    }
                    Logger.d("MainActivity", "[MyReceiver] 接收: " + showMsg.toString());
                } else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                    // Keeps the latest ID in the static SleepRemindActivity.registrationId;
                    // nothing uploads it from here.
                    SleepRemindActivity.registrationId = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID");
                }

                // The same action is checked again only to log the ID from the extras bundle. A
                // broadcast without extras leaves bundle null, and the resulting exception is
                // caught below and ignored.
                if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                    String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                    Logger.d("MainActivity", "[MyReceiver] 接收Registration Id : " + regId);
                }


            } catch (Exception e) {
            }
        }
    }
}
