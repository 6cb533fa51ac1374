/*
 * Shows a home screen with a banner carousel above a paged list of recommended articles, with
 * pull-to-refresh and load-more. Startup fetches the banners first. Every network callback only
 * posts a message code to the ArticlesAdapter2 handler, and the handler does the view work.
 * pageNum and isRefresh are the state shared between the listeners and the handler; they tell
 * updateArticleList and finishArticlesFailed whether the request that just ended was a refresh or
 * a load-more. Tapping a banner or a list row opens ArticleInfoActivity with that article's id.
 */
package com.eldatia.activity.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.home.fragment.adapter.ArticlesAdapter;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.Article;
import com.eldatia.activity.bean.BannerData;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.config.AppConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity{
    @BindView(R.id.rv_home_article)   //文章列表容器(rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_refresh)  //刷新箭头控件
    SmartRefreshLayout mRefreshLayout;
    /**
     * Page to request next: it starts at 1, refresh sets it back to 1, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * True when the latest request came from pull-to-refresh and false for load-more; the handler
     * reads it to choose which refresh-layout state to finish and whether to replace the list or
     * append to it.
     */
    private boolean isRefresh = false;

    /**
     * Backing list handed to the adapter and changed in place, so clear, addAll and then
     * notifyDataSetChanged are what update the rows on screen.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Latest page parsed in onSuccess; updateArticleList reads it once the handler receives code
     * 0.
     */
    private List<Article> newArticles = new ArrayList<>();
    private List<BannerData> banners = new ArrayList<>();
    private List<String> bannerImages = new ArrayList<>();
    private List<String> bannerTitles = new ArrayList<>();
    /**
     * Reused for every article request and cleared first, so each request sends only the current
     * pageNum and pageSize.
     */
    private HashMap<String,Object> requestParams = new HashMap<>();
    //声明文章adapter
    ArticlesAdapter adapter;

    /**
     * Built together with the activity, so the no-argument Handler constructor binds it to the
     * looper of the thread creating the activity; network callbacks send codes here instead of
     * touching views directly.
     */
    private ArticlesAdapter2 handler = new ArticlesAdapter2(HomePageActivity.this);
    private Banner banner;
    /*
    *  创建页面
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        //建立关联
        ButterKnife.bind(this);
        //初始化eventBus并开始监听
        EventBus.getDefault().register(this);
        //初始化控件
        initView();
        //初始化监听事件
        initListeners();
        //初始化数据
        initData();
    }
    //初始化监听事件
    private void initListeners() {
        //刷新和加载监听事件
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Asks for the next page; if that request fails, finishArticlesFailed takes the
                // increment back so the same page is requested next time.
                pageNum++;
                isRefresh = false;
                requestArticles();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // When offline, the spinner is closed at once and no request is made, so pageNum
                // and the list stay as they were.
                if(!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    refreshlayout.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                } else {
                    pageNum = 1;
                    isRefresh = true;
                    requestArticles();
                }
            }
        });
    }

    private void initView() {
        //创建轮播布局
        View headerView = LayoutInflater.from(this).inflate(R.layout.banner_layout,null);
        // The banner lives inside this header, which the adapter shows at position 0; that is why
        // listItemClick subtracts one from the position.
        banner = (Banner) headerView.findViewById(R.id.banner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ArticlesAdapter(R.layout.item_home_list,articles,HomePageActivity.this);
        adapter.openLoadAnimation();
        adapter.addHeaderView(headerView);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Holds the activity only through a weak reference, so a message that arrives after the
     * activity is gone does nothing. Every message first calls dismissLoading. Code 0 shows the
     * fetched page, 1 handles a failed request, and 2 builds the carousel and then starts the
     * first article request.
     */
    private static class ArticlesAdapter2 extends Handler{
        private final WeakReference<HomePageActivity> activityRef;

        public ArticlesAdapter2(HomePageActivity activity){
            this.activityRef = new WeakReference<HomePageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            HomePageActivity fragment = activityRef.get();
            super.handleMessage(msg);
            if (fragment != null) {
                fragment.dismissLoading();
                switch (msg.what) {
                    case 0:
                        fragment.updateArticleList();
                        break;
                    case 1:
                        fragment.finishArticlesFailed();
                        break;
                    case 2:
                        fragment.initBanner();
                        fragment.requestArticles();
                        break;
                }
            }
        }
    }

    /**
     * Sends pageNum and pageSize as JSON. On success the data array becomes newArticles and code 0
     * is sent; a response without a data array, a failure and an exception each send code 1.
     */
    private void requestArticles(){
        requestParams.clear();
        requestParams.put("pageNum",pageNum);
        requestParams.put("pageSize",pageSize);

        RequestUtils.getInstance().postJsonParams(requestParams,
                AppConfig.SERVER_URL_1 + "/appRecommend/getRecommendArticleList", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray dataArray = object.getJSONArray("data");
                    newArticles.clear();
                    newArticles = JsonUtil.fromJsonArray(dataArray.toString(), Article.class);
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("HomePageActivity", "json transform exception :" + e.getMessage());
                    handler.sendEmptyMessage(1);
                }
            }
            @Override
            public void onFailure(String msg) {
                // Failure and exception go through finishArticlesFailed, so the refresh or
                // load-more state is finished either way.
                handler.sendEmptyMessage(1);
                ToastUtil.show(HomePageActivity.this,msg);
            }

            @Override
            public void onException(String e) {
                handler.sendEmptyMessage(1);
                ToastUtil.show(HomePageActivity.this,e);
            }
        });
    }

    /**
     * Titles and image paths are added in the order of banners, so index i in both lists and in
     * banners refers to the same item; that alignment lets a click at position i open
     * banners.get(i). Slides change every 3000 ms.
     */
    public void initBanner(){
        //设置图片请求地址和标题
        for(BannerData banner:banners){
            bannerTitles.add(banner.getArticleTitle());
            bannerImages.add(banner.getImgPath());
        }
        banner.setImageLoader(new BannerImageLoader())
                .setBannerStyle(5)
                .setImages(bannerImages)
                .setBannerAnimation(Transformer.Default)
                .setBannerTitles(bannerTitles)
                .setIndicatorGravity(7)
                .setDelayTime(3000)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        jumpToArticle(banners.get(position).getArticleId());
                    }
                })
                .start();
    }

    //跳转到指定文章
    private void jumpToArticle(int articleId){
        Intent intent = new Intent(HomePageActivity.this,ArticleInfoActivity.class);
        intent.putExtra("articleId",articleId);
        startActivity(intent);
    }

    //更新列表数据
    public void updateArticleList(){
        // On a refresh the old rows are dropped before the new page is added, so the list ends up
        // holding only page one. On a load-more, an empty page marks the footer as having no more
        // data; otherwise loading finishes after a 1000 ms delay.
        if(isRefresh) {
            if(!CommonUtil.isListEmpty(articles)){
                articles.clear();
            }
            mRefreshLayout.finishRefresh();    //下拉刷新完成
        }else {
            if(CommonUtil.isListEmpty(newArticles)){
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }else {
                mRefreshLayout.finishLoadMore(1000);//加载更多文章完成
            }
        }
        articles.addAll(newArticles);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: a load-more for page 3 fails, so pageNum drops back to 2 and the next pull asks for
     * page 3 again. A failed refresh leaves pageNum at 1.
     */
    private void finishArticlesFailed(){
        if(isRefresh) {
            mRefreshLayout.finishRefresh(false);
        }else {
            pageNum--;
            mRefreshLayout.finishLoadMore(false);
        }
    }

    //页面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销eventBus监听
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBean event){

    }
    //初始化数据
    private void initData(){
        // The banners first; message 2 then sets them up and loads the first page of articles.
        RequestUtils.getInstance().getJson(AppConfig.SERVER_URL_1 + "/appRecommend/getRecommendBanners", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // If the response has no data array, banners keeps its earlier value, which is
                    // the empty list at startup.
                    banners = JsonUtil.fromJsonArray(object.getJSONArray("data").toString(), BannerData.class);
                } catch (JSONException e) {
                    Logger2.getInstance().log("HomePageActivity", "json transform exception :" + e.getMessage());
                }
                // Code 2 is sent after success, failure and exception alike, so the articles still
                // load when the banners cannot be fetched.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(String msg) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onException(String e) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    //rv子项的click事件
    public void listItemClick(View view){
        // The banner header is adapter position 0, so the row at position p shows
        // articles.get(p-1); for example, the first article row has position 1 and opens
        // articles.get(0).
        int position = mRecyclerView.getChildAdapterPosition(view);
        if(position > articles.size()){
            showToast("文章列表错误!");
        }else {
            jumpToArticle(articles.get(position-1).getArticleId());
        }
    }
}
