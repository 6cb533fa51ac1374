/*
 * Hosts a four-tab music picker (brainwave, nature, sleep, favorites) in which a RadioGroup and a
 * ViewPager keep each other on the same page. It also receives EventBus events from its fragments
 * and adapters and turns them into server calls or playback through AudioHelper. Favorite toggles
 * and listen counts arrive as EventBean tags, are posted to the server, and each result is posted
 * again under a new tag. When the push switch is on, the handler polls BleSleepManager once a
 * second for wave data. That data is posted to fetch a sleep-aid track, or a fixed track is built
 * when offline, and the resulting success event hands the track to AudioHelper.initPushMusic.
 */
package com.eldatia.activity.activity.music;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.home.fragment.adapter.FragmentListAdapter;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.music_viewpager)
    public ViewPager music_viewpager;
    @BindView(R.id.radio_music_nav)
    public RadioGroup radio_music_nav;
    @BindView(R.id.rb_brain_wave_music)
    public RadioButton rb_brain_wave_music;
    @BindView(R.id.rb_nature_music)
    public RadioButton rb_nature_music;
    @BindView(R.id.rb_sleep_music)
    public RadioButton rb_sleep_music;
    @BindView(R.id.rb_favo_music)
    public RadioButton rb_favo_music;
    @BindView(R.id.viewpager_indicator)
    public View viewpager_indicator;
    @BindView(R.id.iv_back)
    public ImageView iv_back;
    @BindView(R.id.tv_music_name)
    public TextView tv_music_name;
    /**
     * Page order is brainwave, nature, sleep, favorites, matching indexes 0 to 3 in onPageSelected
     * and onCheckedChanged.
     */
    private ArrayList<Fragment> fragments;

    /**
     * These four instances are replaced with new ones in setupViewPager, and the adapter only ever
     * receives the replacements.
     */
    private BrainWaveMusicFragment brainWaveFragment = new BrainWaveMusicFragment();
    private NaturalSoundFragment natureSoundFragment = new NaturalSoundFragment();
    private SleepMusicFragment sleepMusicFragment = new SleepMusicFragment();
    private MyFavoriteMusicFragment favoriteMusicFragment = new MyFavoriteMusicFragment();
    /**
     * Its checked state mirrors the push flag kept by AudioHelper and is written back on every
     * toggle.
     */
    private SwitchButton pushSwitch;
    /**
     * Overlay shown while push mode is on; its touch listener swallows input meant for the tabs
     * underneath.
     */
    private ImageView maskImage;
    /**
     * Public static and set true after any collect request whose response contains a "data"
     * object; nothing in this class sets it back to false.
     */
    public static boolean collectSucceeded;
    /**
     * Shared by addCollect, addListenTimes and requestSleepAidMusic, each of which clears it first
     * so keys from an earlier request do not end up in the next body.
     */
    private Map<String, Object> requestParams = new HashMap<>();
    /**
     * Filled by requestSleepAidMusic, from the server or from the offline fallback, and read when
     * the help_sleep_music_success event arrives.
     */
    private AudioBean sleepAidMusic;
    /**
     * Music type of the last track whose collect or uncollect request succeeded.
     */
    public static String lastMusicType = "";

    public static List<AudioBean> brainWaveList = new ArrayList<>();
    public static List<AudioBean> natureMusicList = new ArrayList<>();
    public static List<AudioBean> sleepMusicList = new ArrayList<>();
    /**
     * fillMusicLists stores the three static lists themselves under their AudioHelper type keys,
     * so items added to those lists later can also be reached through this map.
     */
    public static HashMap<String,List<AudioBean>> musicListsByType = new HashMap<>();
    /**
     * Track most recently picked by a music_player_audio or music_player_favo_list event.
     */
    public AudioBean currentMusic = new AudioBean();

    private void initExtras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);
        // Registered before any view work so that events are delivered during setup; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Must run before initViews, which uses the bound iv_back, radio_music_nav and
        // rb_brain_wave_music fields.
        ButterKnife.bind(this);
        initViews();
        initExtras();
        // Must come after initViews, because it sets the visibility of maskImage, which initViews
        // assigns.
        setupViewPager();
        fillMusicLists();
    }

    private void fillMusicLists(){
        musicListsByType.clear();
        musicListsByType.put(AudioHelper.TYPE_BRAIN_WAVE,brainWaveList);
        musicListsByType.put(AudioHelper.TYPE_NATURE_MUSIC,natureMusicList);
        musicListsByType.put(AudioHelper.TYPE_SLEEP_MUSIC,sleepMusicList);
    }

    private void initViews() {
        pushSwitch = (SwitchButton) findViewById(R.id.btn_push_music);
        // Restores the last saved push state before the listener is attached, so this line does
        // not trigger the toggle logic.
        pushSwitch.setChecked(AudioHelper.getPushMuiscType());
        maskImage = (ImageView) findViewById(R.id.img_start_mask);
        pushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Both branches pause playback. Only the mask differs: it is visible when push is
                // on, which blocks the tabs.
                if (isChecked) {
                    maskImage.setVisibility(View.VISIBLE);
                    AudioHelper.pauseAudio();
                } else {
                    maskImage.setVisibility(View.GONE);
                    AudioHelper.pauseAudio();
                }
                AudioHelper.setPushMusicType(isChecked);
                // Called on both transitions, but requestBrainWaveMusic only acts when the flag
                // just saved is true.
                requestBrainWaveMusic();
            }
        });
        // Returning true consumes every touch, so no view under the mask receives one.
        maskImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //do nothing
                return true;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        radio_music_nav.setOnCheckedChangeListener(this);
        // Posting defers the work until after layout, when the parent's measured width is known
        // and not still zero.
        viewpager_indicator.post(new Runnable() {
            @Override
            public void run() {
                adjustIndicatorWidth();
            }
        });
        // Checking the first tab fires onCheckedChanged, which moves the pager to page 0.
        rb_brain_wave_music.setChecked(true);
    }

    /**
     * 请求脑波音乐
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 repeats the one-second wave-data poll started in requestBrainWaveMusic. what
            // 1 is scheduled when a sleep-aid success event arrives while sleepAidMusic is still
            // null.
            switch (msg.what) {
                case 0:
                    requestBrainWaveMusic();
                    break;
                case 1:
                    onWaveDataReady();
            }
        }
    };

    /**
     * Does nothing unless push mode is on. If BLE sleep is enabled but there is no wave data yet,
     * it calls itself again through message 0 every 1000 ms until data appears. If sleep is not
     * enabled, it logs and the polling stops.
     */
    private void requestBrainWaveMusic() {
        if (AudioHelper.getPushMuiscType()) {
            if (BleSleepManager.getInstance().isEnabled()) {
                float[] wave = BleSleepManager.getInstance().getWaveData();
                if (wave != null && wave.length > 0) {
                    requestSleepAidMusic(wave);
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                Logger2.getInstance().log("睡眠未开启，不再请求脑波音乐");
            }

        }
    }

    /**
     * A single check with no rescheduling: it requests music only if sleep is enabled, the wave
     * array is non-empty and push mode is still on.
     */
    private void onWaveDataReady(){
        float[] wave = BleSleepManager.getInstance().getWaveData();
        if (BleSleepManager.getInstance().isEnabled()) {
            if (wave != null && wave.length > 0) {
                if(AudioHelper.getPushMuiscType()){
                    Logger2.getInstance().log("wave = "+wave);
                    requestSleepAidMusic(wave);
                }
            }
        }else{
            Logger2.getInstance().log("睡眠未开启，不再请求脑波音乐");
        }
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        brainWaveFragment = new BrainWaveMusicFragment();
        natureSoundFragment = new NaturalSoundFragment();
        sleepMusicFragment = new SleepMusicFragment();
        favoriteMusicFragment = new MyFavoriteMusicFragment();
        fragments.add(brainWaveFragment);
        fragments.add(natureSoundFragment);
        fragments.add(sleepMusicFragment);
        fragments.add(favoriteMusicFragment);
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        music_viewpager.setAdapter(adapter);
        music_viewpager.setCurrentItem(0);
        music_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator's left margin follows the swipe as (position + offset) * indicator
                // width. For example, with a width of 270 px, position 1 and offset 0.5, the
                // margin is 405 px, halfway between tabs 2 and 3. The cast relies on the
                // LinearLayout.LayoutParams set in adjustIndicatorWidth.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewpager_indicator.getLayoutParams();
                int width = linearParams.width;
                Log.d("MusicActivity", "onPageScrolled: width=" + width);
                linearParams.setMargins((int) ((position + positionOffset) * (width)), 0, 0, 0);
                viewpager_indicator.setLayoutParams(linearParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio tabs in step with swipes. The resulting onCheckedChanged asks
                // for the page that is already showing.
                switch (position) {
                    case 0:
                        rb_brain_wave_music.setChecked(true);
                        break;
                    case 1:
                        rb_nature_music.setChecked(true);
                        break;
                    case 2:
                        rb_sleep_music.setChecked(true);
                        break;
                    case 3:
                        rb_favo_music.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the starting mask state from the saved push flag, just as the switch listener does
        // on each toggle.
        if (AudioHelper.getPushMuiscType()) {
            maskImage.setVisibility(View.VISIBLE);
        } else {
            maskImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.rb_brain_wave_music:
                // Passing false jumps straight to the page with no scroll animation.
                music_viewpager.setCurrentItem(0, false);
                break;
            case R.id.rb_nature_music:
                music_viewpager.setCurrentItem(1, false);
                break;
            case R.id.rb_sleep_music:
                music_viewpager.setCurrentItem(2, false);
                break;
            case R.id.rb_favo_music:
                music_viewpager.setCurrentItem(3, false);
                break;
        }
    }

    /**
     * 调整viewpager游标的宽度
     */
    private void adjustIndicatorWidth() {
        // Each of the four tabs gets a quarter of the parent's width. For example, a parent 1080
        // px wide gives a 270 px indicator. New params are built, so any earlier margin is
        // cleared.
        ViewGroup parent = (ViewGroup) viewpager_indicator.getParent();
        int width = parent.getMeasuredWidth();
        width /= 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        viewpager_indicator.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending message 0 and 1 callbacks, which stops the one-second polling once the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches on the tag string. Each tag check is a separate if rather than else-if, but each
     * tag matches at most one branch.
     */
    public void onEventMainThread(EventBean event) {
        String tag = event.getTag();
        if (event == null || tag == null) {
            return;
        }
        Logger2.getInstance().log("MusicActivity Event =" + tag.toString());
        if (tag.equals("music_collect")) {
            addCollect((AudioBean) event.getObj());
        }

        if (tag.equals("music_times")) {
            addListenTimes((AudioBean) event.getObj());
        }

        if (tag.equals("music_collect_failure") || tag.equals("music_collect_success")) {
            ToastUtil.showToast(MusicActivity.this, event.getMsg() + "");
        }
        if (tag.equals("music_player_audio")) {
            // The message text is the index into the list carried in obj. For example, msg "2"
            // selects the third track, and the whole list is passed on with it.
            int position = Integer.parseInt(event.getMsg());
            currentMusic = ((ArrayList<AudioBean>) (event.getObj())).get(position);
            AudioHelper.startMusicService((ArrayList<AudioBean>) (event.getObj()), currentMusic);
        }
        if (tag.equals("music_player_favo_list")) {
            int position = Integer.parseInt(event.getMsg());
            currentMusic = ((ArrayList<AudioBean>) (event.getObj())).get(position);
            // Same as music_player_audio, but the favorites list goes through the separate
            // favorites entry point.
            AudioHelper.startMusicService4favo((ArrayList<AudioBean>) (event.getObj()), currentMusic);
        }

        // This event is posted by requestSleepAidMusic itself. If sleepAidMusic is still null,
        // message 1 re-reads the wave data after one second and requests again.
        if (tag.equals("help_sleep_music_success")) {
            if (sleepAidMusic != null) {
                AudioHelper.initPushMusic(sleepAidMusic);
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        if (tag.equals(AudioHelper.MUSIC_TIMING)) {
            // msg "0" means the timer was cancelled. Any other value, such as "30", is shown as a
            // number of minutes.
            if (event.getMsg().equals("0")) {
                ToastUtil.showToast(this, "取消");
            } else {
                ToastUtil.showToast(this, event.getMsg() + "分钟");

            }
        }
    }

    /**
     * 增加收藏
     */
    private void addCollect(final AudioBean music) {
        // Both values are copied into finals before the asynchronous call. collectStatus is the
        // new state the adapter set before posting, with "1" for added and "0" for removed, and it
        // picks the success text.
        final String collectStatus = music.getCollectStatus();
        final String musicType = music.getMusicType();
        requestParams.clear();
        requestParams.put("musicCode", music.getMusicCode());
        requestParams.put("collectStatus", music.getCollectStatus());
        RequestUtils.getInstance().postJsonBody(requestParams, AppConfig.SERVER_URL + "/appMusicCollect/addMusicCollect", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject mainJson) {
                try {
                    // Only checks that "data" is present. If it is missing or not an object, a
                    // JSONException is thrown, and the request is logged with no event posted.
                    JSONObject body = mainJson.getJSONObject("data");
                    collectSucceeded = true;
                    lastMusicType = musicType;
                    if (collectStatus.equals("1")) {
                        Log.i("MyFavoriteMusicFragment","musicActivity send 收藏成功");
                        EventBus.getDefault().post(new EventBean("music_collect_success", "收藏成功"));
                    } else {
                        Log.i("MyFavoriteMusicFragment","musicActivity send 取消成功");
                        EventBus.getDefault().post(new EventBean("music_collect_success", "取消收藏成功"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("MusicActivity", "json transform exception :" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failure and exception both post music_collect_failure, which onEventMainThread
                // shows as a toast.
                EventBus.getDefault().post(new EventBean("music_collect_failure", "失败:" + errorMsg));
                Logger2.getInstance().log("MusicActivity", "onFailure " + errorMsg);
            }

            @Override
            public void onException(String errorMsg) {
                EventBus.getDefault().post(new EventBean("music_collect_failure", "失败:" + errorMsg));
                Logger2.getInstance().log("MusicActivity", "onException " + errorMsg);
            }
        });
    }

    /**
     * 增加听的次数
     */
    private void addListenTimes(AudioBean music) {
        // Sends the track's listenStatus. The result is posted as music_times_success or
        // music_times_failure, tags this class does not handle.
        requestParams.clear();
        requestParams.put("musicCode", music.getMusicCode());
        requestParams.put("listenStatus", music.getListenStatus());
        RequestUtils.getInstance().postJsonBody(requestParams, AppConfig.SERVER_URL + "/appMusicListen/addMusicListen", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject mainJson) {
                try {
                    // As in addCollect, a missing "data" object ends in the catch block and no
                    // success event is posted.
                    JSONObject body = mainJson.getJSONObject("data");
                    EventBus.getDefault().post(new EventBean("music_times_success", "添加次数成功"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("MusicActivity", "json transform exception :" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                EventBus.getDefault().post(new EventBean("music_times_failure", "添加次数失败" + errorMsg));
                Logger2.getInstance().log("MusicActivity", "onFailure " + errorMsg);
            }

            @Override
            public void onException(String errorMsg) {
                EventBus.getDefault().post(new EventBean("music_times_failure", "添加次数失败" + errorMsg));
                Logger2.getInstance().log("MusicActivity", "onException " + errorMsg);
            }
        });
    }

    /**
     * 请求助睡音乐
     */
    private void requestSleepAidMusic(float[] wave) {
        if (wave == null || wave.length < 0) {
            return;
        }
        // Joins the samples into a comma-separated string. For example, [1.5, 2.0] builds
        // "1.5,2.0," and the trailing comma is then deleted. An empty array leaves the buffer
        // empty and returns early.
        StringBuffer buffer = new StringBuffer();
        for (float f : wave) {
            buffer.append(f + ",");
        }
        if (buffer.length() < 1) {
            return;
        }
        buffer.deleteCharAt(buffer.lastIndexOf(","));
        requestParams.clear();
        requestParams.put("sleepAidData", buffer.toString());

        // Online, the server's "data" object becomes sleepAidMusic. Offline, a fixed AudioBean is
        // built instead. Both paths post the same success event, so playback starts the same way.
        if (CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
            RequestUtils.getInstance().postJsonBody(requestParams, AppConfig.SERVER_URL + "/appMusics/getSleepAidMusic", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject mainJson) {
                    try {
                        JSONObject jsonObject = mainJson.getJSONObject("data");
                        sleepAidMusic = JsonUtil.fromJson(jsonObject.toString(), AudioBean.class);
                        EventBus.getDefault().post(new EventBean("help_sleep_music_success", "助眠音乐推送成功"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger2.getInstance().log("MusicActivity", "json transform exception :" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    EventBus.getDefault().post(new EventBean("help_sleep_music_failure", "助眠音乐推送失败" + errorMsg));
                    Logger2.getInstance().log("MusicActivity", "onFailure " + errorMsg);

                }

                @Override
                public void onException(String errorMsg) {
                    EventBus.getDefault().post(new EventBean("help_sleep_music_failure", "助眠音乐推送失败" + errorMsg));
                    Logger2.getInstance().log("MusicActivity", "onException " + errorMsg);
                }
            });
        } else {
            sleepAidMusic = new AudioBean();
            sleepAidMusic.setAuthor("assets");
            sleepAidMusic.setMusicPath("");
            sleepAidMusic.setMusicImg("");
            sleepAidMusic.setMusicName("aries_sad");
            sleepAidMusic.setVolume("30,20,10");
            sleepAidMusic.setFrequency("3");
            EventBus.getDefault().post(new EventBean("help_sleep_music_success", "助眠音乐推送成功"));
        }
    }

    /**
     * Handles the plain-string "device_closed" event. It waits 800 ms, without blocking the main
     * thread, before stopping audio and closing.
     */
    public void onEventMainThread(String msg) {
        if ("device_closed".equals(msg)) {
            // The handler is created on the main thread, so the stop-and-finish runnable runs
            // there after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AudioHelper.stopAudio();
                    finish();
                }
            }, 800);
        }
    }
}
