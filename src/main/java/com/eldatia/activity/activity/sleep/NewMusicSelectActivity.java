/*
 * Lets the user pick sleep sounds from four tabbed lists, shows which of three playback slots are
 * active, and sets per-slot volume and a stop timer. Picks arrive as EventBus events from the list
 * pages. Each event starts MusicService with a path and a player number, and the slot list is
 * mirrored from MyApplication.musicList. The static MyApplication lists carry the chosen tracks
 * and slider positions between visits: onStop writes selectedMusics back, and onResume and the
 * volume popup read them. List index i is check box i, slider i and service player i + 1. The stop
 * timer schedules an exact AlarmManager broadcast to AlarmMusicStopReceiver.
 */
package com.eldatia.activity.activity.sleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.home.fragment.adapter.FragmentListAdapter;
import com.eldatia.activity.activity.sleep.musicSelectFragment.AllMusicFragment;
import com.eldatia.activity.activity.sleep.musicSelectFragment.BrainWaveMusicFragment;
import com.eldatia.activity.activity.sleep.musicSelectFragment.HelpSleepMusicFragment;
import com.eldatia.activity.activity.sleep.musicSelectFragment.NaturalSoundFragment;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.Music;
import com.eldatia.activity.bean.Volumes;
import com.eldatia.activity.broadcast.AlarmMusicStopReceiver;
import com.eldatia.activity.service.MusicService;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.view.BasePopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 播放音乐的界面
 *
 */
