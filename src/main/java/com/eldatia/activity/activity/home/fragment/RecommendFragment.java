/*
 * Shows the recommended-articles page: a banner carousel, used as a list header, above a paged
 * article list with pull-to-refresh and load-more. initView sets up the list and the refresh
 * listeners, then autoRefresh requests page 1. loadDataStart runs once the page is visible and
 * fetches the banners. Network callbacks report back by posting what codes to RecommendHandler,
 * which updates the list, the refresh layout and the banner. The refreshing flag set by the
 * listeners tells the handler and finishLoading whether a reply replaces the list or extends it.
 */
package com.eldatia.activity.activity.home.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.home.ArticleInfoActivity;
import com.eldatia.activity.activity.home.BannerImageLoader;
import com.eldatia.activity.activity.home.fragment.adapter.ArticlesAdapter;
import com.eldatia.activity.activity.home.fragment.adapter.DividerItemDecoration2;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.Article;
import com.eldatia.activity.bean.BannerData;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页面
 */

public class RecommendFragment extends BaseFragment {
    /**
     * Reaches the fragment through a weak reference, so a queued message does not keep the
     * fragment alive, and messages handled after it is collected do nothing. Codes: 0 means an
     * article page parsed, 1 an article request failed, 2 a banner reply arrived, and 3 a banner
     * request failed.
     */
    private static class RecommendHandler extends Handler{
        private final WeakReference<RecommendFragment> fragmentRef;
        public RecommendHandler(RecommendFragment fragment){
            fragmentRef=new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            RecommendFragment fragment=fragmentRef.get();
            super.handleMessage(msg);
            if(fragment!=null){
                switch (msg.what){
                    case 0:
                        fragment.mLoadDataFinished=true;
                        fragment.finishLoading();
                        break;
                    // A failed request still ends the refresh or load-more, so the refresh
                    // layout leaves its loading state.
                    case 1:
                        fragment.mLoadDataFinished=false;
                        if(fragment.refreshing){
                            fragment.mRefreshLayout.finishRefresh();
                        }else{
                            // A failed load-more takes back the increment from onLoadMore, so the
                            // next attempt asks for the same page. For example, a failed page 3
                            // leaves pageNum at 2, and the retry requests 3 again.
                            fragment.pageNum--;
                            fragment.mRefreshLayout.finishLoadMore();
                        }
                        break;
                    case 2:
                        fragment.mLoadDataFinished=true;
                        // Sent even when the data array failed to parse, in which case initBanner
                        // works from whatever banners already held.
                        fragment.initBanner();
                        break;
                    case 3:
                        // A failed banner request only clears the flag and leaves the banner view
                        // untouched.
                        fragment.mLoadDataFinished=false;
                        break;
                }
            }
        }
    }

    @BindView(R.id.rv_home_article)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout mRefreshLayout;
    ArticlesAdapter articlesAdapter;
    /**
     * pageNum is the 1-based page sent to the server: refresh resets it to 1 and load-more bumps
     * it before requesting. pageSize is sent with every article request.
     */
    private int pageNum=1,pageSize=10;
    /**
     * The handler and finishLoading branch on this flag: true after a pull-to-refresh, false after
     * a load-more.
     */
    private boolean refreshing=false;//表示当前的刷新是数据刷新还是数据加载
    private Banner banner;
    /**
     * articles is the list shown by the adapter and is only changed in place. loadedArticles holds
     * just the latest page; it is replaced on each successful parse and appended to articles by
     * finishLoading.
     */
    private List<Article>articles=new ArrayList<>();
    private List<Article>loadedArticles=new ArrayList<>();
    private List<BannerData>banners=new ArrayList<>();
    private List<String>bannerImages=new ArrayList<>();
    private List<String>bannerTitles=new ArrayList<>();
    /**
     * Reused request body, cleared before each article request so it carries only pageNum and
     * pageSize.
     */
    private HashMap<String, Object>params=new HashMap<>();
    /**
     * The no-argument Handler constructor ties it to the looper of the thread that constructs the
     * fragment, and messages are handled there.
     */
    private RecommendHandler handler=new RecommendHandler(this);


    @Override
    public int setContentView() {
        return R.layout.fragment_home_recommend;
    }
    /**
     * This is called from onCreateView after ButterKnife binding, so the bound fields are non-null
     * here. The listeners are registered before mRefreshLayout.autoRefresh() is called.
     */
    @Override
    protected void initView() {
        initRecyclerView();
        initRefreshListeners();
        mRefreshLayout.autoRefresh();
    }

    /** A page whose visibility hint came before its view was made loads here. */
    @Override
    public void refreshNeed() {
        // Shares the mHaveLoadData guard with setUserVisibleHint, so whichever path first sees a
        // visible page does the single load.
        if(!mHaveLoadData&&getUserVisibleHint()){
            loadDataStart();
            mHaveLoadData=true;
        }
    }

    @Override
    public void loadDataStart() {
        // Only the banners load here; the first article page comes from the autoRefresh started in
        // initView.
        loadBanners();//加载推荐页滚动图片
    }

