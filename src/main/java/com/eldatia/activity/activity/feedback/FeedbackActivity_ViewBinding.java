/*
 * Connects the views of the feedback layout to FeedbackActivity's fields and sends their events
 * back to it, under ButterKnife's Unbinder contract. The constructor finds each view by id in
 * source, casts it to the field's declared type and stores it on the target. The problem text box
 * gets a TextWatcher that passes each finished edit to editTextDetailChange. The three cancel
 * icons, three images, three image layouts and the commit button get debounced click listeners
 * that all call the same onClick. The binding keeps its own references to the eleven views that
 * carry listeners, so unbind can detach those listeners before it clears the target's fields.
 */
package com.eldatia.activity.activity.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldatia.activity.R;

/**
 * T is bounded by FeedbackActivity so the constructor can write that activity's view fields and
 * call its handlers directly.
 */
public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to reject a second call.
   */
  protected T target;

  /**
   * Kept together with problemTextWatcher so unbind can remove the one watcher this binding added,
   * leaving any other watchers on the box in place.
   */
  private View problemView;

  private TextWatcher problemTextWatcher;

  /**
   * Each of these *View fields holds a view that got a click listener in the constructor; it is
   * read only by unbind, which resets that listener to null.
   */
  private View cancel1View;

  private View image1View;

  private View imageLayout1View;

  private View cancel2View;

  private View image2View;

  private View imageLayout2View;

  private View cancel3View;

  private View image3View;

  private View imageLayout3View;

  private View commitView;

  /**
   * Must run on the main thread with a source that already contains every id below.
   * Utils.findRequiredView throws if an id is missing, and its quoted description names the field
   * and method that needed the view.
   */
  @UiThread
  public FeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One holder reused for the view being wired; each block reassigns it before casting and
    // attaching a listener.
    View view;
    target.mBack = Utils.findRequiredViewAsType(source, R.id.fb_back, "field 'mBack'", ImageView.class);
    // Found once and cast separately because the same instance serves both the field and the
    // watcher below.
    view = Utils.findRequiredView(source, R.id.ed_afb_problem, "field 'mEdAfbProblem' and method 'editTextDetailChange'");
    target.mEdAfbProblem = Utils.castView(view, R.id.ed_afb_problem, "field 'mEdAfbProblem'", EditText.class);
    problemView = view;
    // Only afterTextChanged passes anything on, so the target receives the finished Editable and
    // not the before/during callbacks.
    problemTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.editTextDetailChange(editable);
      }
    };
    ((TextView) view).addTextChangedListener(problemTextWatcher);
    target.mTvAfbCurrentText = Utils.findRequiredViewAsType(source, R.id.tv_afb_current_text, "field 'mTvAfbCurrentText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_afb_cancel_1, "field 'mIvAfbCancel1' and method 'onClick'");
    target.mIvAfbCancel1 = Utils.castView(view, R.id.iv_afb_cancel_1, "field 'mIvAfbCancel1'", ImageView.class);
    cancel1View = view;
    // DebouncingOnClickListener drops a click that lands before the previous one has been handled,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten clickable views share target.onClick, which must tell them apart by v's id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_afb_1, "field 'mIvAfb1' and method 'onClick'");
    target.mIvAfb1 = Utils.castView(view, R.id.iv_afb_1, "field 'mIvAfb1'", ImageView.class);
    image1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_afb_iv_1, "field 'mRlAfbIv1' and method 'onClick'");
    target.mRlAfbIv1 = Utils.castView(view, R.id.rl_afb_iv_1, "field 'mRlAfbIv1'", RelativeLayout.class);
    imageLayout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_afb_cancel_2, "field 'mIvAfbCancel2' and method 'onClick'");
    target.mIvAfbCancel2 = Utils.castView(view, R.id.iv_afb_cancel_2, "field 'mIvAfbCancel2'", ImageView.class);
    cancel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_afb_2, "field 'mIvAfb2' and method 'onClick'");
    target.mIvAfb2 = Utils.castView(view, R.id.iv_afb_2, "field 'mIvAfb2'", ImageView.class);
    image2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_afb_iv_2, "field 'mRlAfbIv2' and method 'onClick'");
    target.mRlAfbIv2 = Utils.castView(view, R.id.rl_afb_iv_2, "field 'mRlAfbIv2'", RelativeLayout.class);
    imageLayout2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_afb_cancel_3, "field 'mIvAfbCancel3' and method 'onClick'");
    target.mIvAfbCancel3 = Utils.castView(view, R.id.iv_afb_cancel_3, "field 'mIvAfbCancel3'", ImageView.class);
    cancel3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_afb_3, "field 'mIvAfb3' and method 'onClick'");
    target.mIvAfb3 = Utils.castView(view, R.id.iv_afb_3, "field 'mIvAfb3'", ImageView.class);
    image3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_afb_iv_3, "field 'mRlAfbIv3' and method 'onClick'");
    target.mRlAfbIv3 = Utils.castView(view, R.id.rl_afb_iv_3, "field 'mRlAfbIv3'", RelativeLayout.class);
    imageLayout3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_afb_commit, "field 'mBtAfbCommit' and method 'onClick'");
    target.mBtAfbCommit = Utils.castView(view, R.id.bt_afb_commit, "field 'mBtAfbCommit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These four views get fields only and no listener, so no reference to them is kept for
    // unbind.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.feedback_scrollview, "field 'mScrollView'", ScrollView.class);
    target.questionDescribe = Utils.findRequiredViewAsType(source, R.id.feedback_questionDescribe, "field 'questionDescribe'", TextView.class);
    target.commitLinearLayout = Utils.findRequiredViewAsType(source, R.id.feedback_commitview, "field 'commitLinearLayout'", LinearLayout.class);
    target.feedbackRecycle = Utils.findRequiredViewAsType(source, R.id.feedback_type, "field 'feedbackRecycle'", RecyclerView.class);
  }

  /**
   * Clears the target's fields, then detaches the watcher and every click listener before dropping
   * the stored views, so those views stop holding the activity through these anonymous listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind finished, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBack = null;
    target.mEdAfbProblem = null;
    target.mTvAfbCurrentText = null;
    target.mIvAfbCancel1 = null;
    target.mIvAfb1 = null;
    target.mRlAfbIv1 = null;
    target.mIvAfbCancel2 = null;
    target.mIvAfb2 = null;
    target.mRlAfbIv2 = null;
    target.mIvAfbCancel3 = null;
    target.mIvAfb3 = null;
    target.mRlAfbIv3 = null;
    target.mBtAfbCommit = null;
    target.mScrollView = null;
    target.questionDescribe = null;
    target.commitLinearLayout = null;
    target.feedbackRecycle = null;

    ((TextView) problemView).removeTextChangedListener(problemTextWatcher);
    // The watcher must be removed before its reference is dropped; after this line it could no
    // longer be found.
    problemTextWatcher = null;
    problemView = null;
    cancel1View.setOnClickListener(null);
    cancel1View = null;
    image1View.setOnClickListener(null);
    image1View = null;
    imageLayout1View.setOnClickListener(null);
    imageLayout1View = null;
    cancel2View.setOnClickListener(null);
    cancel2View = null;
    image2View.setOnClickListener(null);
    image2View = null;
    imageLayout2View.setOnClickListener(null);
    imageLayout2View = null;
    cancel3View.setOnClickListener(null);
    cancel3View = null;
    image3View.setOnClickListener(null);
    image3View = null;
    imageLayout3View.setOnClickListener(null);
    imageLayout3View = null;
    commitView.setOnClickListener(null);
    commitView = null;

    // Cleared last, so any later call trips the guard at the top.
    this.target = null;
  }
}
