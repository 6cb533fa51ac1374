/*
 * Hosts RingSelectFragment in fragment_containers, adding a new one only when the container is
 * empty, so a recreated activity reuses the fragment the FragmentManager restored instead of
 * stacking a second.
 */
package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.eldatia.activity.R;

public class RingSelectActivity extends FragmentActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ring_select);

    FragmentManager fm = getSupportFragmentManager();
    Fragment fragment = fm.findFragmentById(R.id.fragment_containers);

    if (fragment == null) {
      fragment = new RingSelectFragment();
      fm.beginTransaction().add(R.id.fragment_containers, fragment).commit();
    }
  }
}
