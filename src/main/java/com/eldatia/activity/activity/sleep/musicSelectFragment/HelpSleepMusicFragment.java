/*
 * Shows, in a three-column grid, the entries of MyApplication.musicPlaylist whose type code is
 * "1026-2", and lets the user download a track or toggle it in the app-wide selection
 * MyApplication.musicList. The grid's list holds the same Music objects as the playlist, so flags
 * set on playlist entries appear after notifyDataSetChanged. loadDataStart fills the list on a
 * worker thread and hands it to the UI thread. After that load, becoming visible copies check
 * flags from the selection back into the playlist and rebuilds the list. Selection changes are
 * posted on EventBus with 1-based slot numbers, and refreshes asked for before initView ran wait
 * in refreshNeeded until refreshNeed.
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

public class HelpSleepMusicFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public AllMusicAdapter musicAdapter;
    /**
     * Backing list handed to AllMusicAdapter; it is cleared and refilled in place, never
     * reassigned, because the adapter keeps this same instance.
     */
    public List<Music> musicList = new ArrayList<>();
    /**
     * Set from the start of downloadMusic until its success or failure callback; while set, taps
     * on undownloaded items only show a toast, so this fragment runs one download at a time.
     */
    private boolean downloading;
    /**
     * Set when refreshData runs before the adapter exists; refreshNeed notifies the adapter and
     * clears it.
     */
    public boolean refreshNeeded;


    @Override
    public int setContentView() {
        return R.layout.fragment_sleep_help_music;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_sleep_help_sleep_music);

        // The adapter reads musicList directly, so any change to it needs a notifyDataSetChanged
        // to show.
        musicAdapter = new AllMusicAdapter(R.layout.item_sleep_select_music, musicList, mActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes musicList, which is the adapter's data.
                Music music = musicList.get(position);
                // A downloaded track toggles its selection; any other track starts a download that
                // draws into the tapped cell's progress bar.
                if (music.isDownload()) {
                    toggleMusic(music);
                } else{
                    if (downloading) {
                        showToast("正在下载，请稍后");
                        return;
                    }
                    // The download callbacks keep this view and keep updating it until the
                    // download ends.
                    CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.iv_music_progress_bar);
                    downloadMusic(position,music,progressBar);
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.getInstance().log("HelpSleepMusicFragment", "setUserVisibleHint = " + isVisibleToUser);
        // Skipped until the background load has set mLoadDataFinished; before that, loadMusicList
        // does the first fill.
        if (isVisibleToUser && mLoadDataFinished) {
            syncIfSelected();
        }
    }

    private void syncIfSelected() {
        // With nothing selected there are no check flags to copy, so the grid stays as loaded.
        if (!MyApplication.musicList.isEmpty()) {
            syncMusicList();
        }
    }

    @Override
    public void refreshNeed() {
        super.refreshNeed();
        // Needs the inflated view, so that musicAdapter is set, and a refresh left pending by
        // refreshData.
        if (mViewInflateFinished && refreshNeeded) {
            musicAdapter.notifyDataSetChanged();
            refreshNeeded = false;
        }
    }

    @Override
    public void loadDataStart() {
        loadMusicList();
    }

    private void loadMusicList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger2.getInstance().log("HelpSleepMusicFragment", "getMusicList start");
                // Collected off the UI thread with the playlist's own "1026-2" objects, not copies.
                final List<Music> loaded = new ArrayList<>();
                for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
                    if (MyApplication.musicPlaylist.get(i).getMusicTypeCode().equals("1026-2")) {
                        loaded.add(MyApplication.musicPlaylist.get(i));
                    }
                }
                Logger2.getInstance().log("HelpSleepMusicFragment", "getMusicList finish");
                // Set before the UI-thread handoff and even when the activity is gone, so a later
                // visibility change may run syncMusicList, which builds the list itself.
                mLoadDataFinished = true;
                Activity activity = getActivity();
                // Detached fragment: the result is dropped, since runOnUiThread needs an activity.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped on the UI thread, where the adapter reads it.
                        musicList.clear();
                        musicList.addAll(loaded);
                        refreshData();
                    }
                });
            }
        }).start();
    }

    /**
     * With an empty selection the track is added. A track already selected, matched by name, flips
     * its check and playing flags together. A new track is appended, or replaces one when the
     * selection holds exactly three. Every path except the flip ends with a position event.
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
                    // Slot numbers are 1-based: the second selected track posts "2". The return
                    // skips the position event.
                    EventBus.getDefault().post(new EventBean("tag_music_play_pause_for_h",
                            "" + (i + 1), music));
                    return;
                }
            }
            //所选音乐不在已选列表中
            music.setCheck(true);
            music.setPlaying(true);
            // Full at three: the new track takes the slot of the first unchecked track, or slot 0
            // if all are checked. Example: [A checked, B unchecked, C checked] plus D gives [A, D,
            // C] and posts position "2".
            if (MyApplication.musicList.size() == 3) {
                boolean isCutoff = false;
                for (int i = 0; i < MyApplication.musicList.size(); i++) {
                    if (MyApplication.musicList.get(i).isCheck()) {
                        continue;
                    }
                    Music cutoff = MyApplication.musicList.get(i);
                    //替换第一首未选中的音乐 更新all adapter
                    for (int j = 0; j < MyApplication.musicPlaylist.size(); j++) {
                        // Matching is by name, so every playlist entry with that name is unchecked
                        // and stopped, which the grid shows on its next refresh.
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
                    // Every selected track is checked, so slot 0 is given up.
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
        // The slot is found by name after the change; for example, a track appended as the second
        // of two posts "2".
        int position = indexOfSelected(music);
        if (position != -1) {
            EventBus.getDefault().post(new EventBean("tag_music_play_change_position_for_h",
                    "" + (position + 1), music));
        }
    }

    /**
     * Linear search by name through the selection; returns the 0-based index, or -1 when absent.
     */
    public int indexOfSelected(Music music) {
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            if (MyApplication.musicList.get(i).getMusicName().equals(music.getMusicName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * position is read again in onSuccess to find the track's name in musicList.
     */
    public void downloadMusic(final int position, Music music, final CircleProgressBar progressBar) {
        downloading = true;

        String savePath = FileManager.getInstance().getSleepMusicDir(getActivity());
        String musicPath = music.getMusicPath();
        // Keeps the extension with its dot, so a path ending in ".mp3" saves as the track name
        // plus ".mp3". The path must contain a dot, or lastIndexOf gives -1 and substring throws.
        String endWith = musicPath.substring(musicPath.lastIndexOf("."), musicPath.length());
        String saveName = music.getMusicName() + endWith;
        RequestUtils.getInstance().downloadToFile(music.getMusicPath(), savePath, saveName, new RequestUtils.DownloadListener() {
            @Override
            public void onSuccess() {
                downloading = false;
                // Marks every playlist entry with this name as downloaded; musicList holds those
                // same objects, so refreshData makes the change visible.
                for (int i = 0; i < MyApplication.musicPlaylist.size(); i++) {
                    if (MyApplication.musicPlaylist.get(i).getMusicName().equals(musicList.get(position).getMusicName())) {
                        MyApplication.musicPlaylist.get(i).setDownload(true);
                    }
                }
                // UI work is posted through the activity and skipped when the fragment is
                // detached.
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
                // Only the flag is cleared; the track stays undownloaded and can be tapped again.
                downloading = false;
            }
        });
    }

    /**
     * First copies each selected track's check flag onto every playlist entry with the same name,
     * then rebuilds musicList from the "1026-2" entries so the grid reflects selections made
     * elsewhere.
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
            if (MyApplication.musicPlaylist.get(i).getMusicTypeCode().equals("1026-2")) {
                musicList.add(MyApplication.musicPlaylist.get(i));
            }
        }
        refreshData();
        Logger2.getInstance().log("HelpSleepMusicFragment", "syncMusicList");
    }

    /**
     * musicAdapter is null until initView runs; the request is then remembered and replayed by
     * refreshNeed.
     */
    public void refreshData() {
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        } else {
            refreshNeeded = true;//等待加载完毕再刷新
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
