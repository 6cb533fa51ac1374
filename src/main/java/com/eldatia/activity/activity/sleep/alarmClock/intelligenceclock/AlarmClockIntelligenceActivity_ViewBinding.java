/*
 * ButterKnife binding for AlarmClockIntelligenceActivity: the constructor looks up each bound id
 * in the source view and assigns the matching field, and unbind nulls those fields so the activity
 * stops holding its views.
 */
package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;

public class AlarmClockIntelligenceActivity_ViewBinding<T extends AlarmClockIntelligenceActivity> implements Unbinder {
  /**
   * Null after unbind, which marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public AlarmClockIntelligenceActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, so the
    // layout must contain all six views.
    target.cancelAction = Utils.findRequiredViewAsType(source, R.id.action_cancel, "field 'cancelAction'", ImageView.class);
    target.acceptAction = Utils.findRequiredViewAsType(source, R.id.action_accept, "field 'acceptAction'", ImageView.class);
    target.mTimePickerTv = Utils.findRequiredViewAsType(source, R.id.time_picker_tv, "field 'mTimePickerTv'", TextView.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field 'timePicker'", TimePicker.class);
    target.intelligentBtn = Utils.findRequiredViewAsType(source, R.id.alarm_Intelligence_btn, "field 'intelligentBtn'", ToggleButton.class);
    target.alarmmaskLayer = Utils.findRequiredView(source, R.id.maskLayer, "field 'alarmmaskLayer'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cancelAction = null;
    target.acceptAction = null;
    target.mTimePickerTv = null;
    target.timePicker = null;
    target.intelligentBtn = null;
    target.alarmmaskLayer = null;

    this.target = null;
  }
}
