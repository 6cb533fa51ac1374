/*
 * Ringing screen for the smart alarm: it lights the screen over the lock screen, empties the
 * stored IntelligenceClockTime value and announces that on EventBus, then gets wake-up music.
 * fetchMusic posts the awaken time stored by the alarm screen and hands the server's track to
 * AudioHelper, or a bundled fallback on any miss, each of which then clears that time. Sliding the
 * unlock view, Back, Home and destroy pause playback if it is running, and sliding and Back also
 * finish the screen.
 */
package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.InjectUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockOntimeActivity extends BaseActivity {
  Activity activity;
  /**
   * Reused for each request; fetchMusic clears it first.
   */
  private Map<String, Object> params = new HashMap<>();
  private AudioBean audioBean;
  @SuppressLint("InvalidWakeLockTag")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_alarm_clock_ontime);
    // Registration is paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
    activity=this;
    InjectUtil.inject(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | // 保持屏幕常亮
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // 允许Activity在锁屏的时候显示
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // 打开屏幕
    PrefsUtils.putString(this,"IntelligenceClockTime", "");
    // Subscribers receive the tag IntelligenceClockTime; this activity is already registered, so
    // its own handler gets it too.
    EventBus.getDefault().post(new EventBean("IntelligenceClockTime",
            "IntelligenceClockTime"));
    loadMusic();
    SlideUnlockView alarmUnLockView = (SlideUnlockView) findViewById(R.id.slideUnlock_view);
    alarmUnLockView.setUnlockListener(new SlideUnlockView.UnlockListener() {
      @Override
      public void onUnlock() {
        // Pauses only a started player before leaving.
        if(AudioController.getInstance().isStartState()){
          AudioController.getInstance().pause();
        }

        finish();
      }

    });
  }

  private void loadMusic(){
    // Without a stored awaken time nothing is fetched or played; the empty value is only logged.
    if(!TextUtils.isEmpty(AudioHelper.getAwakeMusicTime())){
      fetchMusic(AudioHelper.getAwakeMusicTime());
    }else {
      Logger2.getInstance().log("AwakenMusic", "="+AudioHelper.getAwakeMusicTime());

    }
  }
  public void onEventMainThread(EventBean event) {
    String tag = event.getTag();
    if (tag != null && !tag.equals("")) {
      return;
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Wakes the screen on every resume, and the paired onPause releases the wake lock.
    AppUtils.getInstance().wakeUpScreen(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    AppUtils.getInstance().releaseWakeLock();
  }

  @Override
  public void onBackPressed() {
    // The superclass call finishes the activity; playback is then paused so it does not go on
    // after the screen closes.
    super.onBackPressed();
    if (AudioController.getInstance().isStartState()) {
      AudioController.getInstance().pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(AudioController.getInstance().isStartState()){
      AudioController.getInstance().pause();
    }
    EventBus.getDefault().unregister(this);

  }
  /**
   * Every outcome gives AudioHelper a track while the screen is up: offline, failure, exception,
   * bad JSON or an empty path all end in playFallbackMusic.
   */
  private void fetchMusic(String awakenTime){
    params.clear();
    params.put("awaken_time", awakenTime);
    // Offline skips the request and plays the fallback at once.
    if(CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
      RequestUtils.getInstance().postJsonBody(params,
              AppConfig.SERVER_URL + "/appMusics/getAwakenUpMusic", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                  // A screen already unlocked or left with Back starts no music.
                  if (isFinishing()) return;
                  try {
                    // The track is the object under data; a missing key throws JSONException and
                    // leads to the fallback.
                    JSONObject data = obj.getJSONObject("data");

                    audioBean= JsonUtil.fromJson(data.toString(), AudioBean.class);

                    if (audioBean != null && !TextUtils.isEmpty(audioBean.getMusicPath())) {
                      // A running track is paused before the new one is set up.
                      if(AudioController.getInstance().isStartState()){
                        AudioController.getInstance().pause();
                      }
                      AudioHelper.initPushMusic(audioBean);
                      // Clearing the time keeps a later loadMusic from requesting again.
                      AudioHelper.setAwakeMusicTime("");
                      Logger2.getInstance().log("pushMusicBean",
                                                "pushMusicBean = " + audioBean.getMusicName());
                    }
                    else {
                      playFallbackMusic();
                    }

                  } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log(
                            "AlarmClockOntimeActivity",
                            "json transform exception :" + e.getMessage());
                    playFallbackMusic();
                  }
                }

                @Override
                public void onFailure(String msg) {
                  playFallbackMusic();

                }

                @Override
                public void onException(String msg) {
                  playFallbackMusic();
                }
              });
    }
    else {
      playFallbackMusic();
    }
  }

  /**
   * Builds a bundled track named aries_sad with an empty path and author assets, and passes its
   * volume and frequency strings to AudioHelper unchanged.
   */
  private void playFallbackMusic() {
    // Same finishing guard as onSuccess, so an unlocked screen starts no fallback either.
    if (isFinishing()) return;
    audioBean =
            new AudioBean();
    audioBean.setAuthor("assets");
    audioBean.setMusicPath("");
    audioBean.setMusicImg("");
    audioBean.setMusicName("aries_sad");
    audioBean.setVolume("10,20,30");
    audioBean.setFrequency("3");
    AudioHelper.initPushMusic(audioBean);
    AudioHelper.setAwakeMusicTime("");
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Home pauses a started player and is consumed; other keys keep the default handling.
      case KeyEvent.KEYCODE_HOME:
        //按了Home键处理的动作
        if(AudioController.getInstance().isStartState()){
          AudioController.getInstance().pause();
        }
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }
}
