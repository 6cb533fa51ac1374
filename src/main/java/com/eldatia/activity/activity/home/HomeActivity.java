/*
 * Hosts three fragment pages in a ViewPager under a row of three radio buttons and a sliding
 * indicator bar, and keeps them in step both ways. Checking a button jumps the pager to its index,
 * and selecting a page checks its button. So indices 0, 1 and 2 must stay paired with the
 * recommend, music library and course buttons in both switches and in the fragment list order. The
 * indicator is sized to a third of its parent once layout is done, then slid by its left margin as
 * pages scroll.
 */
package com.eldatia.activity.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.home.fragment.CourseFragment;
import com.eldatia.activity.activity.home.fragment.MusicLibraryFragment;
import com.eldatia.activity.activity.home.fragment.RecommendFragment;
import com.eldatia.activity.activity.home.fragment.adapter.FragmentListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;

    private RadioGroup radioGroup;
    private RadioButton recommendButton;
    private RadioButton musicLibButton;
    private RadioButton courseButton;
    private View indicator;

    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Paired with unregister in onDestroy so the bus holds no reference to this activity after
        // it is destroyed.
        EventBus.getDefault().register(this);

        initViews();

        initFragments();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        recommendButton = (RadioButton) findViewById(R.id.rb_recommend);
        musicLibButton = (RadioButton) findViewById(R.id.rb_music_lib);
        courseButton = (RadioButton) findViewById(R.id.rb_course);
        indicator = findViewById(R.id.viewpager_indicator);

        radioGroup.setOnCheckedChangeListener(this);

        // 等待获取indicator父控件的宽度
        indicator.post(new Runnable() {
            @Override
            public void run() {
                adjustIndicatorWidth();
            }
        });
    }

    /**
     * Integer division drops the remainder: a 1080 px parent gives 360 px, and a 1000 px parent
     * gives 333 px. The cast to LinearLayout params assumes the indicator sits in a LinearLayout,
     * which onPageScrolled relies on too.
     */
    private void adjustIndicatorWidth() {
        int parentWidth = ((ViewGroup) indicator.getParent()).getMeasuredWidth();
        int width = parentWidth / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(params);
    }

    private void initFragments() {
        RecommendFragment recommendFragment = new RecommendFragment();
        MusicLibraryFragment musicLibraryFragment = new MusicLibraryFragment();
        CourseFragment courseFragment = new CourseFragment();

        fragments = new ArrayList<>();
        fragments.add(recommendFragment);
        fragments.add(musicLibraryFragment);
        fragments.add(courseFragment);

        // List order fixes the page indices used by onCheckedChanged and onPageSelected.
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                int moveWidth = params.width;
                Log.d("HomeActivity", "onPageScrolled: width=" + moveWidth);
                // With a 360 px indicator, position 1 at offset 0.5 gives x = 360 * 1.5 = 540,
                // halfway between the second and third slots.
                int x = (int) (moveWidth * (position + positionOffset));
                params.setMargins(x, 0, 0, 0);
                indicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which requests the page already
                // shown; ViewPager ignores a request for its current item, so the two listeners do
                // not loop.
                switch (position) {
                    case 0 :
                        recommendButton.setChecked(true);
                        break;
                    case 1 :
                        musicLibButton.setChecked(true);
                        break;
                    case 2 :
                        courseButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted String event.
     */
    public void onEventMainThread(String eventBean) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The false argument jumps to the page without the smooth scroll animation.
        switch (checkedId) {
            case R.id.rb_recommend :
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_music_lib :
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_course :
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
