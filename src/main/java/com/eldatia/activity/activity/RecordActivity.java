/*
 * Switches between day, week and month record fragments using three clickable labels. setupViews
 * reuses fragments the FragmentManager already holds under their class-name tags, or creates new
 * ones. It then shows the day fragment first and marks its label as selected. Each label click
 * restyles the old label as normal and records the new tab number (1 day, 2 week, 3 month). It
 * then hides the current fragment and shows or adds the target, so fragments keep their state
 * instead of being replaced. currentFragment and currentTab must stay in step with the visible
 * fragment and the highlighted label.
 */
package com.eldatia.activity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.record.DayRecordFragment;
import com.eldatia.activity.activity.record.MonthRecordFragment;
import com.eldatia.activity.activity.record.WeekRecordFragment;
import com.eldatia.activity.util.Logger2;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as a placeholder so it is never null; setupViews replaces it with the day fragment
     * before any click can reach switchFragment.
     */
    private Fragment currentFragment = new Fragment();
    FragmentManager fragmentManager;
    DayRecordFragment dayFragment;
    WeekRecordFragment weekFragment;
    MonthRecordFragment monthFragment;
    /**
     * Tab number 1, 2 or 3 for day, week or month; labelForTab maps it back to the label to
     * restyle.
     */
    private int currentTab;

    TextView dayLabel;
    TextView weekLabel;
    TextView monthLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);


        setupViews();

    }

    private void setupViews() {
        monthLabel = (TextView) findViewById(R.id.tv_label_month);
        monthLabel.setOnClickListener(this);
        dayLabel = (TextView) findViewById(R.id.tv_label_day);
        dayLabel.setOnClickListener(this);
        weekLabel = (TextView) findViewById(R.id.tv_label_week);
        weekLabel.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // Looking fragments up by their class-name tag finds ones the manager kept after
        // recreation, so they are reused rather than added to the container a second time.
        dayFragment = (DayRecordFragment) fragmentManager.findFragmentByTag(DayRecordFragment.class.getName());
        weekFragment = (WeekRecordFragment) fragmentManager.findFragmentByTag(WeekRecordFragment.class.getName());
        monthFragment = (MonthRecordFragment) fragmentManager.findFragmentByTag(MonthRecordFragment.class.getName());
        dayFragment = (dayFragment == null) ? new DayRecordFragment() : dayFragment;
        weekFragment = (weekFragment == null) ? new WeekRecordFragment() : weekFragment;
        monthFragment = (monthFragment == null) ? new MonthRecordFragment() : monthFragment;

        FragmentTransaction initTransaction = fragmentManager.beginTransaction();
        // Only fragments already attached can be hidden; a newly created one is not in the manager
        // yet.
        if (weekFragment.isAdded()) initTransaction.hide(weekFragment);
        if (monthFragment.isAdded()) initTransaction.hide(monthFragment);
        if (dayFragment.isAdded()) {
            initTransaction.show(dayFragment);
        } else {
            // The tag is the class name that the lookups above and switchFragment rely on.
            initTransaction.add(R.id.fragment, dayFragment, DayRecordFragment.class.getName());
        }
        initTransaction.commit();
        currentFragment = dayFragment;
        currentTab = 1;
        // Selected styling is 20dip in label_selected; onClick restores 16dip and
        // normal_text_color when a label loses selection.
        dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        dayLabel.setTextColor(getResources().getColor((R.color.label_selected)));
    }

    /**
     * Any tab value other than 2 or 3 falls back to the day label.
     */
    private TextView labelForTab(int tab){
        switch (tab){
            case 2:
                return weekLabel;
            case 3:
                return monthLabel;
            case 1:
            default:
                return dayLabel;
        }
    }

    @Override
    public void onClick(final View view) {
        // The old label is reset before currentTab changes because labelForTab reads currentTab.
        // Clicking the label that is already selected resets its style and then reapplies it, and
        // switchFragment does nothing.
        labelForTab(currentTab).setTextColor(getResources().getColor(R.color.normal_text_color));
        labelForTab(currentTab).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        switch (view.getId()) {
            case R.id.tv_label_day:
                currentTab = 1;
                switchFragment(dayFragment);
                break;
            case R.id.tv_label_week:
                currentTab = 2;
                switchFragment(weekFragment);
                break;
            case R.id.tv_label_month:
                currentTab = 3;
                switchFragment(monthFragment);
                break;
        }
        labelForTab(currentTab).setTextColor(getResources().getColor((R.color.label_selected)));
        labelForTab(currentTab).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
    }

    private void switchFragment(Fragment targetFragment) {
        // When the target is already current, no transaction is built, so repeated clicks on one
        // tab commit nothing.
        if (currentFragment != targetFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(currentFragment);
            // currentFragment is updated before the commit so the next switch hides this target.
            currentFragment = targetFragment;
            // The first visit adds the fragment under its class-name tag; later visits only show
            // it, keeping its views and state.
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.fragment, targetFragment, targetFragment.getClass().getName())
                        .show(targetFragment).commit();
            } else {
                transaction.show(targetFragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fragmentManager is still needed by the back-stack loop, so it is nulled only after that
        // loop.
        currentFragment = null;
        for(int i=0; i <fragmentManager.getBackStackEntryCount(); i++){
            fragmentManager.popBackStack();
        }
        fragmentManager = null;
        dayFragment = null;
        weekFragment = null;
        monthFragment = null;
        Logger2.getInstance().log("RecordActivity onDestroy");
    }

}
