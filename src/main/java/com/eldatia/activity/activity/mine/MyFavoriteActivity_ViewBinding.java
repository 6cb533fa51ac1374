/*
 * ButterKnife binding for MyFavoriteActivity: the constructor looks up the three bound views in
 * source and assigns them straight to the activity's fields, failing if a required view is missing
 * or of the wrong type. unbind nulls those fields and the stored target, and a second unbind
 * throws IllegalStateException.
 */
package com.eldatia.activity.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatia.activity.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MyFavoriteActivity_ViewBinding<T extends MyFavoriteActivity> implements Unbinder {
    protected T target;

    @UiThread public MyFavoriteActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Fields are assigned directly, so MyFavoriteActivity must keep them non-private and in
        // this package.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_home_article_favorite, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh_favorite, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBack'", ImageView.class);
    }

    @CallSuper @Override public void unbind() {
        T target = this.target;
        // A null target means unbind already ran; clearing it at the end is what makes a repeat
        // call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mBack = null;

        this.target = null;
    }
}
