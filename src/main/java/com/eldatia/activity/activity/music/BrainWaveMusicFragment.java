/*
 * Shows the brain-wave music list with pull-to-refresh paging and hands tapped songs to the player
 * over EventBus. A refresh or load-more sets pageNum and isRefreshing, then requestMusicList posts
 * the page request. On success the parsed page is kept in loadedMusic and an EventBean tagged "1"
 * is posted; the main-thread handler turns it into updateMusicList, which appends to audioList and
 * closes the indicator. Failures close the indicator and undo a load-more page increment. When
 * shown, the fragment reloads if MusicActivity's brain-wave bucket holds songs, which the
 * favourites adapter fills with un-favourited songs of that type.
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
import com.eldatia.activity.audio.core.AudioController;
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

//脑波音乐列表
public class BrainWaveMusicFragment extends BaseFragment {

    /**
     * Backing list shared with musicAdapter; it is mutated in place here, so the adapter keeps
     * seeing the same list.
     */
    public List<AudioBean> audioList = new ArrayList<AudioBean>();
    public RecyclerView recyclerView;
    public  MusicAdapter musicAdapter;
    /**
     * Set when notifyAdapter runs before the adapter exists; refreshNeed consumes it.
     */
    public boolean needRefresh;
    /**
     * 1-based page index sent to the server. Load-more advances it, refresh resets it, and it is
     * stepped back when a load-more page fails or comes back empty.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private SmartRefreshLayout refreshLayout;
    /**
     * Tells the shared completion paths whether the current request came from pull-to-refresh
     * (replace the list) or from load-more (append).
     */
    private boolean isRefreshing = false;
    private Map<String, Object> requestParams = new HashMap<>();

    /**
     * Holds only the most recent page until updateMusicList appends it.
     */
    private ArrayList<AudioBean> loadedMusic = new ArrayList<>();

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView)findViewById(R.id.rv_brain_wave_music) ;
        musicAdapter = new MusicAdapter(R.layout.item_music_select,audioList,mActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    // Posts the position as a string together with the whole list, then posts the
                    // tapped song itself as a start event.
                    EventBus.getDefault().post(new EventBean("music_player_audio", position + "",
                            audioList));
                    EventBus.getDefault().post(new AudioStartNewEvent(audioList.get(position)));
                    AudioHelper.playStatus++;
                } else {
                    ToastUtil.showToast((Context) getActivity(), (CharSequence) "网络不可用");
                }
            }
        });

        setupRefreshListeners();
        // Starts the first load through the refresh listener, so page 1 goes through the same path
        // as a manual pull.
        refreshLayout.autoRefresh();
    }

    private void setupRefreshListeners() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request and the failure handlers undo it. For
                // example, pageNum 2 becomes 3; a failure returns it to 2, so the next load-more
                // asks for page 3 again.
                pageNum += 1;
                isRefreshing = false;
                Log.i("BrainWaveMusicFragment", "reqMusicList from setOnLoadMoreListener");
                requestMusicList("setOnLoadMoreListener");
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Without a network the spinner closes at once and pageNum is left unchanged.
                if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    refreshLayout.finishRefresh();
                    CommonUtil.showToast("网络不可用");
                    return;
                }
                pageNum = 1;
                isRefreshing = true;
                requestMusicList("setOnRefreshListener");
            }
        });
    }



    @Override
    public void refreshNeed() {
        super.refreshNeed();
        // Acts only after inflation and only once per pending change, clearing the flag
        // afterwards.
        if (mViewInflateFinished) {
            if (needRefresh) {
                Log.i("BrainWaveMusicFragment", "refreshNeed()");
                musicAdapter.notifyDataSetChanged();
                needRefresh = false;
            }
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void loadDataStart() {
        Log.i("BrainWaveMusicFragment", "reqMusicList from loadDataStart");
        // Loads through the refresh path, which resets to page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log("BrainWaveMusicFragment", "setUserVisibleHint = " + isVisibleToUser);
        // Rechecks the bucket each time the tab becomes visible, but only after a first load has
        // finished.
        if (isVisibleToUser && mLoadDataFinished) {
            initPlayList();
        }
    }

    /**
     * 向服务器发送请求获取音乐列表
     */
    private void requestMusicList(String method) {
        Log.i("BrainWaveMusicFragment", "reqMusicList from =" + method);
        // One map is reused for every request, so it is cleared first to drop the previous page's
        // values.
        requestParams.clear();
        requestParams.put("pageNum", pageNum);
        requestParams.put("pageSize", pageSize);
        requestParams.put("type", AudioHelper.TYPE_BRAIN_WAVE);
        RequestUtils.getInstance().postJsonBody(requestParams, AppConfig.SERVER_URL_1 + "/appMusics/getMusicTypeAllMusic", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = json.getJSONArray("data");
                    // loadedMusic is replaced by the parsed page. The page reaches the UI by
                    // posting tag "1", which this fragment's event handler receives on the main
                    // thread.
                    loadedMusic.clear();
                    loadedMusic = JsonUtil.fromJsonArray(jsonArray.toString(), AudioBean.class);
                    EventBus.getDefault().post(new EventBean("1", ""));
                } catch (JSONException e) {
                    // A missing or malformed data array is handled like a failed request.
                    e.printStackTrace();
                    mLoadDataFinished = true;
                    refreshLayout.finishRefresh();
                    // Only load-more moved pageNum, so only load-more steps it back; a refresh
                    // stays at page 1.
                    if (!isRefreshing) {
                        pageNum -= 1;
                        refreshLayout.finishLoadMore();
                    }
                    Logger2.getInstance().log("BrainWaveMusicFragment", "json transform exception :" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Marks loading finished even on failure, so setUserVisibleHint can still trigger
                // initPlayList.
                mLoadDataFinished = true;
                refreshLayout.finishRefresh();
                if (!isRefreshing) {
                    pageNum -= 1;
                    refreshLayout.finishLoadMore();
                }
                Logger2.getInstance().log("BrainWaveMusicFragment", "onFailure = " + errorMessage);

            }

            @Override
            public void onException(String message) {
                mLoadDataFinished = true;
                refreshLayout.finishRefresh();
                if (!isRefreshing) {
                    pageNum -= 1;
                    refreshLayout.finishLoadMore();
                }
                Logger2.getInstance().log("BrainWaveMusicFragment", "onException = " + message);
            }
        });
    }

    /**
     * 更新音乐数据
     */
    public void updateMusicList() {
        // Refresh replaces: old rows are cleared before the new page is added. Load-more appends
        // and sets the footer: an empty page means no more data, otherwise the footer closes after
        // one second.
        if (isRefreshing) {
            if (!CommonUtil.isListEmpty(audioList)) {
                audioList.clear();  // 如果是重新加载音乐数据，应该先清楚原来的音乐数据
            }
            refreshLayout.finishRefresh(); // 结束下拉刷新
        } else {
            if (CommonUtil.isListEmpty(loadedMusic)) {
                refreshLayout.finishLoadMoreWithNoMoreData(); // 结束上拉加载（没有加载到数据）
            } else {
                refreshLayout.finishLoadMore(1000); // 结束上拉加载（延迟1秒）
            }
        }
        // Runs in both modes; an empty page adds nothing but still notifies the adapter.
        audioList.addAll(loadedMusic);
        notifyAdapter();
    }

    private void initPlayList() {
        // FavoMusicAdapter fills this bucket when a song of this type is un-favourited. A
        // non-empty bucket triggers a full reload from page 1, and the bucket is then emptied so
        // that the reload happens once.
        if (!MusicActivity.musicListsByType.get(AudioHelper.TYPE_BRAIN_WAVE).isEmpty()) {
            audioList.clear();
            notifyAdapter();
            pageNum = 1;
            Log.i("BrainWaveMusicFragment", "reqMusicList from initPlayList");
            refreshLayout.autoRefresh();
            MusicActivity.musicListsByType.get(AudioHelper.TYPE_BRAIN_WAVE).clear();
        }
    }

    public void onEventMainThread(EventBean eventBean) {
        String tag = eventBean.getTag();
        if (eventBean == null || tag == null)
            return;
        if (tag.equals("SleepRemindIMG")) {
            Logger2.getInstance().log("BrainWaveFragment", "BrainWave onEventMainThread = " + tag.toString());
        }
        Log.i("BrainWaveMusicFragment", "tag = " + eventBean.getTag());

        //如果是1 加载音乐数据
        if (tag.equals("1")) {
            // Any EventBean tagged "1" on the default bus reaches this branch.
            mLoadDataFinished = true;
            if (!loadedMusic.isEmpty()) {
                // Only a first-page result marks the fragment as having data, checks the collect
                // flag and may seed the player.
                if (pageNum == 1 ){
                    mHaveLoadData = true;
                }
                updateMusicList();
                if (pageNum == 1) {

                    // Clears the pending collect flag once a reloaded first page has the type that
                    // was last collected.
                    if (MusicActivity.collectSucceeded) {
                        if (MusicActivity.lastMusicType.equals(audioList.get(0).musicType)) {
                            MusicActivity.collectSucceeded = false;
                            MusicActivity.lastMusicType = "";
                        }
                    }



                    // 如果播放队列为空，用第一首音乐初始化播放器
                    if (AudioController.getInstance().getQueue().isEmpty()) {
                        // Seeds the player with the first song only when nothing is queued, so an
                        // existing queue is left alone.
                        AudioHelper.initPlayer(audioList.get(0));
                    }
                }
            }else {
                // An empty page steps pageNum back. For example, load-more requests page 4 and
                // receives nothing; pageNum returns to 3, and updateMusicList shows no more data.
                pageNum -= 1;
                updateMusicList();
            }
        }
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_brain_wave_music;
    }



    /**
     * Before the adapter exists, the change is deferred through needRefresh to refreshNeed.
     */
    public void notifyAdapter(){
        if (musicAdapter != null ){
            musicAdapter.notifyDataSetChanged();
        }else {
            needRefresh = true;
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initView.
        EventBus.getDefault().unregister(this);

    }
}
