/*
 * A bottom player bar that inflates view_music_player and drives the shared AudioController. The
 * play button toggles play and pause, the toggle picks REPEAT or LOOP and saves that choice
 * through AudioHelper, the timer button cycles four timing slots and posts the chosen one on
 * EventBus, and the seek bar seeks when the finger lifts. Incoming EventBus events arrive in
 * onEventMainThread and update the cover, title, progress texts and a spinning disc animation. On
 * construction it reads the controller's current state so a track already loaded shows as playing
 * or paused. showPlayView and showDefaultBg use the animator directly, so showLoadView must have
 * created it first.
 */
package com.eldatia.activity.audio.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldatia.activity.R;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.audio.event.AudioLoadEvent;
import com.eldatia.activity.audio.event.AudioPauseEvent;
import com.eldatia.activity.audio.event.AudioProgressEvent;
import com.eldatia.activity.audio.event.AudioStartEvent;
import com.eldatia.activity.audio.event.AudioStartNewEvent;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.DateUtil;
import com.eldatia.activity.util.Logger2;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

/**
 * Description：底部 播放音频 控制 视图
 */
public class BottomMusicView extends RelativeLayout {

    private ImageView mPlayView;
    private TextView mTitleView;
    private Context mContext;
    private AudioBean mAudioBean;

    private SeekBar seek_bar_music_length;
    private ToggleButton tb_play_loop_type;
    private Button btn_set_time;
    private ImageView iv_music_select_bg;
    /**
     * Maps timing slots 1–4 to the string posted with MUSIC_TIMING: "0", "10", "20" and "30". Slot
     * 1 shows the timer-off icon.
     */
    private LinkedHashMap<Integer, String> countDownMap = new LinkedHashMap<>();
    /**
     * Current timing slot, kept between 1 and 4 by the click handler.
     */
    private Integer currPlayTimes = 1;
    private TextView tv_music_curr_play_length;
    private TextView tv_music_length;
    /**
     * The single rotation animator for the disc image; setAnimator replaces it every time it runs.
     */
    private ObjectAnimator animator;

    public BottomMusicView(Context context) {
        this(context, null);
    }

    public BottomMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // Entries are added in insertion order, so slot numbers line up with the four timer icons.
        countDownMap.clear();
        countDownMap.put(1, "0");
        countDownMap.put(2, "10");
        countDownMap.put(3, "20");
        countDownMap.put(4, "30");

        // Registration happens here and again on each re-attach, and is undone in onDetachedFromWindow.
        EventBus.getDefault().register(this);

        // initView queries AudioController, so a bar created mid-playback picks up the track
        // already loaded.
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout as children and returns this, so
        // view is the bar itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_music_player, this);
        mPlayView = view.findViewById(R.id.iv_play);
        iv_music_select_bg = view.findViewById(R.id.iv_music_select_bg);
        tv_music_curr_play_length = view.findViewById(R.id.tv_music_curr_play_length);
        tv_music_length = view.findViewById(R.id.tv_music_length);
        mTitleView = view.findViewById(R.id.tv_music_name);
        seek_bar_music_length = view.findViewById(R.id.seek_bar_music_length);
        tb_play_loop_type = view.findViewById(R.id.tb_play_loop_type);
        btn_set_time = view.findViewById(R.id.btn_set_time);

        seek_bar_music_length.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger2.getInstance().log("onProgressChanged: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger2.getInstance().log("onStartTrackingTouch");
            }

