/*
 * Shows the first-run guide as three swipeable pages, with a row of dots marking the current page.
 * initPages inflates the layouts into views for a ViewListPagerAdapter and wires up the start
 * button on the last page. initDots takes the dot views that already exist in the layout, and each
 * page change updates them, hiding the row on the last page. Leaving the guide in any way sets
 * "Guid_is_first" to true, which SplashActivity reads to skip the guide from then on.
 */
package com.eldatia.activity.activity.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldatia.activity.R;
import com.eldatia.activity.util.prefs.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页
 */
public class WelcomeGuideActivity extends Activity implements View.OnClickListener{

    /**
     * Sets the page order; ll_dots needs at least this many children, and the last layout must
     * contain btn_start.
     */
    private static final int[] guideLayouts = new int[]{R.layout.guid_view1,R.layout.guid_view2,R.layout.guid_view3};

    private ViewPager viewPager;//用于获取每个页面的引导页视图
    private ViewListPagerAdapter pagerAdapter;//ViewPager的适配器
    private List<View> pageViews;//每一个页面的view的集合
    private ImageView[] dots;//底部的小点的图片
    private Button startButton;//开始使用按钮
    private LinearLayout dotsLayout;//小点的容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initPages();// 初始化引导页视图列表
        initDots();// 初始化底部小点
    }


    /**
     * 初始化引导页视图列表
     */
    private void initPages() {
        pageViews = new ArrayList<>();
        //循环初始化ViewPager中的各个View
        for (int i = 0; i < guideLayouts.length; ++i) {
            // Each page is inflated without a parent and is attached only when the adapter adds it
            // to the pager.
            View view = LayoutInflater.from(this).inflate(guideLayouts[i], null);
            // Only the last page's layout is searched for the start button.
            if (i == guideLayouts.length - 1) {
                startButton = (Button) view.findViewById(R.id.btn_start);
                startButton.setOnClickListener(this);
            }
            //将引导页view添加到ViewPager中
            pageViews.add(view);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        //适配器加载ViewPager各个页面
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        //绑定回调
        viewPager.setOnPageChangeListener(new PageListener());
    }

    /**
     * 初始化底部的小点
     */
    private void initDots() {
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        dots = new ImageView[guideLayouts.length];
        //循环取得小点图片
        for (int i = 0; i < guideLayouts.length; i++) {
            // The dots are the existing children of ll_dots, taken in order, and each is tagged
            // with its index as an Integer.
            dots[i] = (ImageView) dotsLayout.getChildAt(i);
            dots[i].setTag(i);
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.dot_focused);//设置初始时第一个小点为选中状态
            } else {
                dots[i].setBackgroundResource(R.drawable.dot_normal);//设置未被选中状态
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also marks the guide as seen and finishes it, so switching away from the guide
        // ends it.
        PrefsUtils.putBoolean(this,"Guid_is_first",true);
        finish();
    }

    //当滑动状态改变时调用
    //当滑动到新的引导页时调用
    private class PageListener implements ViewPager.OnPageChangeListener{
        public void onPageScrollStateChanged(int state) { }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        public void onPageSelected(int index) {
            // Index 2, the last of the three pages, hides the dots; every other page shows them.
            if (index == guideLayouts.length - 1) {
                dotsLayout.setVisibility(View.INVISIBLE);//如果是最后一页时隐藏小点排列容器
            } else {
                dotsLayout.setVisibility(View.VISIBLE);//如果不是最后一页时显示小点排列容器
            }
            updateDots(index); //更新小点的状态
        }
    }

    //设置进入某个滑动页面
    private void selectPage(int index) {
        // An index outside the page range is ignored.
        if ((index < 0) || (index >= guideLayouts.length)) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    //更新小点的状态
    private void updateDots(int index) {
        // The loop runs over the layout's children rather than the dots array, so every dot in
        // ll_dots is updated.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            if (i == index) {
                dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);//选中
            } else {
                dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);//未选中
            }
        }
    }

    //点击事件监听器
    @Override
    public void onClick(View view) {
        // The start button is recognised by the tag "enter"; any other tag is cast to an Integer
        // page index, as set on the dots.
        if (view.getTag().equals("enter")) {//如果是开始按钮
            finishGuide();
            return;
        }
        //否则点击的是小点
        int index = (int) view.getTag();
        selectPage(index);//去相应的页面
        updateDots(index); //更新小点的状态
    }

    /**
     * 引导页结束，返回启动页，且不再显示引导页
     */
    private void finishGuide() {
        // Returning to SplashActivity, which now finds the flag set, leads on to the saved-user
        // and token check.
        Intent intent = new Intent(WelcomeGuideActivity.this,SplashActivity.class);
        startActivity(intent);
        PrefsUtils.putBoolean(this,"Guid_is_first",true);
        finish();
    }

}
