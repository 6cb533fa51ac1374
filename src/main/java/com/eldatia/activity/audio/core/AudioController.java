/*
 * Owns the play queue, the current index and the play mode, and drives a single AudioPlayer from
 * them. Playback always goes through load, with a bean picked by getPlaying, getNextPlaying or
 * getPreviousPlaying; the index moves by mode: LOOP wraps, REPEAT stays, and LIMIT wraps with
 * per-entry volumes and pauses after one pass. It subscribes to EventBus, so completion or error
 * events advance the queue, and timing events start or cancel a sleep timer that pauses playback.
 * Unless push mode is on, pausing saves the current track and its position through DbManager so it
 * can be loaded again later.
 */
package com.eldatia.activity.audio.core;

import android.annotation.SuppressLint;
import android.arch.core.executor.ArchTaskExecutor;

import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.event.AudioCompleteEvent;
import com.eldatia.activity.audio.event.AudioErrorEvent;
import com.eldatia.activity.audio.event.AudioFavouriteEvent;
import com.eldatia.activity.audio.event.AudioPlayModeEvent;
import com.eldatia.activity.audio.exception.AudioQueueEmptyException;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioController {

    /**
     * Private so that only SingletonHolder creates it. Registering here means the instance
     * receives events from first use until release.
     */
    private AudioController() {

        EventBus.getDefault().register(this);
        mAudioPlayer = new AudioPlayer();
    }

    public enum PlayMode {
        LOOP,REPEAT,LIMIT
    }

    private AudioPlayer mAudioPlayer;
    /**
     * getQueue hands out this list itself, so a caller that clears it clears the queue.
     */
    private ArrayList<AudioBean> mQueue=new ArrayList<>();
    /**
     * Index into mQueue of the current track. setPlayIndex, setQueue and changeQueue set it
     * directly, and the next and previous lookups move it.
     */
    private int mQueueIndex = 0;
    private PlayMode mPlayMode = PlayMode.LOOP;

    /**
     * Counts advances in LIMIT mode. next() pauses instead of advancing once every queued play has
     * run. setLimitVolumns resets it.
     */
    private int limitCount = 0;

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }
    /**
     * One volume per queue position for LIMIT mode, read each time the queue advances.
     */
    public List<Float> limitVolumns = new ArrayList<>();
    public void setLimitVolumns (List<Float> data) {
        limitCount = 0;
        limitVolumns.clear();
        limitVolumns.addAll(data);
    }

    /**
     * List.add requires an index from 0 up to the queue size.
     */
    private void addCustomAudio(int index,AudioBean mAudioBean){
        if (mQueue == null)
            throw new AudioQueueEmptyException("当前播放队列为空,请先设置播放队列.");
        mQueue.add(index,mAudioBean);
    }

    private int queryAudio(AudioBean mAudioBean){
        return mQueue.indexOf(mAudioBean);
    }

    /**
     * An empty queue takes the bean as its only entry so getNowPlaying can find it. Otherwise the
     * bean plays without the queue changing.
     */
    private void load(AudioBean bean) {
        if(mQueue.isEmpty()) {
            mQueue.add(bean);
        }
        mAudioPlayer.load(bean);
    }

    private CustomMediaPlayer.Status getStatus() {
        return mAudioPlayer.getStatus();
    }

    /**
     * Moves the index according to the mode and returns the bean there. LOOP and LIMIT need a
     * non-empty queue because they divide by its size; for example, LOOP at index 2 of 3 gives 3 %
     * 3 = 0. REPEAT returns the same entry, so the track plays again.
     */
    private AudioBean getNextPlaying() {
        switch (mPlayMode) {
            case LOOP:
                Logger2.getInstance().log("getNextPlaying,mPlayMode = LOOP");
                mQueueIndex = (++mQueueIndex) % mQueue.size();
                return getPlaying(mQueueIndex);
            case REPEAT:
                Logger2.getInstance().log("getNextPlaying,mPlayMode = REPEAT");
                return getPlaying(mQueueIndex);
            case LIMIT:
                Logger2.getInstance().log("getNextPlaying,mPlayMode = LIMIT");
                // LIMIT counts the advance, wraps like LOOP, and sets both channels to the volume
                // stored for the new index before returning the bean.
                limitCount++;
                Logger2.getInstance().log("limitCount = "+limitCount);
                mQueueIndex = (++mQueueIndex) % mQueue.size();
                float volumn = limitVolumns.get(mQueueIndex);
                setVolumn(volumn,volumn);
                return getPlaying(mQueueIndex);
            default:
                return null;
        }
    }

    /**
     * LOOP steps back with wrap-around: index 0 of 3 gives (-1 + 3) % 3 = 2. LIMIT has no case
     * here and falls to default, so previous() loads null in that mode.
     */
    private AudioBean getPreviousPlaying() {
        switch (mPlayMode) {
            case LOOP:
                mQueueIndex = (--mQueueIndex + mQueue.size()) % mQueue.size();
                return getPlaying(mQueueIndex);
            case REPEAT:
                return getPlaying(mQueueIndex);
            default:
                return null;
        }
    }

    /**
     * Returns null instead of throwing when the queue is empty or the index lies outside 0 to
     * size-1.
     */
    private AudioBean getPlaying(int index) {
        if (mQueue == null || mQueue.isEmpty() || index < 0 || index >= mQueue.size())
            return null;
        AudioBean mAudioBean = mQueue.get(index);
        return mAudioBean;
    }

    private AudioBean getCurrPlaying(int index) {
        if (mQueue == null || mQueue.isEmpty() || index < 0 || index >= mQueue.size())
            return null;
        AudioBean mAudioBean = mQueue.get(index);
        return mAudioBean;
    }

    /**
     * SingletonHolder is loaded on the first call, so the instance and its EventBus registration
     * are created lazily.
     */
    public static AudioController getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isStartState() {
        return CustomMediaPlayer.Status.STARTED == getStatus();
    }

    public boolean isPauseState() {
        return CustomMediaPlayer.Status.PAUSED == getStatus();
    }

    public ArrayList<AudioBean> getQueue() {
        return mQueue==null?new ArrayList<AudioBean>():mQueue;
    }

    public void setQueue(ArrayList<AudioBean> list) {
        setQueue(list, 0);
    }

    public void setQueue(ArrayList<AudioBean> list, int index) {
        mQueue.clear();
        mQueue.addAll(list);
        mQueueIndex = index;
    }

    // 设置播放列表(列表里的歌曲可直接调用)
    public void setQueueAndPlay(ArrayList<AudioBean> list,AudioBean bean){
        // If bean is already queued, the queue is kept and playback switches to bean only when its
        // musicCode differs from the current track's. Otherwise the queue becomes list and bean's
        // position in it is played. If bean is absent from list, the new queue is left at index 0
        // without starting playback.
        int temp=queryAudio(bean);
        int index = -1;
        if(bean!= null)
            index=list.indexOf(bean);
        if(temp>=0){//存在于当前的播放队列
            if(!getNowPlaying().musicCode.equals(bean.musicCode)) {
                setPlayIndex(temp);
            }
        }else {//不存在
            mQueue.clear();
            setQueue(list);
            if(index!=-1){
                setPlayIndex(index);
            }
        }
    }

    /**
     * Always replaces the queue, then plays bean's position in list, or the first entry when bean
     * is not in list.
     */
    public void setQueueAndPlay4Favo(ArrayList<AudioBean> list,AudioBean bean){
        mQueue.clear();
        setQueue(list);
        int index=list.indexOf(bean);
        if(index!=-1){
            setPlayIndex(index);
        }else {
            play();
        }
    }

    /**
     * Puts the current track at index 0 ahead of the new list, so it stays current and next()
     * moves into list. A track that is also in list appears twice. An empty list is ignored.
     */
    public void changeQueue(ArrayList<AudioBean> list){
        if (list.isEmpty()){
            return;
        }
        AudioBean temp= getNowPlaying();
        mQueue.clear();
        mQueue.addAll(list);
        mQueue.add(0, temp);
        mQueueIndex = 0;
    }


    /**
     * Inserts at the front of the queue.
     */
    public void addAudio(AudioBean bean){
        addAudio(0,bean);
    }

    /**
     * 添加音乐
     * @param index
     * @param bean
     */
    public void addAudio(int index,AudioBean bean){
        if (mQueue == null)
            throw new AudioQueueEmptyException("当前播放队列为空,请先设置播放队列.");
        // A bean not yet queued is inserted at index and played from there. A queued bean is
        // switched to at its existing position, unless its musicCode matches the current track's.
        int temp=queryAudio(bean);
        if(temp<=-1){//不存在于当前的播放队列
            addCustomAudio(index,bean);
            setPlayIndex(index);
        }else {//已经存在
            if(!getNowPlaying().musicCode.equals(bean.musicCode)){
                setPlayIndex(temp);
            }
        }

    }

    /**
     * 设置正在播放的位置并播放
     * @param index
     */
    public void setPlayIndex(int index) {
        if (mQueue == null)
            throw new AudioQueueEmptyException("当前播放队列为空,请先设置播放队列.");
        // The index is not range-checked here; an out-of-range value makes play() pass null to
        // load.
        mQueueIndex = index;
        play();
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    /**
     * Posts AudioPlayModeEvent so listeners see the new mode. limitCount is not reset here;
     * setLimitVolumns does that.
     */
    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
        EventBus.getDefault().post(new AudioPlayModeEvent(mPlayMode));
    }

    public int getQueueIndex() {
        return mQueueIndex;
    }

    /**
     * A bean already found by type is updated and reported with false; otherwise it is saved and
     * reported with true.
     */
    public void changeFavourite(AudioBean bean){
        if(DbManager.getInstance().findAllOfType(bean)!= null){
            DbManager.getInstance().update(bean);
            EventBus.getDefault().post(new AudioFavouriteEvent(false));
        }else {
            DbManager.getInstance().save(bean);
            EventBus.getDefault().post(new AudioFavouriteEvent(true));
        }
    }

    // 用当前音乐替换已保存的音乐
    public void updatePlayerMusic(AudioBean bean) {


        // Deletes each saved AudioBean before saving the new one, so the store ends up holding
        // only this bean.
        List<AudioBean> audioBeans = DbManager.getInstance().findAll(AudioBean.class);

        if(audioBeans!=null&&!audioBeans.isEmpty()){
            for (int i = 0; i < audioBeans.size(); i++) {
                DbManager.getInstance().delete(audioBeans.get(i));
            }
        }

        DbManager.getInstance().save(bean);
    }

    // 没有已保存的音乐时保存并加载，否则加载已保存的音乐
    public void initPlayerMusic (AudioBean bean) {
        if(isNeedMusic()) {
            DbManager.getInstance().save(bean);
            load(bean);

        }else {
            loadPlayerMusic();
        }
    }

    // 未在播放时加载已保存的第一首音乐
    public void loadPlayerMusic() {
        if(!isStartState()){
            List<AudioBean> audioBeans = DbManager.getInstance().findAll(AudioBean.class);
            if(audioBeans!=null&&!audioBeans.isEmpty()){
                load(audioBeans.get(0));
            }
        }
    }

    public boolean isNeedMusic() {
        List<AudioBean> audioBeans = DbManager.getInstance().findAll(AudioBean.class);
        if(audioBeans==null||audioBeans.isEmpty()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Does nothing when the player is neither started nor paused.
     */
    public void playOrPause() {
        if (isStartState())
            pause();
        else if (isPauseState())
            resume();
    }

    public void play() {
        load(getPlaying(mQueueIndex));
    }

    public void next() {

        // In LIMIT mode the player pauses once every queued play has run, directly without going
        // through pause(), so no position is saved.
        if(mPlayMode == PlayMode.LIMIT&&limitCount+1>=mQueue.size()){
            mAudioPlayer.pause();
        }else {
            load(getNextPlaying());
        }
    }

    public void previous() {
        load(getPreviousPlaying());

    }

    public int getNowPlayTime() {
        return mAudioPlayer.getCurrentPosition();
    }

    public int getTotalPlayTime() {
        return mAudioPlayer.getDuration();
    }

    public AudioBean getNowPlaying() {
        return getPlaying(mQueueIndex);
    }

    public void resume() {
        mAudioPlayer.resume();
    }

    /**
     * Unless push mode is on, copies the current position and duration into the current bean and
     * saves it before pausing, so loadDefaultMusic and loadPlayerMusic can load it later. With
     * push mode off, this needs a current track, since the bean is dereferenced.
     */
    public void pause() {
        if (!AudioHelper.getPushMuiscType()) {
            AudioBean bean = getNowPlaying();
            bean.setCurrPostion(mAudioPlayer.getCurrentPosition());
            bean.setTotalHours(mAudioPlayer.getDuration());
            saveCurrMusic(bean);
        }
        mAudioPlayer.pause();
    }

    @SuppressLint("RestrictedApi")
    private void saveCurrMusic(final AudioBean audio) {
        ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DbManager.getInstance().deleteAll(new AudioBean());
                DbManager.getInstance().save(audio);
            }
        });
    }

    /**
     * After this the singleton no longer receives events, although getInstance still returns it.
     */
    public void release() {
        mAudioPlayer.release();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("RestrictedApi")
    public void loadDefaultMusic (final AudioBean audioBean) {
        // Checks the play state once on the calling thread. It then reads the first saved bean on
        // the IO executor, falling back to audioBean, and loads the result on the main thread.
        if(!isStartState()){
            ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AudioBean bean = new AudioBean();
                    List<AudioBean> audioBeans = DbManager.getInstance().findAllOfType(bean);
                    final AudioBean target;
                    if(audioBeans!=null&&!audioBeans.isEmpty()){
                        target = audioBeans.get(0);
                    }else {
                        target = audioBean;
                    }
                    ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            load(target);
                        }
                    });

                }
            });
        }

    }

    public void setVolumn(float left, float right) {
        mAudioPlayer.setVolumn(left, right);
    }

    public void setSeekTo(int to){
        mAudioPlayer.setSeekTo(to);
    }

    /**
     * Reuses an existing timer and task if present, but onEventMainThread always calls stopTimer
     * first, so each request schedules a fresh one-shot task. The Timer is a daemon. Its task
     * calls pause on the timer's own thread, resets timing to 1 and posts MUSIC_TIMING_FINISH.
     */
    private void startTimer(long time){

        if(timer == null) {
            timer = new Timer(true);
            Logger2.getInstance().log("定时：重新开始");
        }

        if(timerTask ==null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // 暂停音乐
                    pause();
                    AudioHelper.setMusicTiming(1);
                    EventBus.getDefault().post(new EventBean(AudioHelper.MUSIC_TIMING_FINISH,""));
                }
            };
        }
        if(timer!= null&&timerTask!=null){
            timer.schedule(timerTask,time);
        }
    }

    /**
     * Cancels and drops both, so the next startTimer builds new ones; a cancelled java.util.Timer
     * cannot schedule again.
     */
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private Timer timer;
    private TimerTask timerTask;


    private static class SingletonHolder {
        private static AudioController instance = new AudioController();
    }

    /**
     * EventBus calls this on the main thread for each posted EventBean. Events with a null tag are
     * dropped before any check, so completion and error events need a tag to advance the queue.
     */
    public void onEventMainThread(EventBean bean) {
        if(bean==null||bean.getTag()==null){
            return;
        }

        if(bean instanceof AudioCompleteEvent || bean instanceof AudioErrorEvent){
            next();
        }

        if(bean.getTag().equals(AudioHelper.MUSIC_TIMING)){
            // msg holds minutes: 0 cancels the timer, a positive value restarts it, and a negative
            // value is ignored. Non-numeric text throws NumberFormatException. For example, 30
            // gives 30 * 60 * 1000 = 1,800,000 ms.
            int time = Integer.parseInt(bean.getMsg());
            if (time == 0){
                stopTimer();
                Logger2.getInstance().log("定时取消");
            }
            if (time > 0) {
                long musicTime = time*60*1000;
                stopTimer();
                startTimer(musicTime);
                Logger2.getInstance().log("定时："+musicTime+"毫秒");
            }
        }

    }
}