            // The seek is sent only when the finger lifts, the bar's share of the track in ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger2.getInstance().log("onStopTrackingTouch：progress = " + seekBar.getProgress());
                // Converts the bar position back into controller time. For example, progress 500
                // of max 1000 with a total of 240000 gives 120000; the long product keeps progress
                // times total from overflowing int before the division.
                AudioController.getInstance().setSeekTo((int) ((long) seekBar.getProgress() * AudioController.getInstance().getTotalPlayTime() / seekBar.getMax()));
            }
        });

        // 初始化播放循环方式
        if (AudioHelper.getMusicLoopStatus().equals("REPEAT")) {
            // The saved state is applied before the listener is attached, so restoring it does not
            // write the status back.
            tb_play_loop_type.setChecked(true);
            AudioController.getInstance().setPlayMode(AudioController.PlayMode.REPEAT);
        } else {
            // Any saved value other than "REPEAT" falls back to LOOP.
            tb_play_loop_type.setChecked(false);
            AudioController.getInstance().setPlayMode(AudioController.PlayMode.LOOP);
        }

        // Both switches the controller's mode and saves the choice, so the next bar that is
        // created restores the same mode.
        tb_play_loop_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AudioController.getInstance().setPlayMode(AudioController.PlayMode.REPEAT);
                    AudioHelper.setMusicLoopStatus("REPEAT");
                } else {
                    AudioHelper.setMusicLoopStatus("LOOP");
                    AudioController.getInstance().setPlayMode(AudioController.PlayMode.LOOP);
                }
            }
        });

        // 切换定时时间
        btn_set_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 1→2→3→4→1. At slot 4 the counter goes to 5 and wraps to 1, which maps to
                // "0".
                currPlayTimes++;
                if (currPlayTimes == 5) {
                    currPlayTimes = 1;
                }

                Logger2.getInstance().log("audioProgress", "times = " + countDownMap.get(currPlayTimes));
                setTiming(currPlayTimes);
                AudioHelper.setMusicTiming(currPlayTimes);

                // Posted after the icon and the saved slot are updated; for example, slot 3 posts
                // "20".
                EventBus.getDefault().post(new EventBean(AudioHelper.MUSIC_TIMING, countDownMap.get(currPlayTimes)));

            }
        });
        // 为view消耗点击事件
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mPlayView.setImageResource(R.mipmap.icon_play);
        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted before toggling. A start event for a track with no frequency shows as
                // playing only when this count is non-zero; otherwise the audio is paused again.
                AudioHelper.playStatus++;
                AudioController.getInstance().playOrPause();
            }
        });

        // 最初始状态设置默认样式或者显示上一次状态
        if (AudioController.getInstance().isStartState()) {
            // showLoadView creates the animator and pauses it, and showPlayView then resumes it,
            // so the disc spins from its current angle.
            mAudioBean = AudioController.getInstance().getNowPlaying();
            showLoadView();
            showPlayView();
            Logger2.getInstance().log("isStartState");
        } else if (AudioController.getInstance().isPauseState()) {
            mAudioBean = AudioController.getInstance().getNowPlaying();
            showLoadView();
            showPauseView();
            Logger2.getInstance().log("isPauseState");
        } else {
            // No track is loaded, so mAudioBean is still null and showPauseView does nothing here;
            // only the default disc is shown.
            showDefaultDiscBg();
            showPauseView();
            Logger2.getInstance().log("showPauseView");
        }

        // Restores the saved slot. A value outside 1–4 matches no case and leaves the icon
        // unchanged, although currPlayTimes still takes that value.
        setTiming(AudioHelper.getMusicTiming());

    }

    /**
     * Stores the slot and shows the matching top drawable. setBounds is required because
     * setCompoundDrawables uses the drawable's bounds exactly as they are set.
     */
    private void setTiming(Integer times) {
        currPlayTimes = times;
        switch (currPlayTimes) {
            case 1:
                Drawable countColse = getResources().getDrawable(R.mipmap.icon_set_play_time_0);
                countColse.setBounds(0, 0, countColse.getMinimumWidth(), countColse.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, countColse, null, null);
                break;

            case 2:
                Drawable count10 = getResources().getDrawable(R.mipmap.icon_set_play_time_1);
                count10.setBounds(0, 0, count10.getMinimumWidth(), count10.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, count10, null, null);
                break;
            case 3:
                Drawable count20 = getResources().getDrawable(R.mipmap.icon_set_play_time_2);
                count20.setBounds(0, 0, count20.getMinimumWidth(), count20.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, count20, null, null);
                break;
            case 4:
                Drawable count30 = getResources().getDrawable(R.mipmap.icon_set_play_time_3);
                count30.setBounds(0, 0, count30.getMinimumWidth(), count30.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, count30, null, null);
                break;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered this view, so the check keeps the first attach
        // from registering it a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on the main thread for every EventBean. The tag check runs for any event
     * type, and each type check is a separate if.
     */
    public void onEventMainThread(EventBean event) {
        Logger2.getInstance().log("music tag = " + event.getTag());
        // 定时完成
        if (event.getTag().equals(AudioHelper.MUSIC_TIMING_FINISH)) {
            // 初始化定时时间
            setTiming(1);
        }

        if (event instanceof AudioLoadEvent) {
            mAudioBean = ((AudioLoadEvent) event).mAudioBean;
            /*  音频加载 */
            showLoadView();
        }
        if (event instanceof AudioPauseEvent) {
            showPauseView();
        }
        if (event instanceof AudioStartEvent) {
            // mAudioBean must already be set by an earlier load event. A track with a frequency
            // always shows as playing; one without a frequency needs a prior button press and no
            // push type.
            if (TextUtils.isEmpty(mAudioBean.getFrequency())) {
                if (AudioHelper.playStatus != 0 && !AudioHelper.getPushMuiscType()) {
                    showPlayView();
                } else {
                    AudioHelper.pauseAudio();
                }
            } else {
                showPlayView();
            }

        }
        if (event instanceof AudioProgressEvent) {
            AudioProgressEvent progressEvent = (AudioProgressEvent) event;
            setProgress(progressEvent.progress, progressEvent.maxLength);
        }

        if (event instanceof AudioStartNewEvent) {
            AudioBean newEventBean = ((AudioStartNewEvent) event).getAudioBean();
            // The view resets only when both tracks are known and their codes differ. mAudioBean
            // itself stays unchanged until the next load event.
            if (mAudioBean != null && newEventBean != null && !mAudioBean.getMusicCode().equals(newEventBean.getMusicCode())) {
                Logger2.getInstance().log("music tag = onAudioStartNewEvent");
                showDefaultBg();
            }
        }
    }

    /**
     * Scales the position to a 0–1000 bar. For example, 45000 of 180000 gives 250, and the long
     * multiply avoids overflow. A maxDuration of 0 or less skips the whole update, including the
     * time texts.
     */
    private void setProgress(int currentDuration, int maxDuration){
        if (maxDuration > 0) {
            int currLength = (int) (currentDuration * 1000L / maxDuration);
            seek_bar_music_length.setMax(1000);
            seek_bar_music_length.setProgress(currLength);

            Logger2.getInstance().log("audioProgress currLength = " + currLength);

            tv_music_length.setText(DateUtil.formatElapsed(Long.valueOf(maxDuration)));
            tv_music_curr_play_length.setText(DateUtil.formatElapsed(Long.valueOf(currentDuration)));

            Logger2.getInstance().log("audioProgress maxTime = " + DateUtil.formatElapsed(Long.valueOf(maxDuration)));
            Logger2.getInstance().log("audioProgress currTime = " + DateUtil.formatElapsed(Long.valueOf(currentDuration)));
        }
    }

    private void showLoadView() {
        if (mAudioBean != null) {
            // Tracks whose author is "assets" show a bundled image in place of the cover URL;
            // getAuthor never returns null, so only the empty case is ruled out first.
            if (!TextUtils.isEmpty(mAudioBean.getAuthor()) && mAudioBean.getAuthor().equals("assets")) {
                Glide.with(this).load(Integer.valueOf(R.mipmap.aries_sad))
                        .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_defalut_music_disc))
                        .into(iv_music_select_bg);
            } else {
                Glide.with(this).load(mAudioBean.getMusicImg())
                        .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_defalut_music_disc))
                        .into(iv_music_select_bg);
            }
            mTitleView.setText(mAudioBean.getMusicName());
            mPlayView.setImageResource(R.mipmap.icon_play);

            // 设置动画
            setAnimator(0, 360);
            animator.pause();
        }
    }

    private void showPauseView() {
        if (mAudioBean != null) {
            mPlayView.setImageResource(R.mipmap.icon_play);
            // Saved progress is restored only when both values are positive, so a bean that has
            // never played leaves the bar untouched.
            if (mAudioBean.getCurrPostion() > 0 && mAudioBean.getTotalHours() > 0) {
                setProgress(mAudioBean.getCurrPostion(), mAudioBean.getTotalHours());
            }
            animator.pause();
        }
    }

    private void showPlayView() {
        mPlayView.setImageResource(R.mipmap.icon_pause);
        //1.先获取当前的角度,然后把当前角度作为初始值开始,再加上360度,实现继续旋转,而不是重头-》尾回头旋转
        //判断如果当前是暂停状态,则继续播放,否则开始播放
        float currAngle = iv_music_select_bg.getRotation();
        // A paused animator resumes from where it stopped. Otherwise a new one starts at the
        // current angle, so a disc at 90 turns from 90 to 450 without jumping back to 0.
        if (animator.isPaused()) {
            animator.resume();
        } else {
            setAnimator(currAngle, currAngle + 360);
        }
    }

    private void showDefaultDiscBg() {
        Glide.with(this).load(Integer.valueOf(R.mipmap.ic_defalut_music_disc))
                .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_defalut_music_disc))
                .into(iv_music_select_bg);
    }

    private void showDefaultBg() {
        mPlayView.setImageResource(R.mipmap.icon_play);
        // The animator is paused only if it is running. The title and the total-length text keep
        // their old values.
        if (animator.isRunning()) {
            animator.pause();
        }
        showDefaultDiscBg();
        tv_music_curr_play_length.setText("00:00");
        seek_bar_music_length.setProgress(0);
    }

    /**
     * @param start 开始角度
     * @param end   结束角度
     */
    private void setAnimator(float start, float end) {
        // The old animator's listeners are removed and it is cancelled before the new one is made,
        // so no two animators drive the same rotation.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        animator = ObjectAnimator.ofFloat(iv_music_select_bg, View.ROTATION.getName(), start, end);
        // One full turn every 10000 ms at constant speed, repeating until it is paused or
        // cancelled.
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

    }

}