    private void initRefreshListeners(){
        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                // Marks the reply as an append, so it is added after the current list.
                refreshing=false;
                loadArticles();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With no network, the refresh closes at once and pageNum and refreshing stay as
                // they were, so no request is sent.
                if(!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())){
                    refreshLayout.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                }else{
                    pageNum=1;
                    refreshing=true;
                    loadArticles();
                }
            }
        });
    }
    private void initRecyclerView(){
        // Inflated without a parent and added as the adapter's header, so the banner scrolls with
        // the list above the first article.
        View topView=LayoutInflater.from(getContext()).inflate(R.layout.banner_layout,null);
        banner=(Banner)topView.findViewById(R.id.banner);
        LinearLayout titleView=(LinearLayout)topView.findViewById(R.id.titleView);
        titleView.setBackgroundColor(getResources().getColor(R.color.translucent));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        articlesAdapter = new ArticlesAdapter(R.layout.item_home_list,articles,mActivity);
        articlesAdapter.openLoadAnimation();
        articlesAdapter.addHeaderView(topView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), 1,R.drawable.divider));
        mRecyclerView .setAdapter(articlesAdapter);
        articlesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row's article id opens the detail page.
                openArticle(articles.get(position).getArticleId(),articles.get(position).getVisitUrl());
            }
        });
    }
    /**
     * 获取推荐页滚动图片信息
     */
    private void loadBanners(){
        // Each outcome of the banner request posts a code to the handler rather than updating the
        // banner here.
        RequestUtils.getInstance().getJson(AppConfig.SERVER_URL + "/appRecommend/getRecommendBanners", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger2.getInstance().log("RecommendFragment","banners = " +jsonObject.toString());
                JSONArray jsonArray=null;
                try {
                    jsonArray = jsonObject.getJSONArray("data");
                    banners.clear();
                    // If getJSONArray throws, this line is skipped and banners keeps its previous
                    // contents.
                    banners=JsonUtil.fromJsonArray(jsonArray.toString(),BannerData.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("RecommendFragment","json transform exception :"+e.getMessage());
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(String msg) {
                handler.sendEmptyMessage(3);
                ToastUtil.show(ActivityStack.getTopActivity(),msg);
            }

            @Override
            public void onException(String msg) {
                handler.sendEmptyMessage(3);
                ToastUtil.show(ActivityStack.getTopActivity(),msg);
            }
        });

    }

    /**
     * 加载推荐组件文章
     */
    private void loadArticles(){
        params.clear();
        params.put("pageNum",pageNum);
        params.put("pageSize",pageSize);
        RequestUtils.getInstance().postJsonParams(params, AppConfig.SERVER_URL + "/appRecommend/getRecommendArticleList", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray jsonArray=null;
                try {
                    // Message 0 is sent only after the page parses; a malformed body sends
                    // message 1.
                    jsonArray = jsonObject.getJSONArray("data");
                    loadedArticles.clear();
                    // loadedArticles gets a fresh list, which finishLoading copies into articles
                    // when message 0 is handled.
                    loadedArticles=JsonUtil.fromJsonArray(jsonArray.toString(),Article.class);
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("RecommendFragment","json transform exception :"+e.getMessage());
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(String msg) {
                handler.sendEmptyMessage(1);
                ToastUtil.show(ActivityStack.getTopActivity(),msg);
            }

            @Override
            public void onException(String msg) {
                handler.sendEmptyMessage(1);
                ToastUtil.show(ActivityStack.getTopActivity(),msg);
            }
        });
    }
    //配置轮播图信息
    public void initBanner(){
        for(BannerData data: banners){
            bannerTitles.add(data.getArticleTitle());
            bannerImages.add(data.getImgPath());
        }
        banner.setImageLoader(new BannerImageLoader())
                .setBannerStyle(5)
                .setImages(bannerImages)
                .setBannerAnimation(Transformer.Default)
                .setBannerTitles(bannerTitles)
                .setIndicatorGravity(6)
                .setDelayTime(3000)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Opens the article behind the clicked slide, looked up by position in
                        // banners.
                        openArticle(banners.get(position).getArticleId(),"");
                    }
                })//设置事件监听
                .start();
    }
    //打开文章详情页
    private void openArticle(int id,String url){
        // Only the article id reaches ArticleInfoActivity, under the extra key articleId.
        Intent intent=new Intent(mActivity, ArticleInfoActivity.class);
        intent.putExtra("articleId", id);
        startActivity(intent);
    }
    /**
     * Runs for message 0. On refresh, the old list is cleared and page 1 takes its place. On
     * load-more, the page is appended: an empty page closes load-more in the no-more-data state,
     * otherwise the footer closes after 1000 ms. Example: refresh gets 10 items, so 10 are shown;
     * page 2 gets 4, giving 14; page 3 gets 0, so the list stays at 14 with no more data.
     */
    public void finishLoading(){
        if(refreshing){
            if(!CommonUtil.isListEmpty(articles)){
                articles.clear();
            }
            mRefreshLayout.finishRefresh();
        }else{
            if(CommonUtil.isListEmpty(loadedArticles)){
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }else{
                mRefreshLayout.finishLoadMore(1000);
            }
        }
        articles.addAll(loadedArticles);
        // The whole adapter is notified because the list was either replaced or extended.
        articlesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
