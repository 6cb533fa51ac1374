/*
 * Lists each subdirectory of the app's music directory as a music package in a grid and marks the
 * one whose absolute path equals AppConfig.usedMusicPath as in use. onCreate registers with
 * EventBus and calls init, which wires the back button and then initMusicPackages. That method
 * scans the directory with initFiles and then calls displayMusic, which either binds an adapter or
 * shows an alert when nothing was found. A String event received on the main thread rescans into
 * the same list and refreshes the adapter. The EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldatia.activity.R;
import com.eldatia.activity.adapter.MineMusicAdapter;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.MusicBean;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.FileManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicManagerActivity extends BaseActivity {
    private Activity mActivity;
    private ImageView iv_prev;
    private GridView gv_musicList;
    /**
     * Shared with the adapter by reference; initFiles clears and refills this same object, so
     * notifyDataSetChanged is enough to show a rescan.
     */
    private List<MusicBean> listMusic = new ArrayList<MusicBean>();
    private MineMusicAdapter adapter = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_music_manager);
        mActivity = this;
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new TagClickListener() {
            @Override public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });
        gv_musicList = (GridView) findViewById(R.id.gv_music_list);
        initMusicPackages();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initMusicPackages() {
        String musicPath = FileManager.getInstance().getMusicDir(mActivity);
        initFiles(musicPath);
        displayMusic();
    }

    private void initFiles(String path) {
        // Only the first branch runs in practice because the field is initialised at declaration;
        // the else keeps a later scan working if the field were ever nulled.
        if (listMusic != null) {
            listMusic.clear();
        } else {
            listMusic = new ArrayList<>();
        }
        File[] files = FileManager.getInstance().listFiles(path);
        String format = "yyyy-MM-dd hh:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        for (int i = 0; i < files.length; i++) {
            // Plain files are skipped, so only directories become packages; a directory holding
            // only files yields an empty list.
            if (files[i].isFile()) {
                continue;
            }
            MusicBean bean = new MusicBean();
            bean.setMusicPackageName(files[i].getName());
            bean.setLastModifyTime(new Date(files[i].lastModified()));
            // Exact string comparison: a package counts as used only if its absolute path is
            // spelled the same way as the stored path.
            if (AppConfig.usedMusicPath.equals(files[i].getAbsolutePath())) {
                bean.setUsed(true);
            } else {
                bean.setUsed(false);
            }
            listMusic.add(bean);
        }
    }

    private void displayMusic() {
        // With no packages no adapter is created, so adapter stays null until a later scan path
        // creates one.
        if (listMusic.size() == 0) {
            MyAlert.openAlertDialogMsg(mActivity, "暂无音乐包！");
        } else {
            adapter = new MineMusicAdapter(mActivity, listMusic);
            gv_musicList.setAdapter(adapter);
        }
    }

    /**
     * Any String posted on the bus triggers a rescan; the text itself is ignored, and the grid is
     * notified only when displayMusic earlier created an adapter.
     */
    public void onEventMainThread(String message) {
        String musicPath = FileManager.getInstance().getMusicDir(mActivity);
        initFiles(musicPath);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
