/*
 * Shows the full sleep-music catalogue from the server in a three-column grid and lets the user
 * download tracks and pick up to three of them for playback. loadMusicList fetches the catalogue
 * into the app-wide MyApplication.musicPlaylist, and fillMusicList copies it into this fragment's
 * adapter list after applying check flags from the app-wide selection MyApplication.musicList.
 * Tapping a downloaded item calls toggleMusicSelection, which edits that shared selection and
 * posts EventBus events carrying a 1-based slot number. Tapping an item that is not downloaded
 * calls downloadMusic, and the isDownloading flag allows only one download at a time. Adapter
 * refreshes asked for before initView are deferred through pendingRefresh until refreshNeed runs.
 */
package com.eldatia.activity.activity.sleep.musicSelectFragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.home.fragment.BaseFragment;
import com.eldatia.activity.activity.sleep.musicSelectFragment.adapter.AllMusicAdapter;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.Music;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMusicFragment extends BaseFragment {
    public RecyclerView musicRecyclerView;
    public AllMusicAdapter adapter;
    /**
     * Adapter data; after fillMusicList it holds the same Music objects, in the same order, as
     * MyApplication.musicPlaylist, so one position indexes both lists.
     */
    public List<Music> musicList = new ArrayList<>();
    /**
     * Set when refreshAdapter runs before initView has created the adapter; refreshNeed consumes
     * it once the view exists.
     */
    public boolean pendingRefresh;
    /**
     * True from the start of downloadMusic until its listener reports success or failure; item
     * taps on undownloaded tracks are refused while it is set.
     */
    private boolean isDownloading;

    @Override
    public int setContentView() {
        return R.layout.fragment_sleep_all_music;
    }

    @Override
    protected void initView() {
        musicRecyclerView = (RecyclerView) findViewById(R.id.rv_sleep_all_music);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        musicRecyclerView.setLayoutManager(layoutManager);
        adapter = new AllMusicAdapter(R.layout.item_sleep_select_music, musicList, mActivity);
        musicRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // A downloaded track toggles selection; an undownloaded one starts a download,
                // passing the cell's progress bar, unless another download is still running.
                Music music = musicList.get(position);
                if (music.isDownload()) {
                    toggleMusicSelection(music);
                } else {
                    if (isDownloading) {
                        showToast("正在下载，请稍后");
                    } else {
                        CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.iv_music_progress_bar);
                        downloadMusic(position, music, progressBar);
                    }
                }
            }
        });

    }

    @Override
    public void refreshNeed() {
        super.refreshNeed();
        // Flushes a refresh that arrived while the adapter was still null, for example when
        // loadMusicList finished before initView.
        if (mViewInflateFinished && pendingRefresh) {
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
        }
        // The first page's visibility hint came before its view was made: it loads here.
        if (!mHaveLoadData && getUserVisibleHint()) {
            loadDataStart();
            mHaveLoadData = true;
        }
    }

    @Override
    public void loadDataStart() {
        Logger2.getInstance().log("AllMusicFragment", "loadDataStart");
        loadMusicList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log("AllMusicFragment", "setUserVisibleHint = " + isVisibleToUser);
        // Only after the first load: the shared selection may have changed while this page was
        // hidden, so check flags are copied onto the playlist again and the grid redrawn.
        if (isVisibleToUser && mLoadDataFinished) {
            fillMusicList();
        }
    }

    // fragment hide
    // hide 设置 false 显示，设置 true 隐藏
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger2.getInstance().log("AllMusicFragment", "onHiddenChanged" + hidden);
        super.onHiddenChanged(hidden);
    }

    private void loadMusicList() {
        // The loading dialog is closed in onSuccess; onFailure and onException show a message
        // instead.
        MyAlert.openDialogLoading(ActivityStack.getTopActivity(), true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL + "/appMusics/getMusicList", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MyAlert.openDialogLoading(ActivityStack.getTopActivity(), false);
                try {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    MyApplication.musicPlaylist.clear();
                    // The parsed list becomes the new shared playlist, which the other selection
                    // pages also read.
                    MyApplication.musicPlaylist = JsonUtil.fromJsonArray(dataArray.toString(), Music.class);
                    // Posted once the shared playlist has been replaced, before the grid is
                    // filled.
                    EventBus.getDefault().post(new EventBean("0", ""));
                    mLoadDataFinished = true;
                    // The adapter list and notifyDataSetChanged are changed on the UI thread, so
                    // the fill is posted there from the callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillMusicList();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("AllMusicFragment", "json transform exception :" + e.getMessage());
                    // Clearing the flag lets refreshNeed call loadDataStart again the next time
                    // this page is visible.
                    mHaveLoadData = false;
                    AppUtils.getInstance().showMessageDialog(ActivityStack.getTopActivity(), e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                AppUtils.getInstance().showLoadingAlert(ActivityStack.getTopActivity(), msg);
            }

            @Override
            public void onException(String e) {
                AppUtils.getInstance().showMessageDialog(ActivityStack.getTopActivity(), e);
            }
        });
    }

    // 找到这个音乐在选中中的位置
    public int findSelectedIndex(Music bean) {
        // Matches on music name, not object identity, and returns the first hit, or -1 if the name
        // is not in the selection.
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            if (MyApplication.musicList.get(i).getMusicName().equals(bean.getMusicName())) {
                return i;
            }
        }
        return -1;
    }

    // 选中音乐或者取消选中
    public void toggleMusicSelection(Music bean) {
        // With no selection yet, the track goes into slot 0 checked and playing, and the
        // change-position event below reports "1".
        if (MyApplication.musicList.isEmpty()) {
            bean.setCheck(true);
            bean.setPlaying(true);
            MyApplication.musicList.add(bean);
        } else {
            // 如果选中中存在该音乐
            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                if (MyApplication.musicList.get(i).getMusicName().equals(bean.getMusicName())) {
                    if (MyApplication.musicList.get(i).isCheck()) {
                        MyApplication.musicList.get(i).setCheck(false);
                        MyApplication.musicList.get(i).setPlaying(false);
                    } else {
                        MyApplication.musicList.get(i).setCheck(true);
                        MyApplication.musicList.get(i).setPlaying(true);
                    }
                    // A track already in the selection only has its check and playing flags
                    // flipped; the event carries its 1-based slot, and the return skips the
                    // change-position event at the end.
                    EventBean eventBean = new EventBean("tag_music_play_pause", "" + (i + 1), bean);
                    EventBus.getDefault().post(eventBean);
                    return;
                }
            }
            // 如果选中中不存在该音乐，则判断选中的是不是已有三个
            bean.setCheck(true);
            bean.setPlaying(true);
            // A full selection keeps three slots: the first unchecked slot is replaced in place.
            // Example: [A checked, B unchecked, C checked] plus D gives [A, D, C], and slot "2" is
            // reported.
            if (MyApplication.musicList.size() == 3) {
                // 从选中的第一个开始寻找非当前播放的部分
                boolean hasReplaced = false;
                for (int i = 0; i < MyApplication.musicList.size(); i++) {
                    if (!MyApplication.musicList.get(i).isCheck()) {
                        Music exchangeBean = MyApplication.musicList.get(i);
                        for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                            if (exchangeBean.getMusicName().equals(MyApplication.musicPlaylist.get(j).getMusicName())) {
                                MyApplication.musicPlaylist.get(j).setCheck(false);
                                MyApplication.musicPlaylist.get(j).setPlaying(false);
                            }
                        }
                        // Inserting at i pushes the old entry to i+1; removing it by object then
                        // leaves the new track at i.
                        MyApplication.musicList.add(i, bean);
                        MyApplication.musicList.remove(exchangeBean);
                        hasReplaced = true;
                        break;
                    }
                }
                // 如果选中的都是当前播放的
                if (!hasReplaced) {
                    // 则从选中的中删除第一个
                    Music exchangeBean = MyApplication.musicList.get(0);
                    // All three slots are checked, so slot 0 is evicted; its playlist entry loses
                    // its check and playing flags so the grid shows it deselected, and the new
                    // track takes slot 0.
                    for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                        if (exchangeBean.getMusicName().equals(MyApplication.musicPlaylist.get(j).getMusicName())) {
                            MyApplication.musicPlaylist.get(j).setCheck(false);
                            MyApplication.musicPlaylist.get(j).setPlaying(false);
                        }
                    }
                    // 再将选中的添加到选中中的第一个
                    MyApplication.musicList.add(0, bean);
                    MyApplication.musicList.remove(exchangeBean);
                }
            } else {
                MyApplication.musicList.add(bean);
            }
        }

        // Reports the track's final 1-based slot after it was added or swapped in.
        int index = findSelectedIndex(bean);
        if (index != -1) {
            EventBean eventBean = new EventBean("tag_music_play_change_position", "" + (index + 1), bean);
            EventBus.getDefault().post(eventBean);
        }
    }

    // 将本地拿到的放在adapter的数据中
    private void fillMusicList() {
        // With an empty selection the playlist is shown as is; otherwise check flags are synced
        // first.
        if (!MyApplication.musicList.isEmpty()) {
            syncCheckedState();
        } else {
            musicList.clear();
            musicList.addAll(MyApplication.musicPlaylist);
            refreshAdapter();
        }
    }

    private void syncCheckedState() {
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                if (MyApplication.musicPlaylist.get(j).getMusicName().equals(MyApplication.musicList.get(i).getMusicName())) {
                    // Only the check flag is copied; playing is left as the playlist entry has it.
                    MyApplication.musicPlaylist.get(j).setCheck(MyApplication.musicList.get(i).isCheck());
                }
            }
        }
        musicList.clear();
        musicList.addAll(MyApplication.musicPlaylist);
        refreshAdapter();
    }

    /**
     * Callable before initView; the refresh is then remembered and done in refreshNeed.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.getInstance().log("allMusicFragment", "onDestroy()");
    }

    /**
     * Saves the file in the sleep-music directory under the music name plus the URL's extension.
     */
    public void downloadMusic(final int position, final Music bean, final CircleProgressBar progressBar) {
        isDownloading = true;
        String fileDir = FileManager.getInstance().getSleepMusicDir(getActivity());
        String url = bean.getMusicPath();
        String suffix = url.substring(url.lastIndexOf("."), url.length());
        String fileName = bean.getMusicName() + suffix;
        // A file name that would resolve outside the music directory, such as one whose music name
        // holds "../", ends the attempt without a request and clears the flag.
        if (!isInsideDir(fileDir, fileName)) {
            isDownloading = false;
            return;
        }

        RequestUtils.getInstance().downloadToFile(bean.getMusicPath(), fileDir, fileName, new RequestUtils.DownloadListener() {

            @Override
            public void onSuccess() {
                isDownloading = false;
                // Both calls reach the same Music object, since fillMusicList built the adapter
                // list from the playlist in the same order.
                musicList.get(position).setDownload(true);
                MyApplication.musicPlaylist.get(position).setDownload(true);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure2() {
                // Clearing the flag allows the next tap to start a new download.
                isDownloading = false;
            }
        });
    }

    /**
     * Resolves both paths canonically, so "..", "." and symbolic links are taken into account, and
     * any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // The trailing separator stops a sibling such as "/x/music2/a.mp3" from passing as
            // inside "/x/music"; the directory itself also fails.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.getInstance().log("allMusicFragment", "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.getInstance().log("allMusicFragment", "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.getInstance().log("allMusicFragment", "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.getInstance().log("allMusicFragment", "onDetach()");
    }
}
