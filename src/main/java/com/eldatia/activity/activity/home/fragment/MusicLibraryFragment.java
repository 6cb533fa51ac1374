/*
 * Loads the music library from the server into a GridView, once the page is visible to the user.
 * refreshNeed starts a single load. loadMusicData shows a loading dialog, fetches the list, maps
 * each item's name, type and path into a MusicBean and hands the gathered list to a
 * MusicLibraryAdapter. mHaveLoadData, mLoadDataFinished and mActivity come from BaseFragment.
 */
package com.eldatia.activity.activity.home.fragment;

import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldatia.activity.R;
import com.eldatia.activity.adapter.MusicLibraryAdapter;
import com.eldatia.activity.bean.MusicBean;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLibraryFragment extends BaseFragment{

    private LinearLayout libraryLayout;
    private GridView gridView;
    private boolean isFirstLoad = true;

    private List<MusicBean> musicList = new ArrayList<>();

    @Override
    protected void initView() {
        libraryLayout = (LinearLayout) findViewById(R.id.ll_music_library);
        gridView = (GridView) findViewById(R.id.gv_music_library);
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_home_music_lib;
    }

    /** A page whose visibility hint came before its view was made loads here. */
    @Override
    public void refreshNeed() {
        // Sets mHaveLoadData right after the load starts, so later calls do nothing even if that
        // request fails.
        if(!mHaveLoadData&&getUserVisibleHint()){
            loadDataStart();
            mHaveLoadData=true;
        }
    }

    @Override
    public void loadDataStart() {
        loadMusicData();
    }

    private void loadMusicData(){
        MyAlert.openDialogLoading(mActivity,true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL_1 + "/appMusics/getMusicList", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                MyAlert.openDialogLoading(mActivity,false);
                try {
                    JSONArray array = object.getJSONArray("data");

                    // Every item needs musicName, musicType and musicPath; a missing key throws
                    // JSONException, which jumps to the catch and leaves the grid without an
                    // adapter.
                    for(int i=0;i<array.length();i++){
                        JSONObject musicObj = (JSONObject) array.get(i);
                        MusicBean bean = new MusicBean();
                        bean.setMusicPackageName(musicObj.getString("musicName"));
                        bean.setType(musicObj.getString("musicType"));
                        bean.setUrl(musicObj.getString("musicPath"));

                        // Appended to musicList, which is never cleared here, so a repeated load
                        // adds to the earlier entries.
                        musicList.add(bean);
                    }

                    if(musicList.size() != 0){
                        final MusicLibraryAdapter adapter = new MusicLibraryAdapter(mActivity,musicList);
                        // The adapter is attached and mLoadDataFinished is set on the UI thread,
                        // so the flag only turns true once the grid has data.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gridView.setAdapter(adapter);
                                mLoadDataFinished = true;
                            }
                        });
                    }else {
                        // An empty data array shows a notice instead of an empty grid.
                        MyAlert.openAlertDialogMsg(mActivity,"暂无音乐列表数据");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    AppUtils.getInstance().showMessageDialog(mActivity,e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                AppUtils.getInstance().showLoadingAlert(mActivity,msg);
            }

            @Override
            public void onException(String e) {
                AppUtils.getInstance().showMessageDialog(mActivity,e);
            }
        });
    }
}
