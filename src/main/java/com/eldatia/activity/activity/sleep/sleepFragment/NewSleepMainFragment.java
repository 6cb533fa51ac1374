/*
 * Runs the sleep screen: a moon with two rings orbiting it and two floating elements, status rows
 * for Bluetooth, battery, brain state, smart wake alarm and sleep reminder, and a music entry. A
 * SleepAidController receives this fragment, the row clicks and every EventBus String. The
 * protected setters such as setBattery and setBtConnected restyle the rows. Animations start from
 * showMoon after layout and again on resume or visibility, and stop on pause or loss of
 * visibility; startAnimations builds the animation objects on first use and restarts them later.
 * On the first sleep run a chain of three guide overlays is shown, each opening the next when it
 * is dismissed.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.music.MusicActivity;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.DeleteAlertDialog;
import com.eldatia.activity.view.MoonView;
import com.eldatia.activity.view.guideView.GuideBuilder;
import com.eldatia.activity.view.guideView.GuideView;
import com.eldatia.activity.view.guideView.component.ArrowGuideComponent;
import com.eldatia.activity.view.guideView.component.MoonGuideComponent;
import com.eldatia.activity.view.guideView.component.MusicGuideComponent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sleep screen with the animated moon, device status, alarm, reminder and music controls.
 */
