/*
 * Launch screen that decides where the app opens. On first run it shows either a hint screen or
 * the welcome guide. On later runs it loads the saved user into AppConfig, refreshes the token
 * with the server, and then opens the main or login screen. Every navigation goes through a
 * message to the handler delayed by two seconds, and onDestroy drops any messages still pending.
 * Separately, checkAlarms re-arms a saved alarm or sleep reminder whose time is still ahead and
 * switches off one whose time has passed.
 */
package com.eldatia.activity.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.login.HintActivity;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.AlarmScheduler;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
    /**
     * Message codes for the handler; each one names the screen opened when that message arrives.
     */
    public final int msgEnterMain = 0x10;
    public final int msgEnterLogin = 0x11;
    public final int msgEnterHint = 0x12;
    private AlarmClockSleepRemindBean sleepRemindBean;//闹钟和睡眠提醒
    private AlarmClockBean alarmClock;//闹钟和睡眠提醒
    /**
     * Holds the error text from a failed refresh and is passed to the login screen as the
     * "refreshMsg" extra; it stays empty when no request failed.
     */
    private String refreshMsg = "";//刷新信息

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.getInstance().log("lancher","SplashActivity onCreate");
        // routeNext runs before setContentView. A finish() inside it does not end onCreate, so the
        // layout is still set and checkAlarms still runs.
        routeNext();
        setContentView(R.layout.activity_splash);
        checkAlarms();
    }

    private void routeNext() {//首次开启应用跳引导页面
        // "Guid_is_first" stays false until the welcome guide has been left, so false means the
        // guide is still to be shown.
        if (!PrefsUtils.getBoolean2(this, "Guid_is_first",false)) {
            // "show_Hint" defaults to true, so unless it was stored as false, the hint screen
            // opens after two seconds. Its result then decides whether the guide follows, as
            // handled in onActivityResult.
            if (PrefsUtils.getBoolean2(this,"show_Hint",true)){
                handler.sendEmptyMessageDelayed(msgEnterHint, 2000);
            }else {
                Intent intent = new Intent(SplashActivity.this, WelcomeGuideActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // When the app already has a task and the launcher starts it again, this extra splash
            // instance closes, so the existing task comes back instead of the flow restarting.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                            Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
            loadLocalUser();
        }

    }

    /**
     * 检查是否设置了闹钟或者睡眠提醒
     */
    private void checkAlarms() {
        // 查询闹钟数据(且闹钟处于开启状态)，开启闹钟
        List<AlarmClockBean> lists = DbManager.getInstance().findAll(AlarmClockBean.class);
        // Only the first stored alarm row is considered, and only when its wakeUp flag is 1.
        if(lists.size()>0 && lists.get(0).getWakeUp() == 1){
            // A time still ahead is handed to the scheduler again. For example, a row for 07:00
            // read at 06:00 is re-armed, while the same row read at 08:00 takes the reset branch.
            if(lists.get(0).getTime()>System.currentTimeMillis()){
                AlarmScheduler.setSmartAlarm(this, lists.get(0), lists.get(0).getTime());
                Logger2.getInstance().log("activity_splash",lists.get(0).getTime()+"&&&&");
            }else{
                // For an expired alarm, the wake times in AudioHelper are cleared and the row is
                // written back with wakeUp 0 under id 1, so the switch shows as off.
                AudioHelper.setAwakeTime("");
                AudioHelper.setAwakeMusicTime("");
                //重置闹钟图标状态，数据库中保存
                alarmClock = lists.get(0);
                alarmClock.setWakeUp(0);
                alarmClock.setId(1);
                DbManager.getInstance().updateAlarmClock(alarmClock);
                Logger2.getInstance().log("activity_splash","重置图标");
            }
        }

        // 查询睡眠提醒数据(且闹钟处于开启状态)
        List<AlarmClockSleepRemindBean> sleepLists = DbManager.getInstance().findAll(AlarmClockSleepRemindBean.class);
        // The first sleep-reminder row follows the same rule: a reminder still ahead is scheduled
        // again, and a past one is cleared and stored as off under id 1.
        if(sleepLists.size()>0&&sleepLists.get(0).getSleepRemind()==1){
            if(sleepLists.get(0).getSleepRemindTime()>System.currentTimeMillis()){
                //开启睡眠提醒
                AlarmScheduler.setSleepRemind(this, sleepLists.get(0));
                Logger2.getInstance().log("activity_splash",sleepLists.get(0)+"&&&&");
            }else{
                AudioHelper.setSleepRemind("");
                //重置睡眠提醒图标状态，数据库中保存
                sleepRemindBean = sleepLists.get(0);
                sleepRemindBean.setSleepRemind(0);
                sleepRemindBean.setId(1);
                DbManager.getInstance().updateSleepRemind(sleepRemindBean);
                Logger2.getInstance().log("activity_splash","重置提醒图标");
            }
        }
    }

    private void loadLocalUser() {
        //取出本地token
        UserBean userBean = new UserBean();
        // Only the first saved user is used. With no rows, AppConfig keeps its current values and
        // refreshToken works from those.
        List<UserBean> user = DbManager.getInstance().findAllOfType(userBean);
        if (user != null && user.size() > 0) {
            UserBean users = user.get(0);
            AppConfig.phoneNumber = users.getPhoneNumber();
            AppConfig.token = users.getToken();
            AppConfig.pwdStatus = users.getPwdStatus();
            AppConfig.downloadLastMusic = users.getDownloadLastMusic();
            AppConfig.account = users.getPhoneNumber();
        }
        // The refresh runs whether or not a saved user was found.
        refreshToken();
    }

    /**
     * 本地有token时刷新token，否则进入登录页面
     */
    private void refreshToken() {
        // An empty token skips the network call and goes to login after the same two-second delay.
        if("".equals(AppConfig.token)){
            Logger2.getInstance().log("initSendToken is null:"+AppConfig.token);
            handler.sendEmptyMessageDelayed(msgEnterLogin, 2000);
        }else{
            Map<String,String> params = new HashMap<>();
            params.put("uid",AppConfig.phoneNumber);
            params.put("token",AppConfig.token);
            Logger2.getInstance().log("initSendToken");
            // Posts uid and token; each of the three callback outcomes sends exactly one
            // navigation message.
            RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/user/refreshToken", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        UserBean userBean = new UserBean();
                        userBean.setPhoneNumber(AppConfig.phoneNumber);
                        // The new token is read from data.newToken; if that field is missing,
                        // JSONException sends the user to login instead of main.
                        userBean.setToken(json.getJSONObject("data").getString("newToken"));
                        // The new token is saved to the database before AppConfig is updated, so
                        // the next launch refreshes with it.
                        DbManager.getInstance().updateUserToken(userBean);
                        Logger2.getInstance().log("RefreshNewToken");
                        AppConfig.phoneNumber = userBean.getPhoneNumber();
                        AppConfig.token = userBean.getToken();
                        //token刷新成功，进入主界面
                        handler.sendEmptyMessageDelayed(msgEnterMain, 2000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessageDelayed(msgEnterLogin, 2000);
                    }
                }
                @Override
                public void onFailure(String msg) {
                    Logger2.getInstance().log("onFailure:"+msg);
                    // Failure and exception both keep their message for the login screen and route
                    // to login.
                    refreshMsg = msg;
                    //token刷新失败，进入登录页面
                    handler.sendEmptyMessageDelayed(msgEnterLogin, 2000);
                }
                @Override
                public void onException(String msg) {
                    Logger2.getInstance().log("onException:"+msg);
                    refreshMsg = msg;
                    //token刷新失败，进入登录页面
                    handler.sendEmptyMessageDelayed(msgEnterLogin, 2000);
                }
            });
        }
    }

    /**
     * The handler carries out every delayed navigation from this screen.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case msgEnterMain:
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    break;

                // CLEAR_TASK together with NEW_TASK removes the other activities in the task, so
                // pressing back on login does not return to them.
                case msgEnterLogin:
                    //token刷新失败，进入登录页面
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("refreshMsg", refreshMsg);
                    startActivity(intent);
                    finish();
                    break;

                case msgEnterHint:
                    Intent intent2 = new Intent(SplashActivity.this,HintActivity.class);
                    // The hint screen opens for a result under request code 99 with a fade
                    // transition; this activity stays open until that result arrives.
                    startActivityForResult(intent2,99);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 97 from request 99 continues to the welcome guide, and result 98 from any request
        // closes the splash; any other result leaves it open.
        if (requestCode == 99 && resultCode == 97) {
            Intent mainIntent = new Intent(SplashActivity.this, WelcomeGuideActivity.class);
            startActivity(mainIntent);
            finish();
        }else if(resultCode == 98){
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending messages stops a delayed navigation from starting a screen after
        // this activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
