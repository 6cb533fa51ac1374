/*
 * Connects MusicActivity's @BindView fields to views found by id under a source view, and later
 * disconnects them. The constructor assigns each field from a required lookup, and unbind sets
 * each one back to null. The call order is construct once, then unbind once.
 */
package com.eldatia.activity.activity.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;

public class MusicActivity_ViewBinding<T extends MusicActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MusicActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The required lookup throws if the id is absent or the view has another type, and the quoted
    // field name is used in that error.
    target.music_viewpager = Utils.findRequiredViewAsType(source, R.id.music_viewpager, "field 'music_viewpager'", ViewPager.class);
    target.radio_music_nav = Utils.findRequiredViewAsType(source, R.id.radio_music_nav, "field 'radio_music_nav'", RadioGroup.class);
    target.rb_brain_wave_music = Utils.findRequiredViewAsType(source, R.id.rb_brain_wave_music, "field 'rb_brain_wave_music'", RadioButton.class);
    target.rb_nature_music = Utils.findRequiredViewAsType(source, R.id.rb_nature_music, "field 'rb_nature_music'", RadioButton.class);
    target.rb_sleep_music = Utils.findRequiredViewAsType(source, R.id.rb_sleep_music, "field 'rb_sleep_music'", RadioButton.class);
    target.rb_favo_music = Utils.findRequiredViewAsType(source, R.id.rb_favo_music, "field 'rb_favo_music'", RadioButton.class);
    // Bound as a plain View, so no type check is needed.
    target.viewpager_indicator = Utils.findRequiredView(source, R.id.viewpager_indicator, "field 'viewpager_indicator'");
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.tv_music_name = Utils.findRequiredViewAsType(source, R.id.tv_music_name, "field 'tv_music_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.music_viewpager = null;
    target.radio_music_nav = null;
    target.rb_brain_wave_music = null;
    target.rb_nature_music = null;
    target.rb_sleep_music = null;
    target.rb_favo_music = null;
    target.viewpager_indicator = null;
    target.iv_back = null;
    target.tv_music_name = null;

    this.target = null;
  }
}
