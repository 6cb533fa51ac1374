/*
 * Runs a sleep-monitoring session for a sleep fragment and reacts to callbacks from the Bluetooth
 * sleep manager. It starts and stops collection on that manager, shows running state and mode in
 * the fragment, and passes recorded files and step values to a SleepUploader. setSleepFragment
 * must be called first and then initialize, which creates the uploader, registers this object for
 * manager and connection callbacks, and starts a session right away. When the monitor starts and
 * the session is not finished, a Timer posts message 0 to the handler every 1.5 s to resend the
 * start command until data arrives. Wave data triggers a server request for sleep-aid music.
 * Failed requests are retried through handler message 1001, and the code falls back to a locally
 * defined track after repeated failures or when offline.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock.AlarmClockIntelligenceActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.SleepRemindActivity;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.service.ForegroundService;
import com.eldatia.activity.util.ActivityHelper;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.WindowHelper;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepAidController implements ConnectStateListener, BleSleepManager.ViewCallback,
        BleSleepManager.WaveListener{
    /**
     * Updated by onRunning even while UI updates are suppressed, and cleared by stopCollection.
     */
    boolean isSleeping;
    /**
     * Last mode reported through onMode, kept whether or not dataSuppressed is set.
     */
    int sleepState;
    private NewSleepMainFragment sleepFragment;
    private BleSleepManager btService;
    private SleepUploader uploadManager;
    private AudioBean pushMusicBean;
    /**
     * When true, onRunning and onMode still record their values but skip updating the fragment.
     */
    private boolean dataSuppressed = false;
    int checkCount = 0;

    /**
     * Static, so each startCollection on any instance overwrites it with the latest session start.
     */
    public static long sessionStartTime;
    /**
     * Starts true, so onMonitorStart schedules no polling until onStateChanged(false) clears it.
     */
    private boolean finished = true;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the controller. Timer ticks and network callbacks only post messages here, which
     * makes handleMessage run on that thread.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 已在接收数据则停止轮询，否则重发开始指令
            if (BleSleepManager.getInstance().isReceiving()) {
                // This check runs for every message, including 1001, so any message handled after
                // data starts flowing also stops the start-command polling.
                if (pollTask != null) {
                    pollTask.cancel();
                    pollTask = null;
                }
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer.purge();
                    pollTimer = null;
                }
            } else if (msg.what == 0) {
                // Repeats on each 1.5 s tick until isReceiving turns true, and each send is logged
                // with the time.
                BleSleepManager.getInstance().startRecording();
                FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath(), AppConfig.logFileName, "成功发送了开始指令   " + AppUtils.getInstance().getCurrentTime());

            }

            // 1001：助眠音乐请求失败后的重试，超过 10 次改为播放本地音乐
            if (msg.what == 1001) {
                // The counter is reset only on a usable server response or after falling back.
                // With the > 10 test, retries 1 to 10 request again and the 11th plays the default
                // track.
                waveRetryCount++;
                if (waveRetryCount > 10) {
                    waveRetryCount = 0;
                    playDefaultMusic();
                } else {
                    // Reads the manager's latest wave data instead of reusing the failed request's
                    // data. It resends only while the manager is enabled and the push-music
                    // setting is on.
                    float[] wave = BleSleepManager.getInstance().getWaveData();
                    if (BleSleepManager.getInstance().isEnabled()) {
                        if (wave != null && wave.length > 0) {
                            if (AudioHelper.getPushMuiscType()) {
                                Logger2.getInstance().log("wave = " + wave);
                                onWave(wave);
                            }
                        }
                    } else {
                        Logger2.getInstance().log("BTService.getInstance().isStart() = false");
                    }
                }
            }

        }
    };
    /**
     * Created lazily by onMonitorStart, then cancelled and nulled both by handleMessage once data
     * is received and by onStateChanged.
     */
    Timer pollTimer;
    TimerTask pollTask;
    /**
     * Reused for every request and cleared first, so only sleepAidData is sent.
     */
    private Map<String, Object> requestParams = new HashMap<>();
    public static ProgressDialog progressDialog;
    private int waveRetryCount = 0;

    public void setSleepFragment(NewSleepMainFragment mSleepFragment) {
        sleepFragment = mSleepFragment;
    }

    /**
     * The fragment must already be attached, because getActivity() supplies the uploader's
     * context, the helpers' context and the log directory. The log file is created only if it is
     * missing, so later appendLine calls have a target.
     */
    public void initialize() {
        uploadManager = new SleepUploader(sleepFragment.getActivity(), this);

        btService = BleSleepManager.getInstance();
        btService.setViewCallback(this);
        BleConnector.getInstance().addListener(this);
        ActivityHelper.getInstance().init(sleepFragment.getActivity());
        WindowHelper.getInstance().init(sleepFragment.getActivity());
        if (FileManager.getInstance().getExistingFile(sleepFragment.getActivity().getExternalFilesDir("log").getPath(), AppConfig.logFileName) == null) {
            FileManager.getInstance().createFile(sleepFragment.getActivity(), sleepFragment.getActivity().getExternalFilesDir("log").getPath(), AppConfig.logFileName);
        }
        startSession();
    }

    protected void setDataSuppressed(boolean flag) {
        dataSuppressed = flag;
    }

    //**************************************************开始，停止监测*********************************************************/

    private void startCollection() {
        sleepFragment.showMoon();
        btService.setWaveListener(this);
        btService.prepareSession();
        btService.setMode(33);
        btService.setEnabled(true);
        sessionStartTime = System.currentTimeMillis();
    }


    protected void startSession() {
        // Stamps the shared AppConfig.monitorStartTime before collection starts; startCollection
        // then records its own sessionStartTime.
        AppConfig.monitorStartTime = System.currentTimeMillis();
        startCollection();
    }

    protected void openIntelligentAlarm(Activity activity) {
        AppUtils.getInstance().openActivity(activity, AlarmClockIntelligenceActivity.class);
    }

    protected void openSleepRemind(Activity activity) {
        AppUtils.getInstance().openActivity(activity, SleepRemindActivity.class);
    }

    protected void refreshView() {
        sleepFragment.openMusic();
    }

    /**
     * Collection stops first. Uploading starts only when the uploader reports pending items, and
     * with zero pending no event is posted.
     */
    void finishSession() {
        stopCollection();
        if (uploadManager.countPending() > 0) {
            sleepFragment.postEvent("show_upload");
            uploadManager.startUpload();
        }
    }

    protected void onNotice(String msgID) {
    }

    /**
     * Does nothing without a fragment. The foreground service is stopped only while an activity is
     * attached, and playback is paused only if started with push music on. The manager session is
     * stopped in every case, and the UI is reset only while the fragment is added.
     */
    protected void stopCollection() {
        if (sleepFragment != null) {
            if (sleepFragment.getActivity() != null) {
                Intent foregroundService = new Intent(sleepFragment.getActivity(), ForegroundService.class);
                sleepFragment.getActivity().stopService(foregroundService);
            }
            if (AudioController.getInstance().isStartState()) {
                if (AudioHelper.getPushMuiscType()) {
                    AudioController.getInstance().pause();
                }
            }
            btService.stopSession();

            if (sleepFragment.isAdded()) {
                sleepFragment.setBattery(0);
                sleepFragment.hideMoon();
                sleepFragment.setBrainState(false);
            }
            isSleeping = false;
        }
    }

    public void onDetached() {
        BleConnector.getInstance().removeListener(this);
    }

    /*##############################################回调接口的方法们#################################################################*/

    @Override
    public void onRunning(boolean isRunning) {
        // The state is stored before the suppression check, so isSleeping stays accurate while the
        // UI is frozen.
        this.isSleeping = isRunning;
        if (dataSuppressed) {
            return;
        }
        sleepFragment.setBrainState(isRunning);
    }

    @Override
    public void onMode(int mode) {
        sleepState = mode;
        if (dataSuppressed) {
            return;
        }
        sleepFragment.setBattery(mode);
    }

    @Override
    public void onFile(final String filePath) {
        // Each recorded file path goes to the uploader to be saved and uploaded; it is dropped if
        // no uploader exists.
        if (uploadManager != null) {
            uploadManager.saveAndUpload(filePath);
        }
    }

    @Override
    public void onStep(int step) {
        if (uploadManager != null) {
            // The step number is sent to the uploader as a string.
            uploadManager.uploadState("" + step);
        }
    }

    @Override
    public void onStateChanged(boolean isFinished) {
        // Any state change marks the device as not running, stops start-command polling and shows
        // the disconnected state. With false, finished becomes false so the next onMonitorStart
        // resumes polling. With true, the manager is released, collection stops and the host
        // activity closes.
        this.onRunning(false);
        finished = isFinished;

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }


        if ((sleepFragment != null) && sleepFragment.isAdded()) {
            sleepFragment.setBtUnconnected();
        }

        if (isFinished) {
            BleSleepManager.getInstance().release();
            stopCollection();

            if ((sleepFragment != null) && sleepFragment.isAdded()) {
                sleepFragment.getActivity().finish();
            }
        }
    }

    @Override
    public void onMonitorStart() {
        if (sleepFragment != null) {
            if (sleepFragment.isAdded()) {
                sleepFragment.setBtConnected();
            }
        }
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        if (!finished) {
            if (AppConfig.autoResendStart) {
                // 定时检查是否已开始接收数据
                pollTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                };
                // First tick after 1000 ms, then every 1500 ms. The task runs on the Timer's
                // thread and only posts message 0, so startRecording runs on the handler's thread.
                pollTimer.schedule(pollTask, 1000, 1500);
            }

        }
    }

    @Override
    public void onWave(float[] wave) {
        Logger2.getInstance().log("wave onFirstData " + wave);
        if (wave != null && wave.length > 0) {
            if (AudioHelper.getPushMuiscType()) {
                Logger2.getInstance().log("wave = " + wave);
                requestSleepAidMusic(wave);
            }
        }
    }

    /**
     * Needs a non-empty array, because the trailing comma is removed by its last index; both
     * callers check length > 0. Example: {1.0f, 2.5f} builds "1.0,2.5," and is sent as "1.0,2.5".
     */
    public void requestSleepAidMusic(float[] wave) {

        StringBuffer sb = new StringBuffer();
        for (float s : wave) {
            sb.append(s + ",");
        }
        sb.deleteCharAt(sb.lastIndexOf(","));
        Logger2.getInstance().log("sleepAidData = " + sb.toString());
        requestParams.clear();
        requestParams.put("sleepAidData", sb.toString());
        // When offline, no request or retry is made and the default track plays at once.
        if (CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
            RequestUtils.getInstance().postJsonBody(requestParams, AppConfig.SERVER_URL + "/appMusics/getSleepAidMusic", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        pushMusicBean = JsonUtil.fromJson(data.toString(), AudioBean.class);
                        Logger2.getInstance().logTagged("pushMusicBean", data.toString());

                        // A response without a music path counts as a failure, like onFailure and
                        // onException, and schedules message 1001 in 5 s.
                        if (pushMusicBean == null || TextUtils.isEmpty(pushMusicBean.getMusicPath())) {
                            handler.sendEmptyMessageDelayed(1001, 5000);
                        } else {

                            // Current playback is paused before the new track goes to AudioHelper.
                            // The retry counter is reset so later failures get the full run of
                            // retries.
                            if (AudioController.getInstance().isStartState()) {
                                AudioController.getInstance().pause();
                            }
                            waveRetryCount = 0;
                            AudioHelper.initPushMusic(pushMusicBean);
                        }
                        Logger2.getInstance().log("pushMusicBean = " + (pushMusicBean != null ? pushMusicBean.getMusicName() : null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger2.getInstance().log("reqHelpSleepMusic ,json transform exception " + e.getMessage());
                        handler.sendEmptyMessageDelayed(1001, 5000);
                    }
                }

                @Override
                public void onFailure(String e) {
                    handler.sendEmptyMessageDelayed(1001, 5000);
                    Logger2.getInstance().log("reqHelpSleepMusic , 助眠音乐推送失败" + e.toString());
                }

                @Override
                public void onException(String error) {
                    Logger2.getInstance().log("reqHelpSleepMusic , 助眠音乐推送异常" + error.toString());
                    handler.sendEmptyMessageDelayed(1001, 5000);
                }
            });
        } else {
            playDefaultMusic();
        }

    }

    // 无网络或多次重试失败时，播放本地默认助眠音乐
    private void playDefaultMusic() {
        // Replaces pushMusicBean with a fixed bean whose author is "assets" and whose path is
        // empty. It then pauses playback and hands the bean to AudioHelper the same way as a
        // server result.
        pushMusicBean = new AudioBean();
        pushMusicBean.setAuthor("assets");
        pushMusicBean.setMusicPath("");
        pushMusicBean.setMusicImg("");
        pushMusicBean.setMusicName("aries_sad");
        pushMusicBean.setVolume("30,20,10");
        pushMusicBean.setFrequency("3");
        if (AudioController.getInstance().isStartState()) {
            AudioController.getInstance().pause();
        }
        AudioHelper.initPushMusic(pushMusicBean);
    }

}
