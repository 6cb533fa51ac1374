/*
 * Sleep home screen that shows whether smart wake-up, the sleep reminder and the Bluetooth device
 * are on, and starts a sleep session through a signal-check dialog. Its state comes from three
 * sources. Lifecycle and visibility callbacks re-read the saved alarm times and the global
 * connection flag. EventBus string and EventBean events show device, upload and permission prompts
 * and reset the alarm views. BleConnector callbacks repaint the Bluetooth view. On first run, a
 * successful permission event starts a chain of four guide overlays, each shown when the previous
 * one is dismissed.
 */
package com.eldatia.activity.activity.sleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.music.MusicActivity;
import com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock.AlarmClockIntelligenceActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.SleepRemindActivity;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.SignalCheckDialog;
import com.eldatia.activity.view.guideView.GuideBuilder;
import com.eldatia.activity.view.guideView.GuideView;
import com.eldatia.activity.view.guideView.component.OvalShape;
import com.eldatia.activity.view.guideView.component.RectangleShape;
import com.eldatia.activity.view.guideView.component.RoundRectShape;
import com.eldatia.activity.view.guideView.component.CircleShape;

import de.greenrobot.event.EventBus;

public class SleepFragment extends Fragment implements View.OnClickListener, ConnectStateListener {

    private View rootView;
    private ImageView btnStart;
    //intelligence
    private ImageView sleepAiIcon;
    private TextView sleepAiText;
    //clock
    private ImageView sleepClockIcon;
    private TextView sleepClockText;
    //bluetooth
    private ImageView sleepBleIcon;
    private TextView sleepBleText;
    private ImageView musicIcon;
    private boolean userVisible;
    Activity activity;
    SignalCheckDialog connectDialog;

    /**
     * References to the guide overlays that are on screen, kept so dismissGuides can close them;
     * each is null until its step of the chain is reached.
     */
    private GuideView aiGuide, clockGuide, bleGuide, startGuide;

