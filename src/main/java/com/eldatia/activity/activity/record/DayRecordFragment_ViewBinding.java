/*
 * Connects a DayRecordFragment to the views of its layout: the constructor looks up each required
 * view in source by id and stores it in the matching field of target, and unbind later clears
 * those fields and the target reference. The constructor must run before unbind, and unbind can
 * succeed only once.
 */
package com.eldatia.activity.activity.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;
import com.eldatia.activity.view.ChartBar;

public class DayRecordFragment_ViewBinding<T extends DayRecordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DayRecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_grade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'tv_grade'", TextView.class);
    // The field wb_sleepBar is bound to the view with id sleep, so field and id names differ here.
    target.wb_sleepBar = Utils.findRequiredViewAsType(source, R.id.sleep, "field 'wb_sleepBar'", ChartBar.class);
    target.wb_sleepPosition = Utils.findRequiredViewAsType(source, R.id.sleepPosition, "field 'wb_sleepPosition'", ChartBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.record_scroll_view, "field 'mScrollView'", ScrollView.class);
    target.dotl = Utils.findRequiredView(source, R.id.dot_l, "field 'dotl'");
    target.dotr = Utils.findRequiredView(source, R.id.dot_r, "field 'dotr'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_grade = null;
    target.wb_sleepBar = null;
    target.wb_sleepPosition = null;
    target.mScrollView = null;
    target.dotl = null;
    target.dotr = null;

    this.target = null;
  }
}
