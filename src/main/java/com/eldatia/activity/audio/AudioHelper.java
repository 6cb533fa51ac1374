/*
 * Provides a static front end over the audio core. It caches track lists by category, starts
 * playback through NewMusicService and AudioController, and keeps playback settings in
 * preferences. init must be called with a context before the preference accessors, clear or
 * getFileFromAssets are used, because they all read mContext. initPushMusic turns a pushed bean
 * into a LIMIT-mode queue with one volume per repetition, and clear resets each stored setting to
 * its default.
 */
package com.eldatia.activity.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.audio.core.NewMusicService;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.prefs.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AudioHelper {

    private static String DATA_AUDIOS = "AUDIOS";
    private static String ACTION_START = "ACTION_START";
    private static String ACTION_AUDIO_BEAN = "ACTION_START";

    public static Integer playStatus =0;

    /**
     * Maps a category key to its track list. Pages arrive through addMusicList, and page 1
     * replaces the cached entries instead of appending to them.
     */
    public static Map<String,ArrayList<AudioBean>> musicList = new HashMap<>();
    /**
     * Null or empty data is ignored, so an empty first page leaves the old list in place. A new
     * key stores the caller's list object itself, so later pages append into that same object.
     */
    public static  void addMusicList(String type,int pos,ArrayList<AudioBean> data){
        if(data == null||data.isEmpty()){
            return;
        }
        if(musicList.get(type)!=null) {
            if(pos == 1){
                musicList.get(type).clear();
            }
            musicList.get(type).addAll(data);
        }else {
            musicList.put(type,data);
        }
    }

    public static  void removeMusicList(String type){
        if(TextUtils.isEmpty(type)){
            return;
        }
        if(musicList.get(type)!=null) {
            musicList.get(type).clear();
        }
    }
    public static  void removeAllMusicList () {
        if(musicList!=null){
            musicList.clear();
        }
    }


    /**
     * Returns the cached list itself rather than a copy, so any change the caller makes also
     * changes the cache. An unknown key yields a new empty list that is not stored.
     */
    public static ArrayList<AudioBean> getMusicList (String key) {
        ArrayList<AudioBean> dataList = new ArrayList<>();
        if(musicList.get(key)!=null) {
            dataList = musicList.get(key);
        }
        return dataList;
    }


    public static String TYPE_SLEEP_MUSIC = "1026-2";
    public static String TYPE_NATURE_MUSIC = "1026-3";
    public static String TYPE_BRAIN_WAVE = "1026-1";

    /**
     * AudioController reads MUSIC_TIMING as an EventBean tag carrying a sleep-timer request in
     * minutes. It posts MUSIC_TIMING_FINISH when that timer fires.
     */
    public static String MUSIC_TIMING = "music_timing";
    public static String MUSIC_TIMING_FINISH = "music_timing_finish";

    private static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    public static void startMusicService(ArrayList<AudioBean> data, AudioBean bean){

        NewMusicService.startMusicService(data,bean);
    }

    public static void startMusicService4favo(ArrayList<AudioBean> data, AudioBean bean){
        NewMusicService.startMusicService4Favo(data,bean);
    }

    public static void addAudio(Activity activity, AudioBean bean){


        AudioController.getInstance().addAudio(bean);
    }

    public static void initPlayer(AudioBean bean){
        AudioController.getInstance().initPlayerMusic(bean);
    }

    /**
     * Builds a LIMIT-mode queue from a pushed bean: volume is a comma-separated list of
     * percentages and frequency is a repeat count. For volume "50,80" and frequency "2", limitData
     * becomes [0.5, 0.8] and the queue holds the same bean twice. Frequency must be at least 1 for
     * data.get(0) to work. Volume needs one entry per repetition, because AudioController reads
     * limitVolumns at each queue index.
     */
    public static void initPushMusic(AudioBean bean){
        if(bean== null){
            return;
        }
        ArrayList<AudioBean> data  = new ArrayList<>();
        ArrayList<Float> limitData  = new ArrayList<>();
        String [] volumes = bean.getVolume().split(",");
        for (int i = 0 ;i<volumes.length;i++){
            limitData.add((float)Double.parseDouble(volumes[i])/100.0F);
        }

        for (int i = 0 ;i<Integer.parseInt(bean.getFrequency());i++){
            bean.setMusicCode((i+1)+"");
            data.add(bean);
        }
        // The queue is emptied and the mode set before the service starts. setLimitVolumns, which
        // also resets the limit count, comes afterwards. The first volume is applied directly
        // because AudioController only sets volumes when it advances.
        AudioController.getInstance().getQueue().clear();
        AudioController.getInstance().setPlayMode(AudioController.PlayMode.LIMIT);
        AudioHelper.startMusicService(data,data.get(0));
        AudioController.getInstance().setLimitVolumns(limitData);
        if(!limitData.isEmpty()&&limitData.size()>0){
            AudioController.getInstance().setVolumn(limitData.get(0),limitData.get(0));
        }
    }

    public static void pauseAudio () {
        if(AudioController.getInstance().isStartState()){
            AudioController.getInstance().pause();
        }
    }

    /**
     * Resets playStatus, then lets AudioController load either a saved track or the given bean.
     */
    public static void loadDefaultMusic (AudioBean bean) {
        playStatus = 0;
        AudioController.getInstance().loadDefaultMusic(bean);
    }

    public static void resumeAudio() {
        AudioController.getInstance().resume();
    }


    public static Context getContext(){
        return mContext;
    }
    //获取assets下的语音文件
    public  String getLocalMusicPath(){
        return ("file:///android_asset/music/aries_sad.mp3");
    }
    /**
     * Opens a file under assets/music. On IOException the stack trace is printed and null is
     * returned, so callers must check for null.
     */
    public AssetFileDescriptor getFileFromAssets(String fileName) {
         AssetManager assetManager = mContext.getAssets();
         AssetFileDescriptor assetFileDescriptor = null;
        try {
                assetFileDescriptor = assetManager.openFd("music/"+fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        return assetFileDescriptor;
    }


    /**
     * Stores the flag, then posts a "music_push_type" event for subscribers. While the flag is
     * true, AudioController.pause skips saving the position.
     */
    public static void setPushMusicType(boolean isPush) {
        PrefsUtils.putBoolean(mContext,"PushMusicType", isPush);

        EventBus.getDefault().post(new EventBean("music_push_type"));
    }

    public static boolean getPushMuiscType() {
        return PrefsUtils.getBoolean2(mContext,"PushMusicType", false);
    }

    public static void setAwakeMusicTime (String time) {
        PrefsUtils.putString(mContext,"AwakeMusicTime",time);
    }
    public static  String getAwakeMusicTime () {
        return PrefsUtils.getStringOrDefault(mContext,"AwakeMusicTime","");
    }


    public static void setAwakeTime (String time) {
        PrefsUtils.putString(mContext,"IntelligenceClockTime",time);
    }
    public static  String getAwakeTime () {
        return PrefsUtils.getStringOrDefault(mContext,"IntelligenceClockTime","");
    }


    public static void setSleepRemind (String sleepRemind) {
        PrefsUtils.putString(mContext,"SleepRemind",sleepRemind);
    }
    public static  String getSleepRemind () {
        return PrefsUtils.getStringOrDefault(mContext,"SleepRemind","");
    }

    public static void setMusicLoopStatus (String loopStatus) {
        PrefsUtils.putString(mContext,"MusicLoopStatus",loopStatus);
    }
    public static  String getMusicLoopStatus () {
        return PrefsUtils.getStringOrDefault(mContext,"MusicLoopStatus","");
    }

    public static void setMusicTiming (Integer musicAlarm) {
        PrefsUtils.putInt(mContext,"MusicTiming", musicAlarm);
    }
    /**
     * Returns 1 when nothing is stored. Both clear and the controller's timer write 1 back.
     */
    public static  Integer getMusicTiming () {
        return PrefsUtils.getInt2(mContext,"MusicTiming",1);
    }

    // 暂停音乐流程
    public static void stopAudio() {
        if(AudioController.getInstance().isStartState()){
            AudioController.getInstance().pause();
        }
    }

    // 清理信息
    public static void clear() {
        // Writes the push flag directly, so unlike setPushMusicType no event is posted.
        PrefsUtils.putBoolean(mContext,"PushMusicType", false);
        setAwakeMusicTime("");
        setAwakeTime("");
        setSleepRemind("");
        // The loop status resets to "LOOP" rather than to an empty string, and timing resets to 1.
        setMusicLoopStatus("LOOP");
        setMusicTiming(1);


        Logger2.getInstance().log("getAwakeTime = "+getAwakeMusicTime());
    }



}