    /**
     * Bound to the main looper, so every delayed prompt below runs on the UI thread, whichever
     * thread posts it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as a field rather than an anonymous Runnable so that "hide_upload" can cancel this
     * exact instance with removeCallbacks.
     */
    private final Runnable showUploadTask = new Runnable() {
        @Override
        public void run() {
            // The 1000 ms delay can outlast the fragment; isAdded stops the dialog from being
            // opened after detach.
            if (isAdded()) {
                showUpLoading();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sleep, container, false);
        // Registered here and unregistered in onDestroyView, so event handlers run only while the
        // view fields are set.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with removeListener in onDestroyView, so connection callbacks only reach this
        // fragment while its views exist.
        BleConnector.getInstance().addListener(this);
        btnStart = (ImageView) rootView.findViewById(R.id.btn_start);
        //intelligence
        sleepAiIcon = (ImageView) rootView.findViewById(R.id.sleep_ai);
        sleepAiText = (TextView) rootView.findViewById(R.id.sleep_ai_text);
        //clock
        sleepClockIcon = (ImageView) rootView.findViewById(R.id.sleep_clock);
        sleepClockText = (TextView) rootView.findViewById(R.id.sleep_clock_text);
        //bluetooth
        sleepBleIcon = (ImageView) rootView.findViewById(R.id.sleep_ble);
        sleepBleText = (TextView) rootView.findViewById(R.id.sleep_ble_text);
        //music
        musicIcon = (ImageView) rootView.findViewById(R.id.iv_music_icon);
        // Icon and label of each row share one handler, onClick below, which tells them apart by
        // view id.
        sleepAiIcon.setOnClickListener(this);
        sleepAiText.setOnClickListener(this);
        sleepClockIcon.setOnClickListener(this);
        sleepClockText.setOnClickListener(this);
        sleepBleIcon.setOnClickListener(this);
        sleepBleText.setOnClickListener(this);

        musicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MusicActivity.class));
            }
        });
        //音乐 隐藏
        musicIcon.setVisibility(View.INVISIBLE);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.bleConnected) {
                    //清理数据目录
                    FileManager.getInstance().deleteDirectory(MyApplication.getAppContext().getExternalFilesDir("data"));
                    showConnectDialog();
                } else {//去连接
                    MyAlert.openAlertDialogToBt(getActivity(), "提示", "蓝牙未连接，请先连接蓝牙");
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The pager can call this before onCreateView, when the view fields are still null; the
        // getView check skips the refresh then, and onResume covers it later.
        if (getView() != null && isVisibleToUser) {
            refreshAwakeState();
            refreshSleepRemindState();
            updateBleView(AppConfig.bleConnected);
        }
    }

    /**
     * 刷新智能唤醒
     */
    private void refreshAwakeState() {
        String time = AudioHelper.getAwakeTime();
        if (TextUtils.isEmpty(time)) {
            updateAiView(false, "智能唤醒");
        } else {
            updateAiView(true, AudioHelper.getAwakeTime());
        }
    }

    /***
     * 刷新睡眠提醒
     */
    private void refreshSleepRemindState() {
        String alarmTime = AudioHelper.getSleepRemind();
        if (TextUtils.isEmpty(alarmTime)) {
            updateClockView(false, "睡眠提醒");
        } else {
            updateClockView(true, AudioHelper.getSleepRemind());
        }
    }

    @Override
    public void onResume() {
        // The refresh runs again here because the alarm screens opened from this fragment change
        // the saved times, and returning from them resumes this fragment.
        super.onResume();
        if (getView() != null) {
            //刷新智能唤醒
            refreshAwakeState();
            //刷新睡眠提醒
            refreshSleepRemindState();
            //蓝牙连接状态
            updateBleView(AppConfig.bleConnected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_ai://智能唤醒
            case R.id.sleep_ai_text:
                startActivity(new Intent(getActivity(), AlarmClockIntelligenceActivity.class));
                break;
            case R.id.sleep_ble:
            case R.id.sleep_ble_text:
                AppUtils.getInstance().openActivity(getActivity(), BluetoothConnectActivity.class);
                break;
            case R.id.sleep_clock:
            case R.id.sleep_clock_text:
                startActivity(new Intent(getActivity(), SleepRemindActivity.class));
                break;
        }
    }

    /**
     * 更新AI闹钟
     *
     * @param isOpen
     * @param text
     */
    private void updateAiView(boolean isOpen, String text) {
        if (isOpen) {
            sleepAiIcon.setImageResource(R.mipmap.ic_sleep_ai);
            sleepAiText.setText(text);
            sleepAiText.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            sleepAiIcon.setImageResource(R.mipmap.ic_sleep_ai_closed);
            sleepAiText.setText("智能唤醒");
            sleepAiText.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * 更新睡眠提醒闹钟
     *
     * @param isOpen
     * @param text
     */
    private void updateClockView(boolean isOpen, String text) {
        if (isOpen) {
            sleepClockIcon.setImageResource(R.mipmap.ic_clock_on);
            sleepClockText.setText(text);
            sleepClockText.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            sleepClockIcon.setImageResource(R.mipmap.ic_clock_off);
            sleepClockText.setText("睡眠提醒");
            sleepClockText.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /***
     * 更新蓝牙连接设备状态
     *
     * @param isOpen
     */
    private void updateBleView(boolean isOpen) {
        if (!isOpen) {
            sleepBleIcon.setImageResource(R.mipmap.ic_bt_unconnect);
            sleepBleText.setText("未连接");
            sleepBleText.setTextColor(Color.parseColor("#C79C26"));
        } else {
            sleepBleIcon.setImageResource(R.mipmap.ic_bt_connect);
            sleepBleText.setText("已连接");
            sleepBleText.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        BleConnector.getInstance().removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void showUpLoading() {
        MyAlert.openUpLoading(getActivity(), true);
    }

    public void hideUpLoading() {
        MyAlert.openUpLoading(getActivity(), false);
    }

    /**
     * EventBus 2 calls this by naming convention on the main thread for String events, so the
     * views can be touched directly.
     */
    public void onEventMainThread(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        // Each "permission_auth_success" event calls startGuides, but guides only run while the
        // first-run flag is still set.
        if (string.equals("permission_auth_success")) {
            startGuides();
            Logger2.getInstance().log("SleepFragment", "onEventMainThread event =" + string.toString());
        }
        if ("device_closed".equals(string)) {
            // The delay is posted to the main thread before the dialog appears.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Audio is stopped even if the fragment has been detached during the 800 ms
                    // wait; only the dialog depends on isAdded.
                    AudioHelper.stopAudio();
                    if (isAdded()) {
                        MyAlert.showHintDialog(getActivity(), "提示", "星眠睡眠仪已关机！");
                    }
                }
            }, 800);
        } else if ("device_lowpower".equals(string)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        MyAlert.showHintDialog(getActivity(), "提示", "设备电量低请充电!");
                    }
                }
            }, 800);
        } else if ("show_upload".equals(string)) {
            // Example: if "show_upload" arrives and "hide_upload" follows 400 ms later, the
            // pending show is removed and no loading dialog appears at all; one that arrives after
            // 1000 ms closes a dialog that is already open.
            uiHandler.postDelayed(showUploadTask, 1000);
        } else if ("hide_upload".equals(string)) {
            // Hiding has no delay, unlike the 1000 ms wait before showing. A show still waiting
            // is dropped.
            uiHandler.removeCallbacks(showUploadTask);
            hideUpLoading();
        }
    }

    /**
     * Both tags are tested on their own, not with else, so one tag name cannot match both
     * branches; each branch paints the same off state as updateAiView(false) and
     * updateClockView(false).
     */
    public void onEventMainThread(EventBean eventBean) {
        if (eventBean == null || TextUtils.isEmpty(eventBean.getTag())) {
            return;
        }
        String tag = eventBean.getTag();
        Logger2.getInstance().log("SleepFragment", "onEventMainThread tag = " + tag.toString());
        if (tag.equals("IntelligenceClockTime")) {
            sleepAiIcon.setImageResource(R.mipmap.ic_sleep_ai_closed);
            sleepAiText.setText("智能唤醒");
            sleepAiText.setTextColor(getResources().getColor(R.color.blue));
        }
        if (tag.equals("SleepRemindIMG")) {
            sleepClockIcon.setImageResource(R.mipmap.ic_clock_off);
            sleepClockText.setText("睡眠提醒");
            sleepClockText.setTextColor(getResources().getColor(R.color.blue));
        }
    }


    @Override
    public void onStateChanged(boolean isConnected) {
        if (isAdded()) {
            updateBleView(false);
        }
    }

    @Override
    public void onMonitorStart() {
        if (isAdded()) {
            // A connected state is only painted when monitoring starts.
            updateBleView(true);
        }
    }

    /**
     * Only clears the reference; a dialog that is still showing is not dismissed here.
     */
    public void releaseDialog() {
        if (connectDialog != null) {
            connectDialog = null;
        }
    }

    public void showConnectDialog() {
        // An existing dialog is reused, and the three listeners are set again on every call,
        // replacing the previous ones.
        if (connectDialog == null)
            connectDialog = new SignalCheckDialog(getActivity());
        connectDialog.setCloseListener(new SignalCheckDialog.CancelListener() {
            @Override
            public void onCancel() {
                connectDialog.dismiss();
                connectDialog = null;
            }
        });
        //启动信号检测页面
        connectDialog.setSleepListener(new SignalCheckDialog.SleepListener() {
            @Override
            public void onSleep() {
                // The connection flag is read again because the link may have dropped while the
                // dialog was open. The mode is set before the session starts, and the sleeping
                // screen opens only after both calls.
                connectDialog.dismiss();
                connectDialog = null;
                Logger2.getInstance().log("CheckDialog", "开启睡眠页");
                if (AppConfig.bleConnected) {
                    BleSleepManager.getInstance().setMode(33);
                    BleSleepManager.getInstance().startSession();
                    startActivity(new Intent(getActivity(), SleepingActivity.class));
                }
            }
        });
        connectDialog.setRetestListener(new SignalCheckDialog.RetestListener() {
            @Override
            public void onRetest() {
                connectDialog.dismiss();
                connectDialog = null;
                // The dialog created here is not null, so the showConnectDialog call reuses it
                // rather than building a second one, then re-attaches these listeners and shows it
                // again.
                connectDialog = new SignalCheckDialog(getActivity());
                showConnectDialog();
            }
        });
        // With cancelable false, back and outside taps do not close the dialog; it closes only
        // through these three listeners.
        connectDialog.setCancelable(false);
        connectDialog.show();
    }

    // posted to a view as a Runnable; interrupted() checks and clears the current thread's flag
    Thread guideThread = new Thread() {
        @Override
        public void run() {
            super.run();
            if (!interrupted() && guideThread == this)
                showAiGuide();
        }
    };

    public void startGuides() {
        if (MyApplication.isFirstRun()) {
            // Posting to the icon delays the first guide until the view's queued work has run, so
            // the target view is attached before the overlay measures it.
            sleepAiIcon.post(guideThread);
        }
    }

    /**
     * First step of the chain: dismissing this overlay opens the clock guide, then the Bluetooth
     * guide, then the start-button guide.
     */
    public void showAiGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(sleepAiIcon).setAlpha(150).setGraphStyle(1)
                .setOverlayTarget(true).setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
                showClockGuide();
            }

            @Override
            public void onShown() {

            }
        });
        builder.addComponent(new RectangleShape());
        aiGuide = builder.createGuide();
        // Position checking in the window is turned off for each guide so it is drawn without
        // waiting for the target's window location.
        aiGuide.setShouldCheckLocInWindow(false);
        aiGuide.show(getActivity());
    }

    public void showClockGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(sleepClockIcon).setAlpha(150).setGraphStyle(1)
                .setOverlayTarget(true).setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
                showBleGuide();
            }

            @Override
            public void onShown() {

            }
        });
        builder.addComponent(new RoundRectShape());
        clockGuide = builder.createGuide();
        clockGuide.setShouldCheckLocInWindow(false);
        clockGuide.show(getActivity());
    }

    public void showBleGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(sleepBleIcon).setAlpha(150).setGraphStyle(1)
                .setOverlayTarget(true).setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
                showStartGuide();
            }

            @Override
            public void onShown() {

            }
        });
        builder.addComponent(new CircleShape());
        bleGuide = builder.createGuide();
        bleGuide.setShouldCheckLocInWindow(false);
        bleGuide.show(getActivity());
    }

    public void showStartGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(btnStart).setAlpha(150).setGraphStyle(1)
                .setOverlayTarget(true).setExitAnimationId(android.R.anim.fade_out).setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
                // The first-run flag is cleared only when the last guide is dismissed. If the
                // chain stops early, the flag stays set and the guides can start again on the next
                // permission event.
                MyApplication.setFirstRun(false);
            }

            @Override
            public void onShown() {

            }
        });
        builder.addComponent(new OvalShape());
        startGuide = builder.createGuide();
        startGuide.setShouldCheckLocInWindow(false);
        startGuide.show(getActivity());
    }

    public void dismissGuides() {
        // Outside first run no guide is created, so there is nothing to close. The fields are
        // nulled after dismiss so a later call does not dismiss them twice.
        if (MyApplication.isFirstRun()) {
            if (aiGuide != null) {
                aiGuide.dismiss();
                aiGuide = null;
            }
            if (clockGuide != null) {
                clockGuide.dismiss();
                clockGuide = null;
            }
            if (bleGuide != null) {
                bleGuide.dismiss();
                bleGuide = null;
            }
            if (startGuide != null) {
                startGuide.dismiss();
                startGuide = null;
            }
            if (guideThread != null) {
                // Nulling the field is what makes a queued post skip showAiGuide.
                guideThread.interrupt();
                guideThread = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guides are closed in onDestroy, not onDestroyView, so overlays attached to the activity
        // can outlive this fragment's view until the fragment itself is destroyed.
        dismissGuides();
    }
}
