/*
 * Assigns the seven ArticleInfoActivity view fields by finding each id in source and casting it to
 * the field's declared type. No listeners are attached, so unbind only nulls those fields and the
 * target reference. A missing id makes Utils.findRequiredViewAsType throw during construction.
 */
package com.eldatia.activity.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;

public class ArticleInfoActivity_ViewBinding<T extends ArticleInfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ArticleInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBack'", ImageView.class);
    target.mArticleImg = Utils.findRequiredViewAsType(source, R.id.iv_article_default_img, "field 'mArticleImg'", ImageView.class);
    target.mFavorite = Utils.findRequiredViewAsType(source, R.id.cb_favorite, "field 'mFavorite'", CheckBox.class);
    target.mArticleTitle = Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mArticleTitle'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.tv_article_author, "field 'mAuthor'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.tv_article_content, "field 'mContent'", TextView.class);
    target.web_agent_view = Utils.findRequiredViewAsType(source, R.id.web_agent_view, "field 'web_agent_view'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared last in unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBack = null;
    target.mArticleImg = null;
    target.mFavorite = null;
    target.mArticleTitle = null;
    target.mAuthor = null;
    target.mContent = null;
    target.web_agent_view = null;

    this.target = null;
  }
}
