/*
 * Shows the user's collected music as a paged list: SmartRefreshLayout's refresh and load-more
 * gestures call requestMusicList, which posts pageNum and pageSize to the collect endpoint and
 * parses the "data" array into loadedList. The parsed page returns through EventBus with tag "4",
 * and onEventMainThread then calls showLoadedMusic, which either replaces or extends audioList
 * depending on the refreshing flag and then notifies the adapter. pageNum, refreshing and
 * loadedList are shared across these steps, so each reply is applied using whatever values they
 * hold when it arrives. Tapping a row hands the list to the player through EventBus, and the list
 * reloads on becoming visible after MusicActivity.collectSucceeded is set.
 */
package com.eldatia.activity.activity.music;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.home.fragment.BaseFragment;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.event.AudioStartNewEvent;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteMusicFragment extends BaseFragment {

    private static final String TAG = "MyFavoriteMusicFragment";

    /**
     * Set when refreshAdapter runs before the adapter exists; refreshNeed reads it once the view
     * is inflated and then clears it.
     */
    public boolean refreshNeeded;
    public RecyclerView recyclerView;
    /**
     * Rows shown by the adapter; it is only cleared and refilled in place, never reassigned, so
     * the reference given to the adapter constructor stays the one being updated.
     */
    public List<AudioBean> audioList = new ArrayList<>();
    public FavoMusicAdapter adapter;
    private SmartRefreshLayout refreshLayout;


    private Map<String, Object> requestParams = new HashMap<>();
    /**
     * Holds just the most recent page from the server; showLoadedMusic copies it onto the end of
     * audioList.
     */
    private List<AudioBean> loadedList = new ArrayList<>();

    /**
     * 1-based page index. A load-more increments it before the request, and a failure or an empty
     * reply decrements it again, so the next attempt asks for the same page: page 2 fails, pageNum
     * goes 2 to 1, and the next load-more requests 2 again.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * True when the current request came from pull-to-refresh; it decides whether showLoadedMusic
     * replaces the rows and whether the error paths roll pageNum back.
     */
    private boolean refreshing = false;


    @Override
    protected void initView() {

        // Paired with the unregister in onDestroy; page results only reach onEventMainThread while
        // this fragment is registered.
        EventBus.getDefault().register(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_favo_music);

        adapter = new FavoMusicAdapter(R.layout.item_music_select, audioList, mActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    ToastUtil.show((Context) getActivity(), (CharSequence) "\u7f51\u7edc\u4e0d\u53ef\u7528");
                    return;
                }
                // The player receives the whole list plus the tapped index as a string, so it can
                // move on through this list; the tag tells it which list the index belongs to.
                EventBus.getDefault().post(new EventBean("music_player_favo_list", position + "", audioList));
                EventBus.getDefault().post(new AudioStartNewEvent(audioList.get(position)));
                // Bumps AudioHelper's shared static counter after both play events are posted.
                AudioHelper.playStatus++;
            }
        });
        bindRefreshListeners();
        // Fires onRefresh programmatically, so page 1 is requested as soon as the view is built.
        refreshLayout.autoRefresh();
    }

    private void bindRefreshListeners() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page advances before the request; the error callbacks and the empty-page
                // branch in onEventMainThread undo this.
                pageNum++;
                refreshing = false;
                requestMusicList("setOnLoadMoreListener()");
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // With no network the header is closed at once so the spinner does not stay open,
                // and no request is sent.
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    refreshlayout.finishRefresh();
                    CommonUtil.showToast("\u7f51\u7edc\u4e0d\u53ef\u7528");
                } else {
                    pageNum = 1;
                    refreshing = true;
                    requestMusicList("setOnRefreshListener()");
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log(TAG, "setUserVisibleHint = " + isVisibleToUser);
        // Waits until a request has completed and set mLoadDataFinished, so this reload cannot
        // overlap the fragment's first load.
        if (isVisibleToUser && mLoadDataFinished) {
            initPlayList();
        }
    }

    private void initPlayList() {
        Logger2.getInstance().log(TAG,"initPlayList");
        // collectSucceeded is a static flag on MusicActivity; it is reset in onEventMainThread
        // when the reloaded page arrives, not here.
        if(MusicActivity.collectSucceeded==true){//收藏或者取消某个音乐,刷新播放列表
            audioList.clear();
            // The old rows are cleared first so entries that are no longer collected are not shown
            // while the refresh runs.
            refreshAdapter();
            pageNum = 1;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void refreshNeed() {
        super.refreshNeed();
        // Notifies only when the view exists and refreshAdapter had to defer a change; clearing
        // the flag keeps this from repeating.
        if (mViewInflateFinished && refreshNeeded) {
            Log.i(TAG, "refreshNeed()");
            adapter.notifyDataSetChanged();
            refreshNeeded = false;
        }
    }

    @Override
    public void loadDataStart() {
        refreshLayout.autoRefresh();
    }

    private void requestMusicList(String from) {

        Log.i(TAG, "reqMusicList from =" + from);
        //{"pageNum":1,"pageSize":10}
        requestParams.clear();
        requestParams.put("pageNum", pageNum);
        requestParams.put("pageSize", pageSize);
        // The callback does not change the visible list; on success it stores the page and posts
        // tag "4", and the list update then runs in onEventMainThread, which EventBus calls on the
        // main thread.
        RequestUtils.getInstance().postJsonBody(requestParams, AppConfig.SERVER_URL_1 + "/appMusicCollect/getMusicCollect", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    loadedList.clear();
                    loadedList = JsonUtil.fromJsonArray(jsonArray.toString(), AudioBean.class);
                    // Every EventBean subscriber receives this post, so the "4" tag is what stops
                    // the other music fragments from treating this page as their own.
                    EventBus.getDefault().post(new EventBean("4", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On any error the refresh header is closed; for a load-more the page is also
                    // rolled back and the footer closed, so a retry asks for the same page.
                    mLoadDataFinished = true;
                    refreshLayout.finishRefresh();
                    if (!refreshing) {
                        pageNum--;
                        refreshLayout.finishLoadMore();
                    }
                    Logger2.getInstance().log(TAG, "json transform exception :" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorStr) {
                // Same recovery as the parse-error branch: a failed load-more leaves pageNum on
                // the last page that loaded.
                mLoadDataFinished = true;
                refreshLayout.finishRefresh();
                if (!refreshing) {
                    pageNum--;
                    refreshLayout.finishLoadMore();
                }
                Logger2.getInstance().log(TAG, "onFailure = " + errorStr);
            }

            @Override
            public void onException(String exception) {
                mLoadDataFinished = true;
                refreshLayout.finishRefresh();
                if (!refreshing) {
                    pageNum--;
                    refreshLayout.finishLoadMore();
                }
                Logger2.getInstance().log(TAG, "onException = " + exception);
            }
        });
    }

    public void onEventMainThread(EventBean eventBean) {
        String tag = eventBean.getTag();
        Log.i(TAG, "tag = " + eventBean.getTag());
        // Handles the page that requestMusicList stored in loadedList.
        if (tag.equals("4")) {
            // After a collect change the old rows are dropped and the flag is reset, so the next
            // visibility change does not trigger another reload.
            if(MusicActivity.collectSucceeded==true){//收藏或者取消某个音乐,刷新播放列表
                audioList.clear();
                MusicActivity.collectSucceeded=false;//用完后恢复
            }
            refreshLayout.finishRefresh();
            mLoadDataFinished = true;
            // An empty page means the end of the list: pageNum steps back (page 3 empty, so 2),
            // and showLoadedMusic sees an empty loadedList and marks no more data unless this was
            // a refresh.
            if (!loadedList.isEmpty()) {
                if (pageNum == 1) {
                    // Records that the first page returned rows.
                    mHaveLoadData = true;
                }
                showLoadedMusic();
            } else {
                pageNum--;//本页为空,页码退回
                showLoadedMusic();
            }
        }
        // Reloads page 1 only while this tab is visible; refreshing keeps its last value, so
        // showLoadedMusic replaces or appends according to the previous gesture.
        if (tag.equals("music_collect_success")) {
            if(getUserVisibleHint()){
                pageNum = 1;
                requestMusicList("tag(MUSIC_COLLECT_SUCCESS)");
            }
        }


    }

    public void showLoadedMusic() {

        // On a refresh the old rows go so page 1 replaces them; on a load-more an empty page ends
        // loading, otherwise the footer closes after a 1000 ms delay.
        if (refreshing) {//只有显示 刷新时才需要这个清空的操作
            if (!CommonUtil.isListEmpty(audioList))
                audioList.clear();//清空旧数据
            refreshLayout.finishRefresh();//闭合控件,是在头部刷新时候才关闭
        }
        else if(CommonUtil.isListEmpty(loadedList)){
            refreshLayout.finishLoadMoreWithNoMoreData();//没有更多数据
        }else{//1000 执行正常的停止加载动作即可
            refreshLayout.finishLoadMore(1000);
        }

        // Runs on every path; after a refresh the list was just emptied, so audioList ends up
        // holding only the new page.
        audioList.addAll(loadedList);
        refreshAdapter();
    }

    /**
     * If called before initView has built the adapter, the change is remembered in refreshNeeded
     * for refreshNeed to apply.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            refreshNeeded = true;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in initView so events stop reaching this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_my_favo_music;
    }


}
