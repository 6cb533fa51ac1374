/*
 * Hosts three sleep fragments in a swipeable ViewPager with a row of page-indicator dots.
 * initPager builds the fragment list, hands it to SleepPagerAdapter and registers a listener that
 * moves the selected dot when a page is selected. initDots then creates one dot per fragment, so
 * the dot count follows the list size.
 */
package com.eldatia.activity.activity.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.sleep.sleepFragment.NewSleepDataFragment;
import com.eldatia.activity.activity.sleep.sleepFragment.NewSleepIIndicatorFragment;
import com.eldatia.activity.activity.sleep.sleepFragment.NewSleepMainFragment;
import com.eldatia.activity.activity.sleep.sleepFragment.SleepPagerAdapter;
import com.eldatia.activity.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 新睡眠页面添加了监听。
 */
public class NewSleepActivity extends BaseActivity{
    private ViewPager viewPager;
    private ImageView[] dotViews;
    
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    private BaseFragment mainFragment;
    private BaseFragment dataFragment;
    private BaseFragment indicatorFragment;
    private SleepPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sleep);
        initPager();
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        fragments = new ArrayList<>();
        // These fields are null when initPager runs from onCreate, so each slot gets a new
        // fragment. The order of the list fixes the page order: main, data, indicator.
        mainFragment = mainFragment == null ? new NewSleepMainFragment() : mainFragment;
        dataFragment = dataFragment == null ? new NewSleepDataFragment() : dataFragment;
        indicatorFragment = indicatorFragment == null ? new NewSleepIIndicatorFragment() : indicatorFragment;
        fragments.add(mainFragment);
        fragments.add(dataFragment);
        fragments.add(indicatorFragment);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new SleepPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps two pages on each side of the current one in memory, which with three
        // pages means all fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Selects only the dot at the chosen index. dotViews is created by initDots right
                // after this listener is set, before any user swipe can fire it.
                for (int i = 0; i < dotViews.length; i++) {
                    if (arg0 == i) {
                        dotViews[i].setSelected(true);
                    } else {
                        dotViews[i].setSelected(false);
                    }
                }
            }
        });
        initDots();
    }
    
    private void initDots() {
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_Layout);
        // LayoutParams sizes and margins are raw pixels, so each dot is 20×20 px with 20 px on
        // either side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.setMargins(20, 0, 20, 0);
        // 动态生成dotViews
        dotViews = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            ImageView dotView = new ImageView(this);
            dotView.setLayoutParams(params);
            dotView.setImageResource(R.drawable.sleep_selector_dot);// 设置原点背景
            // Only the first dot starts selected, matching setCurrentItem(0).
            if (i == 0) {
                dotView.setSelected(true);
            } else {
                dotView.setSelected(false);
            }
            dotViews[i] = dotView;
            dotLayout.addView(dotView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
