/*
 * Shows the subset of the shared playlist MyApplication.musicPlaylist whose type code is "1026-1",
 * with the same download and three-slot selection behaviour as the full catalogue page.
 * loadBrainWaveMusic filters the playlist on a worker thread and hands the result to the UI
 * thread. When the page becomes visible again, fillBrainWaveList copies check flags from the
 * shared selection MyApplication.musicList onto the playlist and rebuilds the filtered list.
 * Selection changes are posted as EventBus events whose tags end in "_for_b", and refreshes asked
 * for before initView wait in pendingRefresh until refreshNeed.
 */
package com.eldatia.activity.activity.sleep.musicSelectFragment;

import android.app.Activity;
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
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrainWaveMusicFragment extends BaseFragment {
    public RecyclerView recyclerView;
    /**
     * Set while a download is running; item taps on undownloaded tracks are refused until the
     * listener clears it.
     */
    private boolean isDownloading;

    public AllMusicAdapter adapter;
    public List<Music> musicList = new ArrayList<>();
    /**
     * Records a refresh that came before the adapter existed, for refreshNeed to perform.
     */
    public boolean pendingRefresh;

    @Override
    public int setContentView() {
        return R.layout.fragment_sleep_brain_wave_music;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_sleep_brain_wave_music);
        adapter = new AllMusicAdapter(R.layout.item_sleep_select_music, musicList, mActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Downloaded tracks toggle selection; others start a download into the tapped
                // cell's progress bar unless one is already running.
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
        // Performs a refresh deferred by refreshAdapter once the view has been inflated.
        if (mViewInflateFinished && pendingRefresh) {
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
        }
    }

    @Override
    public void loadDataStart() {
        loadBrainWaveMusic();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log("BrainWaveMusicFragment", "setUserVisibleHint = " + isVisibleToUser);
        // Only after the first load, and syncSelectionIfNeeded then does nothing while the shared
        // selection is empty.
        if (isVisibleToUser && mLoadDataFinished) {
            syncSelectionIfNeeded();
        }
    }

    private void loadBrainWaveMusic() {
        // The filtering reads the shared playlist off the main thread; only the adapter list is
        // changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger2.getInstance().log("BrainWaveMusicFragment", "getMusicList start");
                final List<Music> loaded = new ArrayList<>();
                for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
                    // Only entries with type code "1026-1" are kept; the list keeps the shared
                    // Music objects, not copies.
                    if (MyApplication.musicPlaylist.get(i).getMusicTypeCode().equals("1026-1")) {
                        loaded.add(MyApplication.musicPlaylist.get(i));
                    }
                }
                Logger2.getInstance().log("BrainWaveMusicFragment", "getMusicList finish");
                // Set before the UI post, so a visibility change in between may already trigger
                // fillBrainWaveList.
                mLoadDataFinished = true;
                Activity activity = getActivity();
                // If the fragment is detached the filtered result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicList.clear();
                        musicList.addAll(loaded);
                        refreshAdapter();
                    }
                });
            }
        }).start();
    }

    // 选中音乐或取消选中
    public void toggleMusicSelection(Music bean) {
        // Same three-slot rules as the full catalogue page, but the events use tags ending in
        // "_for_b".
        if (MyApplication.musicList.isEmpty()) {
            bean.setCheck(true);
            bean.setPlaying(true);
            MyApplication.musicList.add(bean);
        } else {
            //选中中存在该音乐
            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                if (MyApplication.musicList.get(i).getMusicName().equals(bean.getMusicName())) {
                    if (MyApplication.musicList.get(i).isCheck()) {
                        MyApplication.musicList.get(i).setCheck(false);
                        MyApplication.musicList.get(i).setPlaying(false);
                    } else {
                        MyApplication.musicList.get(i).setCheck(true);
                        MyApplication.musicList.get(i).setPlaying(true);
                    }
                    // A track already in the selection is only flipped; the event carries its
                    // 1-based slot, and the change-position event below is skipped.
                    EventBean eventBean = new EventBean("tag_music_play_pause_for_b", "" + (i + 1), bean);
                    EventBus.getDefault().post(eventBean);
                    return;
                }
            }
            //选中中不存在该音乐, 则判断选中的是否已有三个
            bean.setCheck(true);
            bean.setPlaying(true);
            // With three slots the first unchecked one is replaced in place; if all are checked,
            // slot 0 is evicted and the new track takes slot 0.
            if (MyApplication.musicList.size() == 3) {
                //从选中的第一个开始寻找非当前播放的部分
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
                        MyApplication.musicList.add(i, bean);
                        MyApplication.musicList.remove(exchangeBean);
                        hasReplaced = true;
                        break;
                    }
                }
                //如果选中的都是当前播放的
                if (!hasReplaced) {
                    //则从选中的中删除第一个
                    Music exchangeBean = MyApplication.musicList.get(0);
                    for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                        if (exchangeBean.getMusicName().equals(MyApplication.musicPlaylist.get(j).getMusicName())) {
                            MyApplication.musicPlaylist.get(j).setCheck(false);
                            MyApplication.musicPlaylist.get(j).setPlaying(false);
                        }
                    }
                    //再将选中的添加到选中中的第一个
                    MyApplication.musicList.add(0, bean);
                    MyApplication.musicList.remove(exchangeBean);
                }
            } else {
                //选中的小于3则直接添加到选中中
                MyApplication.musicList.add(bean);
            }
        }

        // Reports the 1-based slot where the track now sits.
        int index = findSelectedIndex(bean);
        if (index != -1) {
            EventBean eventBean = new EventBean("tag_music_play_change_position_for_b", "" + (index + 1), bean);
            EventBus.getDefault().post(eventBean);
        }
    }

    public int findSelectedIndex(Music bean) {
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            if (MyApplication.musicList.get(i).getMusicName().equals(bean.getMusicName())) {
                return i;
            }
        }
        return -1;
    }

    private void syncSelectionIfNeeded() {
        // An empty selection leaves the last loaded list on screen.
        if (!MyApplication.musicList.isEmpty()) {
            fillBrainWaveList();
        }
    }

    // 下载音乐
    public void downloadMusic(final int position, final Music bean, final CircleProgressBar progressBar) {
        isDownloading = true;
        String fileDir = FileManager.getInstance().getSleepMusicDir(getActivity());
        String url = bean.getMusicPath();
        // Takes everything from the last dot in the URL; a URL without a dot makes substring(-1)
        // throw.
        String suffix = url.substring(url.lastIndexOf("."), url.length());
        String fileName = bean.getMusicName() + suffix;
        // A name resolving outside the music directory ends the attempt before any request is
        // made.
        if (!isInsideDir(fileDir, fileName)) {
            isDownloading = false;
            return;
        }

        RequestUtils.getInstance().downloadToFile(bean.getMusicPath(), fileDir, fileName, new RequestUtils.DownloadListener() {

            @Override
            public void onSuccess() {
                isDownloading = false;
                // The adapter list here is a filtered subset, so its position does not index the
                // playlist; the entry is found by name instead.
                for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
                    if (MyApplication.musicPlaylist.get(i).getMusicName().equals(musicList.get(position).getMusicName())) {
                        MyApplication.musicPlaylist.get(i).setDownload(true);
                    }
                }
                // If the fragment is detached, only the playlist flag is updated.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapter();
                        }
                    });
                }
            }

            @Override
            public void onProgress(final int progress) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each progress value is applied to the tapped cell's progress bar on the
                        // UI thread.
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFailure2() {
                // Clears the flag so the user can try again.
                isDownloading = false;
            }
        });
    }

    // 同步选中状态并把脑波音乐放进adapter的数据中
    private void fillBrainWaveList() {
        // Copies each selected track's check flag onto the playlist entry with the same name, then
        // rebuilds the "1026-1" subset from the playlist.
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                if (MyApplication.musicPlaylist.get(j).getMusicName().equals(MyApplication.musicList.get(i).getMusicName())) {
                    MyApplication.musicPlaylist.get(j).setCheck(MyApplication.musicList.get(i).isCheck());
                }
            }
        }
        musicList.clear();
        for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
            if (MyApplication.musicPlaylist.get(i).getMusicTypeCode().equals("1026-1")) {
                musicList.add(MyApplication.musicPlaylist.get(i));
            }
        }
        refreshAdapter();
    }

    /**
     * Before initView the adapter is null, so only pendingRefresh is set.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            pendingRefresh = true;
        }
    }

    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Canonical paths plus the trailing separator make "/x/music/a.mp3" pass and
            // "/x/a.mp3" or "/x/music2/a.mp3" fail.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
