/*
 * Binds the MessageActivity view fields. The constructor looks up the back icon, the message
 * RecyclerView and the pull-to-refresh layout by id in the source view and assigns them to the
 * target. unbind clears those fields and the target.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;

public class MessageActivity_ViewBinding<T extends MessageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MessageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.message_back = Utils.findRequiredViewAsType(source, R.id.message_back, "field 'message_back'", ImageView.class);
    target.message_recycleview = Utils.findRequiredViewAsType(source, R.id.message_recycleview, "field 'message_recycleview'", RecyclerView.class);
    target.swfGetdata = Utils.findRequiredViewAsType(source, R.id.swf_getdata, "field 'swfGetdata'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.message_back = null;
    target.message_recycleview = null;
    target.swfGetdata = null;

    this.target = null;
  }
}
