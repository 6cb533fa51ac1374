// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh): wraps one content view; a pull down past the top
// refreshes, a pull up past the bottom loads more; the header shows at the top while refreshing.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, noMoreData;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) removeView(this.header.getView());
        this.header = header;
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = size / 2;
        header.getView().setVisibility(refreshing ? VISIBLE : GONE);
        addView(header.getView(), lp);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public boolean autoRefresh() {
        if (refreshing) return false;
        refreshing = true;
        noMoreData = false;
        showHeader(true);
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && refreshListener != null) refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        post(new Runnable() { // callers may finish from a network thread
            @Override
            public void run() {
                if (!refreshing) showHeader(false);
            }
        });
        return this;
    }

    /**
     * The success flag is ignored here, while SmartRefreshLayout passes it to the header's finish
     * callback so that the header can show a failure.
     */
    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }

    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delayed);
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    private void showHeader(boolean show) {
        if (header == null) return;
        header.getView().setVisibility(show ? VISIBLE : GONE);
        header.getView().bringToFront();
        header.onRefreshing(show);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (header == null || v != header.getView()) return v;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float dy = ev.getY() - downY;
        View c = content();
        return (dy > touchSlop && (c == null || !c.canScrollVertically(-1)))
                || (dy < -touchSlop && (c == null || !c.canScrollVertically(1)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            // The refresh or load starts only on release and the content never follows the finger,
            // unlike SmartRefreshLayout, which moves its header and content during the drag.
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dy > touchSlop) {
                    autoRefresh();
                } else if (dy < -touchSlop && !refreshing && !loading && !noMoreData && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
                return true;
            default:
                return true;
        }
    }
}
