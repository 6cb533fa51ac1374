/*
 * Binds the SleepRemindActivity view fields. The constructor looks up the cancel and accept icons,
 * the countdown text, the time picker and the on/off toggle by id and assigns them with type
 * checks. The mask layer is looked up as a plain View. unbind clears the same fields and the
 * target. A second unbind throws, because the target has already been cleared.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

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

public class SleepRemindActivity_ViewBinding<T extends SleepRemindActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SleepRemindActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.cancelAction = Utils.findRequiredViewAsType(source, R.id.action_cancel_sleep, "field 'cancelAction'", ImageView.class);
    target.acceptAction = Utils.findRequiredViewAsType(source, R.id.action_accept_sleep, "field 'acceptAction'", ImageView.class);
    target.mTimePickerTv = Utils.findRequiredViewAsType(source, R.id.time_picker_tv_sleep, "field 'mTimePickerTv'", TextView.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker_sleep, "field 'timePicker'", TimePicker.class);
    target.sleepRemindBtn = Utils.findRequiredViewAsType(source, R.id.alarm_SleepRemind_btn, "field 'sleepRemindBtn'", ToggleButton.class);
    // Looked up without a type check, since the field is a plain View.
    target.alarmmaskLayer = Utils.findRequiredView(source, R.id.maskLayer_sleep, "field 'alarmmaskLayer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cancelAction = null;
    target.acceptAction = null;
    target.mTimePickerTv = null;
    target.timePicker = null;
    target.sleepRemindBtn = null;
    target.alarmmaskLayer = null;

    this.target = null;
  }
}
