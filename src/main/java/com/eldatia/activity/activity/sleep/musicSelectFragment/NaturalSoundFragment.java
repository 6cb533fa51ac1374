/*
 * Lists the MyApplication.musicPlaylist entries tagged "1026-3" in a three-column grid, downloads
 * a tapped track that is not on the device yet, and toggles a downloaded one in the shared
 * selection MyApplication.musicList. The grid's musicList holds the playlist's own objects, filled
 * on a worker thread by loadDataStart and rebuilt by syncMusicList when the fragment becomes
 * visible after that load. toggleMusic edits only the shared selection and reports changes on
 * EventBus with tags ending "_for_N" and 1-based slots. Adapter refreshes requested before
 * initView are held in refreshNeeded and applied by refreshNeed.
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

import java.util.ArrayList;
import java.util.List;

public class NaturalSoundFragment extends BaseFragment {
    public RecyclerView recyclerView;
    /**
     * Given to AllMusicAdapter as its data; it is cleared and refilled in place so the adapter's
     * reference stays valid.
     */
    public List<Music> musicList = new ArrayList<>();
    public AllMusicAdapter musicAdapter;
    /**
     * Guards against a second concurrent download: true between downloadMusic and its onSuccess or
     * onFailure2 callback.
     */
    private boolean downloading;
    /**
     * Pending-refresh marker set by refreshData while musicAdapter is still null.
     */
    public boolean refreshNeeded;

    @Override
    public int setContentView() {
        return R.layout.fragment_sleep_natural_music;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_natural_sound_music);

        // The adapter reads musicList directly, so changes show only after notifyDataSetChanged.
        musicAdapter = new AllMusicAdapter(R.layout.item_sleep_select_music, musicList, mActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Music music = musicList.get(position);
                // Only downloaded tracks can be selected; tapping any other track downloads it,
                // unless a download is already running.
                if (music.isDownload()) {
                    toggleMusic(music);
                } else{
                    if (downloading) {
                        showToast("正在下载，请稍后");
                        return;
                    }
                    // The progress bar found in the tapped cell is kept by the download callbacks.
                    CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.iv_music_progress_bar);
                    downloadMusic(position,music,progressBar);
                }
            }
        });
    }

    @Override
    public void loadDataStart() {
        loadMusicList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log("NaturalSoundFragment", "setUserVisibleHint = " + isVisibleToUser);
        // mLoadDataFinished is set by the background load; before it, a visible tab is left to
        // loadMusicList.
        if (isVisibleToUser && mLoadDataFinished) {
            syncIfSelected();
        }
    }

    private void syncIfSelected() {
        // With an empty selection nothing differs from what was loaded, so no rebuild.
        if (!MyApplication.musicList.isEmpty()) {
            syncMusicList();
        }
    }

    @Override
    public void refreshNeed() {
        super.refreshNeed();
        // musicAdapter exists only once the view is inflated; without the refreshNeeded check
        // every refreshNeed would redraw the grid.
        if (mViewInflateFinished && refreshNeeded) {
            musicAdapter.notifyDataSetChanged();
            refreshNeeded = false;
        }
    }

    private void loadMusicList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger2.getInstance().log("NaturalSoundFragment", "getMusicList start");
                // Filtering runs off the UI thread into a local list, so the adapter's list is not
                // touched from this thread.
                final List<Music> loaded = new ArrayList<>();
                for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
                    if (MyApplication.musicPlaylist.get(i).getMusicTypeCode().equals("1026-3")) {
                        loaded.add(MyApplication.musicPlaylist.get(i));
                    }
                }
                Logger2.getInstance().log("NaturalSoundFragment", "getMusicList finish");
                // Set even if the activity is gone, so later visibility changes can still call
                // syncMusicList.
                mLoadDataFinished = true;
                Activity activity = getActivity();
                // After detachment there is no activity to post to, so the loaded list is
                // discarded.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicList.clear();
                        musicList.addAll(loaded);
                        refreshData();
                    }
                });
            }
        }).start();
    }

    /**
     * Three cases: first selection, re-tapping a selected track to flip its check and playing
     * flags, and adding a new track, which replaces one when three are selected. Tracks are
     * matched by name, not by reference.
     */
    public void toggleMusic(Music music){
        //所选音频 播放器监听
        if (MyApplication.musicList.isEmpty()) {
            music.setCheck(true);
            music.setPlaying(true);
            MyApplication.musicList.add(music);
        } else {
            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                if (MyApplication.musicList.get(i).getMusicName().equals(music.getMusicName())) {
                    if (MyApplication.musicList.get(i).isCheck()) {
                        MyApplication.musicList.get(i).setCheck(false);
                        MyApplication.musicList.get(i).setPlaying(false);
                    } else {
                        MyApplication.musicList.get(i).setCheck(true);
                        MyApplication.musicList.get(i).setPlaying(true);
                    }
                    // The second argument is the 1-based slot, e.g. "1" for the first selected
                    // track; returning here posts no position event.
                    EventBus.getDefault().post(new EventBean("tag_music_play_pause_for_N",
                            "" + (i + 1), music));
                    return;
                }
            }
            //所选音乐不在已选列表中
            music.setCheck(true);
            music.setPlaying(true);
            // With three selected, the first unchecked track is swapped out, else slot 0. Example:
            // [A unchecked, B checked, C checked] plus D gives [D, B, C] and posts "1".
            if (MyApplication.musicList.size() == 3) {
                boolean isCutoff = false;
                for (int i = 0; i < MyApplication.musicList.size(); i++) {
                    if (MyApplication.musicList.get(i).isCheck()) {
                        continue;
                    }
                    Music cutoff = MyApplication.musicList.get(i);
                    //替换第一首未选中的音乐 更新all adapter
                    for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                        // Clears check and playing on each same-named playlist entry so the grid
                        // stops showing the replaced track as selected.
                        if (cutoff.getMusicName().equals(MyApplication.musicPlaylist.get(j).getMusicName())) {
                            MyApplication.musicPlaylist.get(j).setCheck(false);
                            MyApplication.musicPlaylist.get(j).setPlaying(false);
                        }
                    }
                    //用当前音乐替换被切断的音乐
                    MyApplication.musicList.add(i, music);
                    MyApplication.musicList.remove(cutoff);

                    isCutoff = true;
                    break;
                }
                //没有取消 就切断第一首
                if (!isCutoff) {
                    // All three are checked, so the track in slot 0 is replaced.
                    Music cutoff = MyApplication.musicList.get(0);
                    //更新all adapter
                    for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                        if (cutoff.getMusicName().equals(MyApplication.musicPlaylist.get(j).getMusicName())) {
                            MyApplication.musicPlaylist.get(j).setCheck(false);
                            MyApplication.musicPlaylist.get(j).setPlaying(false);
                        }
                    }
                    //用当前音乐替换被切断的音乐
                    MyApplication.musicList.add(0, music);
                    MyApplication.musicList.remove(cutoff);
                }
            } else {
                MyApplication.musicList.add(music);
            }
        }
        // Reports where the track now sits, 1-based; appended as the third it posts "3".
        int position = indexOfSelected(music);
        if (position != -1) {
            EventBus.getDefault().post(new EventBean("tag_music_play_change_position_for_N",
                    "" + (position + 1), music));
        }
    }

    /**
     * Scans the selection by name and returns the 0-based slot, or -1 if the track is not
     * selected.
     */
    public int indexOfSelected(Music music) {
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            if (MyApplication.musicList.get(i).getMusicName().equals(music.getMusicName())) {
                return i;
            }
        }
        return -1;
    }

    public void downloadMusic(final int position, Music music, final CircleProgressBar progressBar) {
        downloading = true;

        // The file is saved as the track name plus the extension taken from its path.
        String savePath = FileManager.getInstance().getSleepMusicDir(getActivity());
        String musicPath = music.getMusicPath();
        // Substring from the last dot to the end, e.g. ".mp3"; a path without a dot makes
        // lastIndexOf return -1 and substring throw.
        String endWith = musicPath.substring(musicPath.lastIndexOf("."), musicPath.length());
        String saveName = music.getMusicName() + endWith;
        RequestUtils.getInstance().downloadToFile(music.getMusicPath(), savePath, saveName, new RequestUtils.DownloadListener() {
            @Override
            public void onSuccess() {
                downloading = false;
                // Flags the grid's own entry, then every playlist entry with the same name.
                musicList.get(position).setDownload(true);
                for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
                    if (MyApplication.musicPlaylist.get(i).getMusicName().equals(musicList.get(position).getMusicName())) {
                        MyApplication.musicPlaylist.get(i).setDownload(true);
                    }
                }
                // Redrawing needs the UI thread; when the fragment is detached only the flags are
                // updated.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }
            }

            @Override
            public void onProgress(final int progress) {
                // Each progress value is forwarded to the tapped cell's bar on the UI thread, and
                // dropped after detachment.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFailure2() {
                // Clearing the flag lets another tap start a new download; the track stays
                // undownloaded.
                downloading = false;
            }
        });
    }

    /**
     * Copies selection check flags onto playlist entries with matching names, then refills
     * musicList with the "1026-3" entries; the cost grows as selection size times playlist size.
     */
    private void syncMusicList() {
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                if (MyApplication.musicPlaylist.get(j).getMusicName().equals(MyApplication.musicList.get(i).getMusicName())) {
                    MyApplication.musicPlaylist.get(j).setCheck(MyApplication.musicList.get(i).isCheck());
                }
            }
        }
        musicList.clear();
        for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
            if (MyApplication.musicPlaylist.get(i).getMusicTypeCode().equals("1026-3")) {
                musicList.add(MyApplication.musicPlaylist.get(i));
            }
        }
        refreshData();
    }

    /**
     * Before initView musicAdapter is null, so the refresh is recorded for refreshNeed instead.
     */
    public void refreshData() {
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        } else {
            refreshNeeded = true;//等待加载完毕再刷新
        }
        Logger2.getInstance().log("NaturalSoundFragment", "refreshData isRefreshNeed = " + refreshNeeded);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