public class NewMusicSelectActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "NewMusicSelectActivity";

    private ViewPager viewPager;//用于显示音乐列表的ViewPager

    private RadioGroup radioGroup;//用于选择音乐相关组别的RadioGroup 四个组别:
    // 全部音乐,脑波音乐,自然之声,助眠疗法
    //相关状态
    private RadioButton allMusicRadio, brainWaveRadio, natureRadio, helpRadio;

    private View indicatorView;//随着viewPager滑动而移动的指示条

    private CheckBox musicCheckBox1, musicCheckBox2, musicCheckBox3;//对应选择3首音乐播放的CheckBox

    private ImageView backButton;//导航条的返回按钮

    private TextView setVolumeText;//设置播放音乐的音量

    private TextView setStopClockText;//设置播放音乐的停止时间 -- 点击后弹出popupWindow

    private View popupAnchor;//弹出PopupWindow窗口的容器 -- 呼出时背景出现阴影

    /**
     * Holds the four list pages in tab order; a page's index in this list is its ViewPager
     * position and matches the radio button order used in onPageSelected and onCheckedChanged.
     */
    private ArrayList<Fragment> fragments;//装载4个MusicFragment的集合

    private BasePopupWindow volumePopup;//设置音量Popup窗体
    private ImageView volumeDeleteImage;//设置音量Popup打开之后,里面的关闭
    private TextView volumeMusicName1, volumeMusicName2, volumeMusicName3;//音量设置Popup中对应的3首音乐的音量设置
    /**
     * Ordered slot list: index 0..2 drives check box, slider and player number 1..3. It is
     * refilled from MyApplication.musicList on resume and on every pick, and copied back to it in
     * onStop.
     */
    private List<Music> selectedMusics = new ArrayList<>();//用来接收已经点击了的音乐列表

    private List<CheckBox> checkBoxes = new ArrayList<>();//选中的音乐
    private SeekBar volumeSeekBar1, volumeSeekBar2, volumeSeekBar3;//音量Popup中滑动调节音量的进度条
    private List<SeekBar> seekBars = new ArrayList<>();//seekBar集合 -- 用来对在起调节作用的音乐上面对应着点亮
    private boolean initialized;//判断Seekbar是否已经被初始化过,即是否已经被赋值过 -- getMax和getProgress

    /**
     * Minutes until playback stops, shared as a static. Opening the stop popup sets it to 10, the
     * buttons change it in steps of 10 with a floor of 0, and confirming turns it into an alarm
     * and resets it to 0.
     */
    public static  int  stopClockMinutes = 0;//需要多少分钟之后播放停止
    private BasePopupWindow stopClockPopup;//设置停止播放Popup窗体
    private ImageView clockDeleteImage;//设置关闭音乐时间Poup窗体中的关闭
    private Button timeSelectOkButton;//确定
    private ImageView subButton,addButton;//减
    private  TextView hourText,minuteText;//小时
    private  TextView  tagText;
    /**
     * initViews must run before setupListeners and setupViewPager because both dereference the
     * view fields it assigns. Registering with EventBus last means no pick event can arrive before
     * the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_sleep_music_select);

        initViews();
        setupListeners();
        setupViewPager();
        EventBus.getDefault().register(this);
    }

    /**
     * The grids' picks: a track put in a slot plays in that slot's player from its downloaded file,
     * a tap on a picked one pauses or resumes it; the check boxes follow the selection.
     */
    public void onEventMainThread(EventBean event) {
        // The four pause tags tell a tap on an already-picked track apart from a new placement.
        // Any tag starting with the change-position prefix counts as a placement and sends PLAY
        // instead of SINGLE_PAUSE.
        String tag = event.getTag();
        boolean pause = tag.equals("tag_music_play_pause") || tag.equals("tag_music_play_pause_for_b")
                || tag.equals("tag_music_play_pause_for_h") || tag.equals("tag_music_play_pause_for_N");
        if (pause || tag.startsWith("tag_music_play_change_position")) {
            Music music = (Music) event.getObj();
            String url = music.getMusicPath();
            // Builds the local file as sleep music dir + separator + track name + the URL's
            // extension. For example, name "Rain" with a URL ending "rain.mp3" gives
            // ".../Rain.mp3". The URL is expected to contain a dot, because the extension is cut
            // from its last one.
            String path = FileManager.getInstance().getSleepMusicDir(this) + File.separator + music.getMusicName() + url.substring(url.lastIndexOf("."));
            Bundle bundle = new Bundle();
            bundle.putSerializable("status", pause ? MusicService.Control.SINGLE_PAUSE : MusicService.Control.PLAY);
            bundle.putString("path", path);
            // The event message carries the slot number as text and is parsed into the player
            // number the service uses. A non-numeric message throws NumberFormatException here.
            bundle.putInt("playerNo", Integer.parseInt(event.getMsg()));
            startService(new Intent(this, MusicService.class).putExtras(bundle));
            // The slot list is replaced by the shared MyApplication.musicList as it stands when
            // the event is handled, so the check boxes reflect that list rather than any local
            // edit.
            selectedMusics.clear();
            selectedMusics.addAll(MyApplication.musicList);
            updateCheckBoxes();
        }
    }

    /**
     * 设置相应的监听器
     */
    private void setupListeners() {

        //CheckBox默认不可用
        musicCheckBox1.setEnabled(false);
        musicCheckBox2.setEnabled(false);
        musicCheckBox3.setEnabled(false);


        //CheckBox的点击监听
        musicCheckBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Box 1 writes its check state into the first selected track; with no selection it
                // only shows a toast. The boxes are disabled above, so these click handlers only
                // fire if something enables them.
                if (selectedMusics.isEmpty()){
                    Toast.makeText(NewMusicSelectActivity.this, "请选择音乐", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedMusics.get(0).setCheck(musicCheckBox1.isChecked());


                Toast.makeText(NewMusicSelectActivity.this, "music check = " + selectedMusics.get(0).isCheck(), Toast.LENGTH_SHORT).show();
                Logger2.getInstance().log(TAG, "OnClick  box1 check = " + musicCheckBox1.isChecked());
            }
        });

        musicCheckBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMusics.isEmpty()){
                    Toast.makeText(NewMusicSelectActivity.this, "请先选择音乐", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Box 2 maps to the second selected track, so it needs at least two selections.
                // With exactly one it shows a toast and changes nothing.
                if (selectedMusics.size() == 1){
                    Toast.makeText(NewMusicSelectActivity.this, "请选择第二首音乐", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The check flag is stored on the Music object itself, and updateCheckBoxes later
                // reads it back from there.
                selectedMusics.get(1).setCheck(musicCheckBox2.isChecked());
                Toast.makeText(NewMusicSelectActivity.this, "music check = " + selectedMusics.get(1).isCheck(), Toast.LENGTH_SHORT).show();
                Logger2.getInstance().log(TAG, "OnClick  box1 check = " + musicCheckBox2.isChecked());
            }
        });

        musicCheckBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMusics.isEmpty()){
                    Toast.makeText(NewMusicSelectActivity.this, "请先选择音乐", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedMusics.size() == 1){
                    Toast.makeText(NewMusicSelectActivity.this, "请选择第二首音乐", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedMusics.size() == 2){
                    Toast.makeText(NewMusicSelectActivity.this, "请选择第三首音乐", Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedMusics.get(2).setCheck(musicCheckBox3.isChecked());
                Toast.makeText(NewMusicSelectActivity.this, "music check = " + selectedMusics.get(2).isCheck(), Toast.LENGTH_SHORT).show();
                Logger2.getInstance().log(TAG, "OnClick  box1 check = " + musicCheckBox3.isChecked());
            }
        });

        musicCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reverts any change made while no track is selected, so box 1 can only hold a
                // state once one track exists.
                if(selectedMusics.isEmpty()){
                    musicCheckBox1.setChecked(!isChecked);
                    return;
                }

            }
        });


        musicCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Box 2 reverts when there are zero or one selections, so it keeps a state only
                // from two selections on.
                if(selectedMusics.isEmpty()){
                    musicCheckBox2.setChecked(!isChecked);
                    return;
                } else if (selectedMusics.size() == 1){
                    musicCheckBox2.setChecked(!isChecked);
                }
            }
        });

        musicCheckBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Box 3 keeps a state only when exactly three tracks are selected; any other count
                // flips it back.
                if(selectedMusics.size()== 3){
                }else {
                    musicCheckBox3.setChecked(!isChecked);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setVolumeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumePopup();
            }
        });

        setStopClockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopClockPopup();
            }
        });

    }

    /**
     * 设置停止播放音乐的时间 -- 谈出来时间选择框
     */
    private void showStopClockPopup() {
        // The popup is 40% of the screen height. For example, a 1920-pixel-tall display gives a
        // 768-pixel popup at full width.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // A new popup is built on every open. The overrides below run inside BasePopupWindow, and
        // initPopupWindow uses hourText, minuteText and tagText, so it relies on initView having
        // assigned them first.
        stopClockPopup = new BasePopupWindow(NewMusicSelectActivity.this,
                R.layout.popup_stop_music_clock, LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.4)) {
            @Override
            protected void initView() {
                View contentView = getContentView();

                clockDeleteImage = (ImageView) contentView.findViewById(R.id.iv_clock_del);
                timeSelectOkButton = (Button) contentView.findViewById(R.id.time_select_ok);
                subButton = (ImageView) contentView.findViewById(R.id.btn_sub);
                addButton = (ImageView) contentView.findViewById(R.id.btn_add);
                hourText = (TextView) contentView.findViewById(R.id.tv_hour);
                minuteText = (TextView) contentView.findViewById(R.id.tv_minute);
                tagText = (TextView) contentView.findViewById(R.id.tv_tag);
            }

            @Override
            protected void initListeners() {
                //退出按钮
               clockDeleteImage.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       stopClockPopup.getPopupWindow().dismiss();
                   }
               });
                //减少十分钟
                subButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subtracts 10 minutes but clamps at 0; for example, 5 would become 0, not
                        // -5.
                        stopClockMinutes = stopClockMinutes-10< 0 ? 0: stopClockMinutes-10;
                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        // Adds the timer to the current minute and carries whole hours. At 23:55
                        // with 10 minutes, minute becomes 65 and hour becomes 24, which the wrap
                        // below turns into 0. The label then reads 0:5, because the minute is not
                        // zero-padded.
                        minute += stopClockMinutes;
                        hour += minute / 60;
                        // Wraps past midnight by subtracting 24 once.
                        if(hour >= 24){
                            hour -= 24;
                        }
                        // The large display shows the timer length split into hours and minutes,
                        // not the clock time. For example, 70 minutes shows 1 and 10.
                        hourText.setText(String.valueOf(stopClockMinutes / 60));
                        minuteText.setText(String.valueOf(stopClockMinutes % 60));
                        tagText.setText("系统将会在" + hour + ":" + minute % 60 + "关闭您播放的音乐");
                    }
                });

                //增加十分钟
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike subtraction, addition has no upper bound. The finish-time label
                        // is derived the same way as in the minus handler.
                        stopClockMinutes += 10;
                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        minute += stopClockMinutes;
                        hour += minute / 60;
                        if(hour >= 24){
                            hour -= 24;
                        }
                        hourText.setText(String.valueOf(stopClockMinutes / 60));
                        minuteText.setText(String.valueOf(stopClockMinutes % 60));
                        tagText.setText("系统将会在" + (hour) + ":" + minute % 60 + "关闭您播放的音乐");
                    }
                });

                //确定关闭时间停止播放音乐
                timeSelectOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置time到了之后需要调用的函数
                        Context context = NewMusicSelectActivity.this;
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                        Intent intent = new Intent(context, AlarmMusicStopReceiver.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on
                        // every confirm. AlarmManager then replaces any earlier pending stop alarm
                        // instead of adding a second one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Computes the wall-clock trigger time. The 1000L promotes the product to
                        // long before it is added. For example, 30 minutes adds 1,800,000 ms to
                        // now.
                        long triggerAtTime = System.currentTimeMillis() + stopClockMinutes * 60 * 1000L;//开始时间
                        // From API 19 plain set() may be deferred by the system, so setExact is
                        // used there; older versions get an exact alarm from set().
                        if (Build.VERSION.SDK_INT < 19) {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
                        }
                        // Resets the shared timer after scheduling, so the next open starts again
                        // from the default that initPopupWindow sets.
                        stopClockMinutes = 0;
                        stopClockPopup.getPopupWindow().dismiss();
                    }
                });
            }

            @Override
            protected void initPopupWindow() {
                super.initPopupWindow();

                /**
                 * 当popupWindow消失的时候取消背景的灰色
                 */
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the popup, whether by the close icon, OK or an outside touch,
                        // undoes the dimming applied when it was shown.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                    }
                });
                // Each opening starts the timer at 10 minutes and fills the labels at once, so the
                // popup never shows stale values from an earlier session.
                stopClockMinutes = 10;

                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                minute += stopClockMinutes;

                hour += minute / 60;
                if(hour >= 24){
                    hour -= 24;
                }
                hourText.setText(String.valueOf(stopClockMinutes / 60));
                minuteText.setText(String.valueOf(stopClockMinutes % 60));
                tagText.setText("系统将会在" + hour + ":" + minute % 60 + "关闭您播放的音乐");
            }

        };


        stopClockPopup.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        // The popup is shown at the bottom of the anchor view. The window alpha drops to 0.3 with
        // FLAG_DIM_BEHIND, and the dismiss listener restores it.
        stopClockPopup.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

    }


    /**
     * 查找相应的控件
     */
    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.music_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.music_radiogroup);

        allMusicRadio = (RadioButton) findViewById(R.id.rb_all_music);
        brainWaveRadio = (RadioButton) findViewById(R.id.rb_brain_wave_music);
        natureRadio = (RadioButton) findViewById(R.id.rb_nature_music);
        helpRadio = (RadioButton) findViewById(R.id.rb_help_music);

        indicatorView = findViewById(R.id.music_viewpager_indicator);

        radioGroup.setOnCheckedChangeListener(this);

        musicCheckBox1 = (CheckBox) findViewById(R.id.cb_music_01);
        musicCheckBox2 = (CheckBox) findViewById(R.id.cb_music_02);
        musicCheckBox3 = (CheckBox) findViewById(R.id.cb_music_03);

        backButton = (ImageView) findViewById(R.id.iv_back);
        setVolumeText = (TextView) findViewById(R.id.tv_set_music_volume);
        setStopClockText = (TextView) findViewById(R.id.tv_set_music_stop_clock);

        popupAnchor = findViewById(R.id.activity_popup);


        //使indicator动态更改布局
        indicatorView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to run after layout, because the parent's measured width is still 0 while
                // onCreate runs.
                adjustIndicatorWidth();
            }
        });

        // Fixes the order box 1, 2, 3 so that index i lines up with selectedMusics and seekBars.
        checkBoxes.add(musicCheckBox1);
        checkBoxes.add(musicCheckBox2);
        checkBoxes.add(musicCheckBox3);

        // Seeds three Volumes entries once per process, so the volume sliders' get(0), get(1) and
        // get(2) always find an entry. Their zero values are later replaced with the default in
        // showVolumePopup.
        if (MyApplication.volumeList.isEmpty()){
            MyApplication.volumeList.add(new Volumes());
            MyApplication.volumeList.add(new Volumes());
            MyApplication.volumeList.add(new Volumes());
        }
    }

    /**
     * Reloads the slot list from the shared list each time the screen returns to the front. An
     * empty shared list leaves the local list and the boxes as they were.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!MyApplication.musicList.isEmpty()){
            selectedMusics.clear();
            selectedMusics.addAll(MyApplication.musicList);
            //更新指示
            updateCheckBoxes();
        }
    }

    /**
     * 调整导航radioGroup下面indicator的长度,使其与每个按钮的宽度一致
     */
    private void adjustIndicatorWidth() {
        // Sizes the indicator to one quarter of its parent, one per tab. For example, a
        // 1080-pixel-wide parent gives a 270-pixel bar.
        ViewGroup viewGroup = (ViewGroup) indicatorView.getParent();
        int width = viewGroup.getMeasuredWidth() / 4;//RadioGroup的宽度 / 4 即可
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        indicatorView.setLayoutParams(params);
    }

    /**
     * 设置ViewPager
     * 1.声明4个 Fragment
     * 2.为适配器实例化一个4个Fragment的集合
     * 3.为ViewPager设置适配器
     * 4.为ViewPager添加OnPageChangeListener
     * 5.判断ViewPager滚动时对应的标题
     */
    private void setupViewPager() {

        AllMusicFragment allMusicFragment = new AllMusicFragment();
        BrainWaveMusicFragment brainWaveMusicFragment = new BrainWaveMusicFragment();
        NaturalSoundFragment naturalSoundFragment = new NaturalSoundFragment();
        HelpSleepMusicFragment helpSleepMusicFragment = new HelpSleepMusicFragment();

        fragments = new ArrayList<>();

        fragments.add(allMusicFragment);//全部音乐
        fragments.add(brainWaveMusicFragment);//脑波音乐
        fragments.add(naturalSoundFragment);//自然之声
        fragments.add(helpSleepMusicFragment);//助眠疗法

        // Pages are created once here and handed to the adapter in tab order. Page 0, the
        // all-music list, is shown first.
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                int width = layoutParams.width;
                Log.d(TAG, "onPageScrolled: width=" + width);
                // Slides the indicator by the fractional page position times its width. For
                // example, position 1 at offset 0.5 with a width of 270 gives a left margin of
                // 405.
                layoutParams.setMargins((int) ((position + positionOffset) * width), 0, 0, 0);
                indicatorView.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio row in step with swipes. Checking an already-checked button
                // fires nothing, so the radio listener does not loop back into the pager.
                switch (position) {
                    case 0:
                        allMusicRadio.setChecked(true);
                        break;
                    case 1:
                        brainWaveRadio.setChecked(true);
                        break;
                    case 2:
                        natureRadio.setChecked(true);
                        break;
                    case 3:
                        helpRadio.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    /**
     * A tab tap jumps straight to the matching page without smooth scrolling. The pager's
     * onPageSelected then re-checks the same button, which is a no-op.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb_all_music:
                viewPager.setCurrentItem(0,false);
                break;

            case R.id.rb_brain_wave_music:
                viewPager.setCurrentItem(1,false);
                break;

            case R.id.rb_nature_music:
                viewPager.setCurrentItem(2,false);
                break;

            case R.id.rb_help_music:
                viewPager.setCurrentItem(3,false);
                break;

        }
    }


    /**
     * 更新CheckBox的状态
     */
    public void updateCheckBoxes() {
        // Walks only as many boxes as there are selected tracks and expects at most three, one per
        // box. Boxes past the list's end keep whatever state they had.
        for (int i = 0; i < selectedMusics.size(); i++) {
            checkBoxes.get(i).setChecked(selectedMusics.get(i).isCheck());
        }
    }

    /**
     * Writes the local slot list back to the shared list when the screen leaves the foreground, so
     * the next onResume or another screen sees the latest selection and check flags.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //停止时更新被选中的音乐
        MyApplication.musicList.clear();
        MyApplication.musicList.addAll(selectedMusics);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fragments != null) {
            fragments.clear();
        }
        fragments = null;
        // Unregistering pairs with the register in onCreate, so the bus stops holding and calling
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
        Logger2.getInstance().log("NewMusicSelectActivity onDestroy");
    }


    /**
     * 显示PopupWindow
     * （对这个bean对象的操作通过getMax , getProgress获取, 当值改变是实时更新这个对象中的数据)
     * 1. 取得对应的数据 musicName , Volume
     * 2. 分别为3首歌的SeekBar 设置OnSeekBarChangeListener
     * 3. Delete按钮的监听
     * 4. 当Seekbar 被拖动时 ,则调用相应的MusicService实现音量变化
     * (另外注意判断被选中的音乐)
     */
    public void showVolumePopup() {

        // Built the same way as the stop popup: 40% of screen height, full width, created anew on
        // every open, with the window dimmed until dismissal.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        volumePopup = new BasePopupWindow(NewMusicSelectActivity.this,
                R.layout.popup_setting_volume, LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.4)) {

            @Override
            protected void initView() {
                View contentView = getContentView();

                volumeDeleteImage = (ImageView) contentView.findViewById(R.id.iv_del);
                volumeMusicName1 = (TextView) contentView.findViewById(R.id.tv_set_volume_music_name);
                volumeMusicName2 = (TextView) contentView.findViewById(R.id.tv_set_volume_music_name2);
                volumeMusicName3 = (TextView) contentView.findViewById(R.id.tv_set_volume_music_name3);

                volumeSeekBar1 = (SeekBar) contentView.findViewById(R.id.sb_set_volume_1);
                volumeSeekBar2 = (SeekBar) contentView.findViewById(R.id.sb_set_volume_2);
                volumeSeekBar3 = (SeekBar) contentView.findViewById(R.id.sb_set_volume_3);

                // The slider list is rebuilt for each new popup so that updateSeekBarStates works
                // on this popup's sliders and not on those of an earlier instance.
                seekBars.clear();

                seekBars.add(volumeSeekBar1);
                seekBars.add(volumeSeekBar2);
                seekBars.add(volumeSeekBar3);


                // The default slider max matches the divisor used in the listeners, so a full
                // slider gives full player volume on every device.
                //从MyApplication中取出volume,并且显示其当前的音量进度
                int max = 1000;
                // Loads each slot's saved max and progress into its slider. A stored 0 is treated
                // as unset and becomes 1000, so a slider last dragged to 0 reopens at full.
                for (int i = 0; i < MyApplication.volumeList.size(); i++) {
                    if (MyApplication.volumeList.get(i).getMaxVolume() == 0){
                        MyApplication.volumeList.get(i).setMaxVolume(max);
                    }
                    if (MyApplication.volumeList.get(i).getCurrentVolume() == 0){
                        MyApplication.volumeList.get(i).setCurrentVolume(max);
                    }
                    if (i  == 0){
                        volumeSeekBar1.setMax(MyApplication.volumeList.get(i).getMaxVolume());
                        volumeSeekBar1.setProgress(MyApplication.volumeList.get(i).getCurrentVolume());
                    } else if (i == 1){
                        volumeSeekBar2.setMax(MyApplication.volumeList.get(i).getMaxVolume());
                        volumeSeekBar2.setProgress(MyApplication.volumeList.get(i).getCurrentVolume());

                    }else if (i == 2){
                        volumeSeekBar3.setMax(MyApplication.volumeList.get(i).getMaxVolume());
                        volumeSeekBar3.setProgress(MyApplication.volumeList.get(i).getCurrentVolume());
                    }
                }

                // Labels only as many rows as there are shared tracks. Rows with no track keep the
                // layout's own text.
                for (int i = 0; i< MyApplication.musicList.size();i++){
                    if (i == 0){
                        volumeMusicName1.setText(MyApplication.musicList.get(i).getMusicName());
                    } else if (i == 1){
                        volumeMusicName2.setText(MyApplication.musicList.get(i).getMusicName());
                    } else if (i == 2) {
                        volumeMusicName3.setText(MyApplication.musicList.get(i).getMusicName());
                    }
                }





                //更新控件状态
                updateSeekBarStates();

            }

            @Override
            protected void initListeners() {
                //退出按钮
                volumeDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        volumePopup.getPopupWindow().dismiss();
                    }
                });

                //为每个Seekbar添加监听事件

                volumeSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The slider value is divided by 1000 to get the player volume. The slider
                        // max is 1000, so a full slider sends 1.0f and the midpoint (500)
                        // sends 0.5f.
                        float volume = progress / 1000f;

                        Logger2.getInstance().log(TAG,"volume 1 = " + volume);
                        // Only user drags reach the service. Programmatic setProgress calls, such
                        // as the restore above, report fromUser as false and send nothing.
                        if (fromUser){
                            volumeSeekBar1.setProgress(progress);
                            // Player numbers are 1-based here, while volumeList and seekBars are
                            // 0-based, so slider 1 drives player 1 but stores into volumeList
                            // index 0.
                            sendVolumeCommand(1,volume,MusicService.Control.VOLUME);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Logger2.getInstance().log(TAG,"seekBar.getProgress() = " + seekBar.getProgress());
                        Logger2.getInstance().log(TAG,"seekBar.getMax() = " + seekBar.getMax());
                        // Saves progress and max only when the drag ends. The next popup restores
                        // these values, while intermediate positions go straight to the service.
                        MyApplication.volumeList.get(0).setCurrentVolume(seekBar.getProgress());
                        MyApplication.volumeList.get(0).setMaxVolume(seekBar.getMax());
                    }
                });

                volumeSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                        float volume = progress / 1000f;
                        Logger2.getInstance().log(TAG,"volume 2 = " + volume);
                        if (fromUser){
                            volumeSeekBar2.setProgress(progress);
                            sendVolumeCommand(2,volume,MusicService.Control.VOLUME);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        MyApplication.volumeList.get(1).setCurrentVolume(seekBar.getProgress());
                        MyApplication.volumeList.get(1).setMaxVolume(seekBar.getMax());
                    }
                });

                volumeSeekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Same mapping as slider 1: progress/1000 goes to player 3, and the end of
                        // a drag saves into volumeList index 2.
                        float volume = progress / 1000f;
                        Logger2.getInstance().log(TAG,"volume 3 = " + volume);
                        if (fromUser){
                            volumeSeekBar3.setProgress(progress);
                            sendVolumeCommand(3,volume,MusicService.Control.VOLUME);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        MyApplication.volumeList.get(2).setCurrentVolume(seekBar.getProgress());
                        MyApplication.volumeList.get(2).setMaxVolume(seekBar.getMax());
                    }
                });
            }

            @Override
            protected void initPopupWindow() {
                super.initPopupWindow();

                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                    }
                });
            }
        };

        volumePopup.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        volumePopup.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        volumePopup.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Gates each slider on the matching check box: an unchecked slot's slider is dimmed and cannot
     * be dragged. It runs once when the popup is built, so later box changes take effect on the
     * next open.
     */
    private void updateSeekBarStates() {
        initialized = true;

        for (int i = 0; i < checkBoxes.size(); i++) {
            if (!checkBoxes.get(i).isChecked()) {
                seekBars.get(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch before the SeekBar sees it, which
                        // blocks dragging without disabling the view.
                        return true;
                    }
                });
                seekBars.get(i).setAlpha(0.5f);
            } else {
                seekBars.get(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the SeekBar handle the touch normally.
                        return false;
                    }
                });
                seekBars.get(i).setAlpha(1f);
            }

        }
    }

    /**
     * 启动Service服务
     */
    public void sendVolumeCommand(int playerNo, float volume, MusicService.Control control) {
        // Each call starts MusicService with a fresh intent carrying the control, player number
        // and volume. No file is loaded for a volume change.
        Intent intent = new Intent(NewMusicSelectActivity.this, MusicService.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("status", control);
        bundle.putString("path", "");
        bundle.putInt("playerNo", playerNo);
        bundle.putFloat("volume", volume);

        intent.putExtras(bundle);

        startService(intent);
    }
}
