/*
 * Wires views found under a root view into fields of a MineFragment and later clears them again.
 * The constructor must run first, on the UI thread, with a root view that holds every listed id;
 * it fills fourteen fields of the target. unbind undoes exactly those assignments and drops the
 * target reference, so each binding can be cleared once and a second call throws.
 */
package com.eldatia.activity.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;
import com.eldatia.activity.view.MessageView;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public MineFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.msg_count = Utils.findRequiredViewAsType(source, R.id.msg_count, "field 'msg_count'", MessageView.class);
    target.tv_nick_name = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tv_nick_name'", TextView.class);
    target.img_avatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'img_avatar'", ImageView.class);
    target.rl_user_info = Utils.findRequiredViewAsType(source, R.id.rl_user_info, "field 'rl_user_info'", RelativeLayout.class);
    target.rl_mine_equip = Utils.findRequiredViewAsType(source, R.id.rl_mine_equip, "field 'rl_mine_equip'", RelativeLayout.class);
    target.rl_mine_favor = Utils.findRequiredViewAsType(source, R.id.rl_mine_favor, "field 'rl_mine_favor'", RelativeLayout.class);
    target.rl_mine_help = Utils.findRequiredViewAsType(source, R.id.rl_mine_help, "field 'rl_mine_help'", RelativeLayout.class);
    target.rl_mine_feedback = Utils.findRequiredViewAsType(source, R.id.rl_mine_feedback, "field 'rl_mine_feedback'", RelativeLayout.class);
    target.rl_mine_setting = Utils.findRequiredViewAsType(source, R.id.rl_mine_setting, "field 'rl_mine_setting'", RelativeLayout.class);
    target.btn_login_out = Utils.findRequiredViewAsType(source, R.id.btn_login_out, "field 'btn_login_out'", Button.class);
    target.rl_top_nav = Utils.findRequiredViewAsType(source, R.id.rl_top_nav, "field 'rl_top_nav'", RelativeLayout.class);
    target.rl_mine_logout = Utils.findRequiredViewAsType(source, R.id.rl_mine_logout, "field 'rl_mine_logout'", RelativeLayout.class);
    target.rl_user_agreement = Utils.findRequiredViewAsType(source, R.id.rl_user_agreement, "field 'rl_user_agreement'", RelativeLayout.class);
    target.rl_privacy_policy = Utils.findRequiredViewAsType(source, R.id.rl_privacy_policy, "field 'rl_privacy_policy'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first call this.target is null, so calling again throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the fragment drop its view references; this list must match the
    // constructor's assignments one for one.
    target.msg_count = null;
    target.tv_nick_name = null;
    target.img_avatar = null;
    target.rl_user_info = null;
    target.rl_mine_equip = null;
    target.rl_mine_favor = null;
    target.rl_mine_help = null;
    target.rl_mine_feedback = null;
    target.rl_mine_setting = null;
    target.btn_login_out = null;
    target.rl_top_nav = null;
    target.rl_mine_logout = null;
    target.rl_user_agreement = null;
    target.rl_privacy_policy = null;

    // Cleared last so the null check above fails on any later call.
    this.target = null;
  }
}
