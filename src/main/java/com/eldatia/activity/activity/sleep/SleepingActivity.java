/*
 * Starts a sleep session. onCreate records the start time in two static fields, puts the main and
 * data sleep fragments into a SleepViewpager and starts ForegroundService. Back key presses are
 * swallowed so the screen cannot be left with the back button, and each stop and restart switches
 * BleSleepManager to a different mode code.
 */
package com.eldatia.activity.activity.sleep;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.sleep.sleepFragment.NewSleepDataFragment;
import com.eldatia.activity.activity.sleep.sleepFragment.NewSleepMainFragment;
import com.eldatia.activity.activity.sleep.sleepFragment.SleepAidController;
import com.eldatia.activity.activity.sleep.sleepFragment.SleepPagerAdapter;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.service.ForegroundService;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.SleepViewpager;

import java.util.ArrayList;

/**
 * 睡眠正式开始页面
 */
public class SleepingActivity extends BaseActivity {
    private BleSleepManager sleepService;
    private SleepViewpager viewPager;
    private Fragment mainFragment;
    private Fragment dataFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeping);
        sleepService = BleSleepManager.getInstance();
        viewPager = (SleepViewpager) findViewById(R.id.vp);
        ArrayList<Fragment> fragments = new ArrayList<>();
        mainFragment = mainFragment == null ? new NewSleepMainFragment() : mainFragment;
        dataFragment = dataFragment == null ? new NewSleepDataFragment() : dataFragment;
        fragments.add(mainFragment);
        fragments.add(dataFragment);
        // SleepAidController.sessionStartTime and AppConfig.sleepStartTime come from separate
        // clock reads, so they can differ by a few milliseconds.
        SleepAidController.sessionStartTime = System.currentTimeMillis();
        viewPager.setOrientation(1);
        viewPager.setAdapter(new SleepPagerAdapter(getSupportFragmentManager(), fragments));
        AppConfig.sleepStartTime = System.currentTimeMillis();
        //启动前台服务
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        // From Android O, a service started while the app may be in the background must be
        // launched with startForegroundService. The service must then call startForeground itself
        // within a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else
            startService(serviceIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it does not finish the activity. Other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets the manager's mode when the activity returns after being stopped. onStop sets the
        // other code, so the two alternate with the screen's visibility.
        BleSleepManager.getInstance().setMode(33);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BleSleepManager.getInstance().setMode(35);
    }
}
