/*
 * Pages a list of prebuilt views in a ViewPager: each view is added to the pager when its page is
 * created, removed when the page is destroyed, and used itself as the page key.
 */
package com.eldatia.activity.activity.launch;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 *显示引导页
 */

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // The view was just inserted at child index 0 of the pager; returning the view itself
        // makes it the key that isViewFromObject matches by identity.
        return views.get(position);
    }
}
