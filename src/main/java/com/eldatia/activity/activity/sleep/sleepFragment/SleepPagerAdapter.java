/*
 * Supplies a FragmentPagerAdapter with a fixed list of pages: position n returns the nth fragment
 * of the list given to the constructor, and the page count is that list's size, so valid positions
 * run from 0 to size minus one.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SleepPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    public SleepPagerAdapter(FragmentManager fm, List<Fragment> fragmentList){
        super(fm);
        fragmentManager=fm;
        this.fragments=fragmentList;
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
