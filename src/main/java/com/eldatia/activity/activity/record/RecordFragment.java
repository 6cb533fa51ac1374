/*
 * Hosts the day, week and month record screens as child fragments and switches among them when
 * EventBus delivers an EventBean with a matching tag. Children are hidden and shown rather than
 * replaced, so each keeps its state. initFragments recovers or creates the three children and
 * shows the day view. showFragment tracks the visible child in currentFragment and adds each child
 * to the container the first time it is shown.
 */
package com.eldatia.activity.activity.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.bean.EventBean;

import de.greenrobot.event.EventBus;

public class RecordFragment extends Fragment {

    private View rootView;

    // 显示默认或日、周、月 View 需要用的变量
    private Fragment currentFragment = new Fragment();
    private FragmentManager fragmentManager;

    private DayRecordFragment dayFragment;
    private WeekRecordFragment weekFragment;
    private MonthRecordFragment monthFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_record, container, false);
        // Events reach this object only while its view exists; onDestroyView unregisters it.
        EventBus.getDefault().register(this);

        initFragments();

        return rootView;
    }

    private void initFragments() {
        // Existing children are reused if the view is created again, so their state is kept;
        // after the activity is recreated, the restored ones are found by tag.
        if (dayFragment == null) {
            // Each lookup tag is the class name, the same tag showFragment gives a child when
            // adding it.
            dayFragment = (DayRecordFragment) getChildFragmentManager().findFragmentByTag(DayRecordFragment.class.getName());
            weekFragment = (WeekRecordFragment) getChildFragmentManager().findFragmentByTag(WeekRecordFragment.class.getName());
            monthFragment = (MonthRecordFragment) getChildFragmentManager().findFragmentByTag(MonthRecordFragment.class.getName());
        }
        if (dayFragment == null) {
            dayFragment = new DayRecordFragment();
        }
        if (weekFragment == null) {
            weekFragment = new WeekRecordFragment();
        }
        if (monthFragment == null) {
            monthFragment = new MonthRecordFragment();
        }
        // This must be set before showFragment, which starts its transaction from fragmentManager.
        fragmentManager = getChildFragmentManager();
        showFragment(dayFragment);
    }

    // 显示相应Fragment页面
    private void showFragment(Fragment fragment) {
        // Asking for the fragment already shown does nothing, so no empty transaction is
        // committed.
        if (currentFragment != fragment) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The previous child is hidden within the same transaction that shows the new one, so
            // both changes commit together.
            fragmentTransaction.hide(currentFragment);

            currentFragment = fragment;
            // Only a child's first display adds it to the container; after that it is only
            // unhidden.
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.fragment_record_layout, fragment, fragment.getClass().getName()).show(fragment).commit();
            } else {
                fragmentTransaction.show(fragment).commit();
            }
        }

    }

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread, so the fragment
     * transactions below run on the UI thread.
     */
    public void onEventMainThread(EventBean eventBean) {
        String tag = eventBean.getTag();

        // Each tag is checked on its own; a tag that matches none of these does nothing.
        if (tag.equals("tag_day_fragment")) {
            showFragment(dayFragment);
        }
        if (tag.equals("tag_week_fragment")) {
            showFragment(weekFragment);
        }
        if (tag.equals("tag_month_fragment")) {
            showFragment(monthFragment);
        }

        if (tag.equals("tag_record_more")) {
            Toast.makeText(getActivity(), "点击了更多", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in onCreateView, so a view that is created again does
        // not register twice.
        EventBus.getDefault().unregister(this);
    }
}
