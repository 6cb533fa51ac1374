/*
 * Shows the user's collected articles in a RecyclerView with pull-to-refresh and load-more paging.
 * A refresh resets to page 1 and a load-more advances the page, and both call reqArticles, which
 * posts pageNum and pageSize to /appArticleCollection/getCollectedArticleList. The callback only
 * parses the data array into mMoreArticleList and sends a code to ArticleHandler, which calls
 * loadArticle, showEmptyView or loadFailed to merge the page and end the pull gesture. isRefresh
 * records which gesture started the pending request. An EventBus event tagged
 * "favority_type_success" removes the article whose id is in its message from the list.
 */
package com.eldatia.activity.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.home.ArticleInfoActivity;
import com.eldatia.activity.activity.home.fragment.adapter.ArticlesAdapter;
import com.eldatia.activity.activity.home.fragment.adapter.DividerItemDecoration2;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.Article;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.config.AppConfig;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity {
    /**
     * Message codes sent from the request callback and routed by ArticleHandler to loadArticle,
     * showEmptyView and loadFailed respectively.
     */
    private static final int ARTICLE_SUCCESS = 0;
    private static final int ARTICLE_SUCCESS_EMPTY = 1;
    private static final int ARTICLE_FAIL = 2;
    private static final String TAG = "MyFavoriteActivity";
    /**
     * One-based page index, raised before a load-more request and lowered again by loadFailed so a
     * failed page is asked for again next time.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * Set before each request; decides whether loadArticle replaces or appends the list and which
     * finish call ends the gesture.
     */
    private boolean isRefresh = false;
    ArticlesAdapter mArticlesAdapter;
    /**
     * Backing list held by the adapter, so it is changed in place and never reassigned.
     */
    private List<Article> mArticleList = new ArrayList<>();
    /**
     * Holds only the most recently fetched page; reassigned to each parse result.
     */
    private List<Article> mMoreArticleList = new ArrayList<>();

    /**
     * Reused for every request and cleared first, so no parameter carries over between pages.
     */
    private HashMap<String, Object> requestMap = new HashMap<>();
    @BindView(R.id.rv_home_article_favorite) RecyclerView mRecyclerView;

    @BindView(R.id.layout_refresh_favorite) SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_back) ImageView mBack;

    private ArticleHandler myHandler = new ArticleHandler(this);

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive. It is created together with the activity on the main thread, so
     * handleMessage runs there and may touch views.
     */
    private static class ArticleHandler extends Handler {

        private final WeakReference<MyFavoriteActivity> mActivty;

        public ArticleHandler(MyFavoriteActivity context) {
            this.mActivty = new WeakReference<>(context);
        }

        @Override public void handleMessage(Message msg) {
            MyFavoriteActivity activity = mActivty.get();
            super.handleMessage(msg);
            // Messages arriving after the activity was collected are dropped.
            if (activity != null) {
                switch (msg.what) {
                case ARTICLE_SUCCESS:
                    activity.loadArticle();
                    break;
                case ARTICLE_SUCCESS_EMPTY:
                    activity.showEmptyView();
                    break;
                case ARTICLE_FAIL:
                    activity.loadFailed();
                    break;
                default:
                    break;
                }

            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_layout);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initRecyclerView();
        initRefreshView();
        initData();

    }

    private void initData() {
        // autoRefresh fires the OnRefreshListener below, so the first page is loaded through the
        // same path as a manual pull.
        mRefreshLayout.autoRefresh();
    }

    private void initRefreshView() {
        mRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Increment happens before the request; for example going from page 1 asks for
                // page 2, and loadFailed moves it back to 1 if that fails.
                mPageNum++;
                isRefresh = false;
                reqArticles();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With no network the spinner is stopped at once and no request is sent, so page
                // and list stay as they were.
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    refreshLayout.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                } else {
                    mPageNum = 1;
                    isRefresh = true;
                    reqArticles();
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

    }

    private void initRecyclerView() {
        LinearLayoutManager mArticleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mArticleLayoutManager);
        // The adapter gets mArticleList itself, which is why later changes only need
        // notifyDataSetChanged.
        mArticlesAdapter = new ArticlesAdapter(R.layout.item_home_list, mArticleList, this);
        mArticlesAdapter.openLoadAnimation();
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, 1, R.drawable.divider));
        mRecyclerView.setAdapter(mArticlesAdapter);
        mArticlesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mArticleList directly; the article id is handed to
                // ArticleInfoActivity as the "articleId" extra.
                reqArticleInfoById(mArticleList.get(position).getArticleId());
            }
        });

    }

    private void reqArticles() {
        requestMap.clear();
        requestMap.put("pageNum", mPageNum);
        requestMap.put("pageSize", mPageSize);
        RequestUtils.getInstance().postJsonParams(requestMap, AppConfig.SERVER_URL + "/appArticleCollection/getCollectedArticleList", new JsonCallback() {
            public void onStart() {

            }

            // No view work is done here: the page is parsed and a code is sent, and the list
            // change happens in handleMessage.
            @Override public void onSuccess(JSONObject json) {
                try {
                    JSONArray articleData = json.getJSONArray("data");
                    mMoreArticleList.clear();
                    mMoreArticleList = JsonUtil.fromJsonArray(articleData.toString(), Article.class);
                    // Only an empty first page counts as empty; an empty later page, say page 3
                    // returning [], goes to loadArticle, which then calls
                    // finishLoadMoreWithNoMoreData.
                    if (mMoreArticleList.isEmpty() && mPageNum == 1) {
                        myHandler.sendEmptyMessage(ARTICLE_SUCCESS_EMPTY);
                    } else {
                        myHandler.sendEmptyMessage(ARTICLE_SUCCESS);
                    }
                } catch (JSONException e) {
                    // Parse errors are logged, toasted and then treated like a network failure so
                    // the gesture is ended and the page rolled back.
                    e.printStackTrace();
                    Logger2.getInstance().logError(TAG, "json transform exception :" + e.getMessage());
                    ToastUtil.show(MyFavoriteActivity.this, "数据解析失败");
                    myHandler.sendEmptyMessage(ARTICLE_FAIL);
                }
            }

            @Override public void onFailure(String errorInfo) {
                ToastUtil.show(MyFavoriteActivity.this, errorInfo);
                myHandler.sendEmptyMessage(ARTICLE_FAIL);
            }

            @Override public void onException(String exceptionInfo) {
                ToastUtil.show(MyFavoriteActivity.this, exceptionInfo);
                myHandler.sendEmptyMessage(ARTICLE_FAIL);
            }
        });
    }

    private void reqArticleInfoById(int id) {
        Intent intent = new Intent(this, ArticleInfoActivity.class);
        intent.putExtra("articleId", id);
        startActivity(intent);
    }

    /**
     * On refresh the old items are cleared before the new page is added; on load-more an empty
     * page ends paging with no-more-data, otherwise the footer closes after 1000 ms. In both cases
     * the latest page is appended and the adapter notified.
     */
    public void loadArticle() {
        if (isRefresh) {
            if (!CommonUtil.isListEmpty(mArticleList)) {
                mArticleList.clear();
            }
            mRefreshLayout.finishRefresh();
        } else {
            if (CommonUtil.isListEmpty(mMoreArticleList)) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore(1000);
            }
        }
        mArticleList.addAll(mMoreArticleList);
        mArticlesAdapter.notifyDataSetChanged();
    }

    /**
     * Calls loadArticle after the toast so a refresh that returns nothing still clears the old
     * items and stops the spinner.
     */
    public void showEmptyView() {
        ToastUtil.show(this, "暂时没有收藏的文章");
        loadArticle();
    }

    /**
     * A failed refresh keeps the current list; a failed load-more lowers the page number back,
     * e.g. 2 to 1, so the next load-more asks for page 2 again.
     */
    private void loadFailed() {
        if (isRefresh) {
            mRefreshLayout.finishRefresh();
        } else {
            mPageNum--;
            mRefreshLayout.finishLoadMore();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * dismissLoading runs for every EventBean whatever its tag. The message of a matching event is
     * parsed as an integer id, which throws NumberFormatException if it is not numeric; only the
     * first article with that id is removed.
     */
    public void onEventMainThread(EventBean eventBean) {
        String tag = eventBean.getTag();
        dismissLoading();
        if (tag.equals("favority_type_success")) {
            Integer id = Integer.parseInt(eventBean.getMsg());
            for (int i = 0; i < mArticleList.size(); i++) {
                if (mArticleList.get(i).getArticleId() == id) {
                    mArticleList.remove(i);
                    break;
                }
            }
            mArticlesAdapter.notifyDataSetChanged();
        }
    }

}