public class NewSleepMainFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout sleepLayout;
    private MoonView moonView;
    private View zzzView;
    private View zzz2View;
    private View outerRing;
    private View innerRing;
    /**
     * Animation for zzzView and the delayed one for zzz2View. Both are built together in
     * createAnimations, and their presence is what sends startAnimations to the restart branch.
     */
    private AnimationSet ringAnimSet;
    private AnimationSet zzzAnimSet;
    private TextView batteryTagView;
    private TextView batteryView;
    private TextView clockView;
    private TextView brainStateView;
    private ImageView btIcon;
    private TextView btText;
    private ImageView brainStateIcon;
    private TextView alarmView;
    private ImageView alarmIcon;
    private ImageView clockIcon;
    private ImageView arrowIcon;
    private ImageView musicIcon;
    /**
     * Created once, even if initView runs again, and handed this fragment. It is initialized in
     * initData, has its data suppressed while the fragment is paused, and is told onDetached in
     * onDestroy.
     */
    private SleepAidController presenter;
    Activity activity;

    /**
     * Orbit animators for innerRing and outerRing. animateAlongCircle creates them on first use;
     * later starts call start() on them and stopAnimations cancels them.
     */
    ValueAnimator innerAnimator;
    ValueAnimator outerAnimator;
    /**
     * Orbit geometry in pixels, computed once in startAnimations while innerCenterX is still 0.
     */
    float innerCenterX;
    float innerCenterY;
    float outerCenterX;
    float outerCenterY;
    float innerRadius;
    float outerRadius;
    /**
     * Delays the second floating element by 1500 ms. A new timer replaces the old one on each
     * start, and stopAnimations cancels it.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Set by every startAnimations call and cleared only when the stop dialog is confirmed.
     * onResume restarts the animations only while it is true.
     */
    private boolean animationStarted;
    private GuideView guideMoonView;
    private GuideView guideMusicView;
    private GuideView guideArrowView;

    /**
     * Used only as a Runnable posted to moonView in startRefresh, so run() executes on the UI
     * thread, and interrupted() tests that thread's flag.
     */
    Thread refreshThread = new Thread() {
        @Override
        public void run() {
            super.run();
            if (!interrupted()) {
                showMoonGuide();
            }
        }
    };

    /**
     * Scratch array shared by both orbit listeners. getPosTan overwrites it and the listener reads
     * it right away on each frame.
     */
    private float[] position = new float[2];


    @Override
    public int getLayoutId() { return R.layout.activity_sleep; }


    @Override
    public void initView() {
        // Registration lets EventBus deliver to the two onEventMainThread methods. It is undone in
        // onDetach.
        EventBus.getDefault().register(this);
        activity = getActivity();
        sleepLayout = (FrameLayout) findView(R.id.sleep);

        moonView = (MoonView) findView(R.id.moon);
        zzzView = findView(R.id.zzz);
        zzz2View = findView(R.id.zzz2);
        outerRing = findView(R.id.img2);
        innerRing = findView(R.id.img);

        batteryTagView = (TextView) findView(R.id.tv_tag_battery);
        batteryView = (TextView) findView(R.id.tv_battery);
        clockView = (TextView) findView(R.id.tv_clock);
        brainStateView = (TextView) findView(R.id.tv_brain_state);
        btIcon = (ImageView) findView(R.id.iv_bt_connect);
        btText = (TextView) findView(R.id.tv_bt_connect);
        clockIcon = (ImageView) findView(R.id.iv_clock);
        arrowIcon = (ImageView) findView(R.id.iv_up_arrows);

        musicIcon = (ImageView) findView(R.id.iv_music_icon);
        musicIcon.setOnClickListener(this);
        findView(R.id.tv_music_sleep).setOnClickListener(this);

        findView(R.id.ic_moon).setOnClickListener(this);
        findView(R.id.tv_stop).setOnClickListener(this);

        brainStateIcon = (ImageView) findView(R.id.tv_tag_brain_state);

        alarmView = (TextView) findView(R.id.tv_alarm_clock);
        alarmView.setOnClickListener(this);
        alarmIcon = (ImageView) findView(R.id.iv_alarm_clock);
        alarmIcon.setOnClickListener(this);

        clockView.setOnClickListener(this);
        clockIcon.setOnClickListener(this);
        findView(R.id.tv_bt_connect).setOnClickListener(this);
        findView(R.id.bg_moon).setOnClickListener(this);

        // The check keeps the same controller when the view is recreated.
        if (presenter == null) {
            presenter = new SleepAidController();
        }
        presenter.setSleepFragment(this);

        // Draws the music icon from the saved push type before any EventBean can update it.
        showMoon();
        setMusicIcon(AudioHelper.getPushMuiscType());
    }


    @Override
    public void initData() {
        // The controller is initialized before startRefresh may post the first-run guides.
        presenter.initialize();
        startRefresh();
    }


    @Override
    public boolean getUserVisibleHint() { return super.getUserVisibleHint(); }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        Logger2.getInstance().log("NewSleepMainFragment", "onDetach");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDetached();
        if (ringAnimSet != null) { ringAnimSet = null; }
        dismissGuides();
        Logger2.getInstance().log("NewSleepMainFragment", "onDestroy");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lifts data suppression before the animations and labels are refreshed.
        setControllerActive(true);
        if (animationStarted) { startAnimations(); }
        // onResume can run before a view exists, and the label setters need their views.
        if (getView() != null) {
            updateAwakeLabel();
            updateSleepRemindLabel();
        }
        setMusicIcon(AudioHelper.getPushMuiscType());
    }


    private void setControllerActive(boolean active) {
        if (presenter != null) { presenter.setDataSuppressed(!active); }
    }


    private void updateAwakeLabel() {
        // A null or empty awake time gives the inactive style. Otherwise the stored time becomes
        // the label.
        if (TextUtils.isEmpty(AudioHelper.getAwakeTime())) {
            setAlarmLabel(false, "智能唤醒");
        } else {
            setAlarmLabel(true, AudioHelper.getAwakeTime());
        }
    }


    private void updateSleepRemindLabel() {
        if (TextUtils.isEmpty(AudioHelper.getSleepRemind())) {
            setClockLabel(false, "睡眠提醒");
        } else {
            setClockLabel(true, AudioHelper.getSleepRemind());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        setControllerActive(false);
        stopAnimations();
    }


    @Override
    public void onAttach(Context context) { super.onAttach(context); }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Starts work only when the view exists and the fragment is visible. Every other case
        // stops the animations, and stopAnimations tolerates animation objects that were never
        // built.
        if (getView() != null && isVisibleToUser) {
            startAnimations();
            updateAwakeLabel();
            updateSleepRemindLabel();
            setMusicIcon(AudioHelper.getPushMuiscType());
        } else {
            stopAnimations();
        }
    }


    protected void showMoon() {
        sleepLayout.setVisibility(View.VISIBLE);
        // Posting delays startAnimations until moonView has been laid out, so its left, top, right
        // and bottom hold real positions when the orbit centres are first computed.
        moonView.post(new Runnable() {
            @Override
            public void run() { startAnimations(); }
        });
    }


    protected void hideMoon() {
        stopAnimations();
        sleepLayout.setVisibility(View.GONE);
    }


    protected void setBtConnected() {
        btIcon.setImageResource(R.mipmap.ic_bt_connect);
        btText.setTextColor(getResources().getColor(R.color.text_green));
        btText.setText("已连接");
    }


    /**
     * In the inactive branch, label is ignored and a fixed text is shown instead.
     */
    private void setAlarmLabel(boolean active, String label) {
        if (active) {
            alarmIcon.setImageResource(R.mipmap.ic_sleep_ai);
            alarmView.setText(label);
            alarmView.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            alarmIcon.setImageResource(R.mipmap.ic_sleep_ai_closed);
            alarmView.setText("智能唤醒");
            alarmView.setTextColor(getResources().getColor(R.color.blue));
        }
    }


    private void setClockLabel(boolean active, String label) {
        if (active) {
            clockIcon.setImageResource(R.mipmap.ic_clock_on);
            clockView.setText(label);
            clockView.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            clockIcon.setImageResource(R.mipmap.ic_clock_off);
            clockView.setText("睡眠提醒");
            clockView.setTextColor(getResources().getColor(R.color.blue));
        }
    }


    protected void setBtUnconnected() {
        btIcon.setImageResource(R.mipmap.ic_bt_unconnect);
        btText.setTextColor(getResources().getColor(R.color.red));
        btText.setText("未连接");
    }


    protected void setBattery(int percent) {
        batteryTagView.setText("" + percent);
        // The threshold is exclusive: 11 shows green with the normal label, and 10 or less shows
        // red with the low-battery label.
        if (percent > 10) {
            batteryTagView.setTextColor(getResources().getColor(R.color.text_green));
            batteryView.setTextColor(getResources().getColor(R.color.text_green));
            batteryView.setText("电池电量");
        } else {
            batteryTagView.setTextColor(getResources().getColor(R.color.red));
            batteryView.setTextColor(getResources().getColor(R.color.red));
            batteryView.setText("电量过低");
        }
    }


    protected void setBrainState(boolean valid) {
        if (valid) {
            brainStateIcon.setImageResource(R.mipmap.ic_bt_ndyx);
            brainStateView.setTextColor(getResources().getColor(R.color.text_green));
            brainStateView.setText("有效");
        } else {
            brainStateIcon.setImageResource(R.mipmap.ic_bt_ndwx);
            brainStateView.setTextColor(getResources().getColor(R.color.red));
            brainStateView.setText("无效");
        }
    }


    /**
     * The icon depends only on the flag. true selects the smart-music image and false the manual
     * one.
     */
    protected void setMusicIcon(boolean isIntelligent) {
        if (isIntelligent) {
            musicIcon.setImageResource(R.mipmap.bg_smart_music);
        } else {
            musicIcon.setImageResource(R.mipmap.bg_hand_music);
        }
    }


    protected void openMusic() {
        startActivity(new Intent(getActivity(), MusicActivity.class));
    }


    private void startAnimations() {
        animationStarted = true;

        // Example at density 2 with the moon at left 100 and right 500: the integer midpoint is
        // 300, so innerCenterX = 300 - 10 = 290 and outerCenterX = 300 - 20 = 280. innerRadius =
        // 240 - 16.5 = 223.5 and outerRadius = 223.5 - 20 = 203.5.
        if (this.innerCenterX == 0) {
            this.innerCenterX = (moonView.getLeft() + moonView.getRight()) / 2 - dpToPx(5);
            this.innerCenterY = (moonView.getTop() + moonView.getBottom()) / 2 - dpToPx(5);
            this.outerCenterX = (moonView.getLeft() + moonView.getRight()) / 2 - dpToPx(10);
            this.outerCenterY = (moonView.getTop() + moonView.getBottom()) / 2 - dpToPx(10);
            this.innerRadius = (dpToPx(120) - 1.5f - 15);
            this.outerRadius = (dpToPx(120) - 1.5f - 15) - dpToPx(10);
        }

        // stopAnimations hides the rings with GONE, so each start makes them visible again.
        if (innerRing.getVisibility() != View.VISIBLE) innerRing.setVisibility(View.VISIBLE);
        if (outerRing.getVisibility() != View.VISIBLE) outerRing.setVisibility(View.VISIBLE);

        // The first call builds and starts the animator. Later calls restart the stored one.
        if (innerAnimator == null) {
            animateAlongCircle(
                    this.innerCenterX - this.innerRadius,
                    this.innerCenterY - this.innerRadius,
                    this.innerCenterX + this.innerRadius,
                    this.innerCenterY + this.innerRadius,
                    (ImageView) this.innerRing,
                    6000,
                    this.innerAnimator
            );
        } else {
            innerAnimator.start();
        }

        if (outerAnimator == null) {
            animateAlongCircle(
                    this.outerCenterX - this.outerRadius,
                    this.outerCenterY - this.outerRadius,
                    this.outerCenterX + this.outerRadius,
                    this.outerCenterY + this.outerRadius,
                    (ImageView) this.outerRing,
                    9000,
                    this.outerAnimator
            );
        } else {
            outerAnimator.start();
        }

        // Both sets exist only after createAnimations has run, so the first call takes the else
        // branch. Later calls restart the ring set and reschedule the delayed element.
        if (ringAnimSet != null && zzzAnimSet != null) {
            ringAnimSet.start();
            // A new Timer each start, replacing the previous one. Its task runs on the timer's
            // thread, so the view work is handed to the UI thread.
            if (timer != null) { timer.cancel(); }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Skips the work if the fragment is no longer attached when the task fires.
                    Activity host = getActivity();
                    if (host == null) { return; }
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            zzz2View.setVisibility(View.VISIBLE);
                            zzz2View.startAnimation(zzzAnimSet);
                        }
                    });
                }
            };
            timer.schedule(timerTask, 1500);
        } else {
            createAnimations();
        }
    }


    /**
     * Moves target around the circle inscribed in the given bounds, one lap per duration
     * milliseconds, repeating without end.
     */
    public void animateAlongCircle(
            float left, float top, float right, float bottom,
            ImageView target, int duration, ValueAnimator animator
    ) {
        Path path = new Path();
        // The oval's coordinates are used as translation values, so they are offsets from the ring
        // view's laid-out position.
        path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);

        final PathMeasure measure = new PathMeasure(path, true);

        // Animates the distance travelled along the path. For the inner ring, 2π × 223.5 ≈ 1404 px
        // are covered linearly in 6000 ms. The outer ring takes 9000 ms per lap.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, measure.getLength());
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Fills position with the x and y of the point at that distance; the tangent is
                // not needed.
                measure.getPosTan(value, position, null);
                target.setTranslationX(position[0]);
                target.setTranslationY(position[1]);
            }
        });
        // The new animator goes into innerAnimator or outerAnimator depending on which ring target
        // is. That is how later startAnimations calls find it to restart.
        if (target == innerRing) {
            innerAnimator = valueAnimator;
        } else if (target == outerRing) {
            outerAnimator = valueAnimator;
        }
        valueAnimator.start();
    }


    private void stopAnimations() {
        if (timer != null) { timer.cancel(); }
        // Does nothing else unless all four animation objects exist.
        if (innerAnimator != null && outerAnimator != null && ringAnimSet != null && zzzAnimSet != null) {
            innerAnimator.cancel();
            outerAnimator.cancel();

            // GONE hides the rings until the next startAnimations makes them visible again.
            innerRing.setVisibility(View.GONE);
            outerRing.setVisibility(View.GONE);

            ringAnimSet.cancel();
            zzzAnimSet.cancel();
            zzz2View.setVisibility(View.GONE);
        }
    }


    private void createAnimations() {
        // With true, each set's three animations share one interpolator.
        ringAnimSet = new AnimationSet(true);
        zzzAnimSet = new AnimationSet(true);

        AlphaAnimation alphaAnim1 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim1.setRepeatCount(Animation.INFINITE);
        alphaAnim1.setStartOffset(0);
        alphaAnim1.setDuration(3000);
        alphaAnim1.setRepeatMode(Animation.RESTART);

        AlphaAnimation alphaAnim2 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim2.setRepeatCount(Animation.INFINITE);
        alphaAnim2.setDuration(3000);
        alphaAnim2.setRepeatMode(Animation.RESTART);

        ScaleAnimation scaleAnim1 = new ScaleAnimation(
                0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnim1.setRepeatCount(Animation.INFINITE);
        scaleAnim1.setStartOffset(0);
        scaleAnim1.setDuration(3000);
        scaleAnim1.setRepeatMode(Animation.RESTART);

        ScaleAnimation scaleAnim2 = new ScaleAnimation(
                0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnim2.setRepeatCount(Animation.INFINITE);
        scaleAnim2.setDuration(3000);
        scaleAnim2.setRepeatMode(Animation.RESTART);

        // Over 3000 ms the element moves from (0, 70) to (85, 0) relative to itself: right and up.
        // At the same time it fades in and grows from 0.2 to full size around its centre, then
        // restarts.
        TranslateAnimation translateAnim1 = new TranslateAnimation(0.0f, 85.0f, 70.0f, 0.0f);
        translateAnim1.setRepeatCount(Animation.INFINITE);
        translateAnim1.setStartOffset(0);
        translateAnim1.setDuration(3000);
        translateAnim1.setRepeatMode(Animation.RESTART);

        // The second element has the same motion but travels only 55 px to the right.
        TranslateAnimation translateAnim2 = new TranslateAnimation(0.0f, 55.0f, 70.0f, 0.0f);
        translateAnim2.setRepeatCount(Animation.INFINITE);
        translateAnim2.setDuration(3000);
        translateAnim2.setRepeatMode(Animation.RESTART);

        ringAnimSet.addAnimation(alphaAnim1);
        ringAnimSet.addAnimation(scaleAnim1);
        ringAnimSet.addAnimation(translateAnim1);

        zzzAnimSet.addAnimation(alphaAnim2);
        zzzAnimSet.addAnimation(scaleAnim2);
        zzzAnimSet.addAnimation(translateAnim2);

        // The first set runs on zzzView immediately. zzz2View starts 1500 ms later through the
        // timer below, which offsets the two elements.
        zzzView.startAnimation(ringAnimSet);

        // The task runs on the timer's thread. It returns if the fragment has lost its activity;
        // otherwise it moves the view work to the UI thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Activity host = getActivity();
                if (host == null) { return; }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zzz2View.setVisibility(View.VISIBLE);
                        zzz2View.startAnimation(zzzAnimSet);
                    }
                });
            }
        };
        timer.schedule(timerTask, 1500);
    }


    /**
     * EventBus calls this on the main thread for every String posted while the fragment is
     * registered, including strings sent through postEvent. Each one is passed to
     * presenter.onNotice.
     */
    public void onEventMainThread(String command) { presenter.onNotice(command); }


    /**
     * Rounds to the nearest pixel. At density 2.75, 5 dp gives 13.75 + 0.5 = 14.25, which becomes
     * 14. The fragment must be attached, since getActivity() supplies the density.
     */
    public int dpToPx(float dp) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_moon:
            case R.id.moon:
            case R.id.tv_stop:
                // Ending the session is done only through the confirmation dialog.
                showConfirmDialog(getActivity(), "提示", "是否立即结束睡眠？");
                break;
            case R.id.tv_alarm_clock:
            case R.id.iv_alarm_clock:
                presenter.openIntelligentAlarm(activity);
                break;
            case R.id.tv_clock:
            case R.id.iv_clock:
                presenter.openSleepRemind(activity);
                break;
            case R.id.tv_music_sleep:
            case R.id.iv_music_icon:
                // The music row calls presenter.refreshView rather than openMusic.
                presenter.refreshView();
                break;
            case R.id.tv_start:
                // Appends a line with the current time to the log file in the app's external "log"
                // directory, then calls clearSleepState.
                FileManager.getInstance().appendLine(
                        getActivity().getExternalFilesDir("log").getPath(),
                        AppConfig.logFileName,
                        "手动开始睡眠  " + AppUtils.getInstance().getCurrentTime()
                );
                clearSleepState();
                break;
        }
    }


    public void startRefresh() {
        // The guides are shown only while the first-sleep-run flag is set. Posting to moonView
        // runs them after layout, so the guide targets have positions.
        if (MyApplication.isFirstSleepRun()) {
            moonView.post(refreshThread);
        }
    }


    /**
     * First link of the guide chain. Dismissing it opens the music guide, dismissing that opens
     * the arrow guide, and only the arrow guide's dismissal clears the first-sleep-run flag.
     */
    public void showMoonGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(moonView)
                .setDuration(150)
                .setShape(1)
                .setDismissOnTouch(false)
                .setCancelable(false);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() { showMusicGuide(); }

            @Override
            public void onShown() {}
        });
        builder.addComponent(new MoonGuideComponent());
        guideMoonView = builder.build();
        guideMoonView.setCancelable(false);
        // The guide cannot be cancelled or dismissed by touch, so the chain moves on only through
        // its own dismiss handling.
        guideMoonView.show(getActivity());
    }


    public void showMusicGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(musicIcon)
                .setDuration(150)
                .setShape(1)
                .setDismissOnTouch(false)
                .setCancelable(false);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() { showArrowGuide(); }

            @Override
            public void onShown() {}
        });
        builder.addComponent(new MusicGuideComponent());
        guideMusicView = builder.build();
        guideMusicView.setCancelable(false);
        guideMusicView.show(getActivity());
    }


    public void showArrowGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(arrowIcon)
                .setDuration(150)
                .setShape(1)
                .setDismissOnTouch(false)
                .setCancelable(false);
        builder.setListener(new GuideBuilder.GuideListener() {
            // Clearing the flag here means that if the chain is cut short, for example by
            // dismissGuides, the guides run again the next time startRefresh is called.
            @Override
            public void onDismiss() { MyApplication.setFirstSleepRun(false); }

            @Override
            public void onShown() {}
        });
        builder.addComponent(new ArrowGuideComponent());
        guideArrowView = builder.build();
        guideArrowView.setCancelable(false);
        guideArrowView.show(getActivity());
    }


    public void dismissGuides() {
        // Acts only while MyApplication.isFirstRun() or isFirstSleepRun() is true. It dismisses
        // any guide still held and drops the reference.
        if (MyApplication.isFirstRun() || MyApplication.isFirstSleepRun()) {
            if (guideMoonView != null) {
                guideMoonView.dismiss();
                guideMoonView = null;
            }
            if (guideMusicView != null) {
                guideMusicView.dismiss();
                guideMusicView = null;
            }
            if (guideArrowView != null) {
                guideArrowView.dismiss();
                guideArrowView = null;
            }
            // A posted Runnable is never started as a thread, so isAlive() is true only if
            // refreshThread has been started elsewhere.
            if (refreshThread.isAlive()) {
                refreshThread.interrupt();
                refreshThread = null;
            }
        }
    }


    /**
     * Confirm ends the session. It clears animationStarted so onResume won't restart the rings,
     * tells the presenter, pauses audio if playing, logs the stop time and closes the screen. The
     * other button only dismisses.
     */
    void showConfirmDialog(final Context context, String title, String message) {
        final DeleteAlertDialog dialog = new DeleteAlertDialog(context);
        if (title != null && !title.isEmpty()) { dialog.setTitle(title); }
        dialog.setMessage(message);
        dialog.setYesButton("确定", new DeleteAlertDialog.YesListener() {
            @Override
            public void onYes() {
                animationStarted = false;
                presenter.finishSession();
                dialog.dismiss();
                // Audio is paused only if the controller reports it is playing.
                if (AudioController.getInstance().isStartState()) {
                    AudioController.getInstance().pause();
                }
                FileManager.getInstance().appendLine(
                        context.getExternalFilesDir("log").getPath(),
                        AppConfig.logFileName,
                        "手动停止睡眠  " + AppUtils.getInstance().getCurrentTime());
                // Closing the host activity ends the screen after the stop has been logged.
                getActivity().finish();
            }
        });
        dialog.setNoButton("点错了", new DeleteAlertDialog.NoListener() {
            @Override
            public void onNo() { dialog.dismiss(); }
        });
        dialog.show();
    }


    /**
     * Posts a String to EventBus. Every registered onEventMainThread(String), this fragment's
     * included, receives it.
     */
    void postEvent(String message) { EventBus.getDefault().post(message); }


    public void clearSleepState() {}

    /**
     * Each known tag updates one row. The two reset tags restore the inactive alarm and reminder
     * styles directly, without reading the stored times.
     */
    public void onEventMainThread(EventBean event) {
        String tag = event.getTag();
        if (event != null && tag != null) {
            if (tag.equals("music_push_type")) {
                setMusicIcon(AudioHelper.getPushMuiscType());
            }
            if (tag.equals("IntelligenceClockTime")) {
                alarmIcon.setImageResource(R.mipmap.ic_sleep_ai_closed);
                alarmView.setText("智能唤醒");
                alarmView.setTextColor(getResources().getColor(R.color.blue));
            }
            if (tag.equals("SleepRemindIMG")) {
                clockIcon.setImageResource(R.mipmap.ic_clock_off);
                clockView.setText("睡眠提醒");
                clockView.setTextColor(getResources().getColor(R.color.blue));
            }
        }
    }
}
