/*
 * Serves a fixed list of fragments to a ViewPager: the page position is the list index, and the
 * page count is the list size.
 */
package com.eldatia.activity.activity.home.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {
    /**
     * Only the reference is stored, so later changes to the caller's list change what the pager
     * sees.
     */
    private ArrayList<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
