/*
 * Owns one CustomMediaPlayer and a main-looper Handler, and registers itself as the player's
 * prepared, completion and error listener. load resets the player and sets its source;
 * prepareAsync then leads to onPrepared, which applies the stored volume and calls start. start
 * schedules mProgressTask, which posts progress and reschedules itself only while the status is
 * STARTED. Pause, completion, error, release and a new load all remove pending progress ticks
 * first. Position and duration go through the wrapper's status, so they read 0 until a track has
 * started.
 */
package com.eldatia.activity.audio.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.event.AudioCompleteEvent;
import com.eldatia.activity.audio.event.AudioErrorEvent;
import com.eldatia.activity.audio.event.AudioLoadEvent;
import com.eldatia.activity.audio.event.AudioPauseEvent;
import com.eldatia.activity.audio.event.AudioProgressEvent;
import com.eldatia.activity.audio.event.AudioReleaseEvent;
import com.eldatia.activity.audio.event.AudioStartEvent;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.util.Logger2;

import de.greenrobot.event.EventBus;

/**
 * Plays one AudioBean at a time on a CustomMediaPlayer and posts load, start, pause, progress
 * (every second while playing), complete, error and release events. Author "assets" plays the
 * bundled music/<musicName>.mp3, any other bean its musicPath.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Milliseconds between progress events.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private CustomMediaPlayer mMediaPlayer;
    /**
     * Bound to the main looper, so progress events are posted from the UI thread whichever thread
     * created the player.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends the first time the task runs in any other state, so a pause that races
            // a pending tick still stops it.
            if (getStatus() == CustomMediaPlayer.Status.STARTED) {
                EventBus.getDefault().post(new AudioProgressEvent(getCurrentPosition(), getDuration()));
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer() {
        mMediaPlayer = new CustomMediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    public void load(AudioBean bean) {
        if (bean == null) {
            return;
        }
        // Stops progress ticks of the previous track before the player is reset.
        mHandler.removeCallbacks(mProgressTask);
        try {
            mMediaPlayer.reset();
            if ("assets".equals(bean.getAuthor())) {
                // Bundled tracks have no file path, so they are read through a descriptor with an
                // offset and a length; musicName "rain" would open music/rain.mp3.
                AssetFileDescriptor afd = AudioHelper.getContext().getAssets().openFd("music/" + bean.getMusicName() + ".mp3");
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                mMediaPlayer.setDataSource(bean.getMusicPath());
            }
            // The load is announced before preparing; playback starts later, asynchronously, in
            // onPrepared.
            EventBus.getDefault().post(new AudioLoadEvent(bean));
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Not posted as an error: the controller would load the next track from inside this call.
            Logger2.getInstance().log("AudioPlayer", "load failed: " + e);
            // Back to IDLE, so getStatus shows no media and position and duration read 0.
            mMediaPlayer.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
        start();
    }

    private void start() {
        mMediaPlayer.start();
        EventBus.getDefault().post(new AudioStartEvent());
        // Removing first keeps a single progress loop when start runs again on resume.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mProgressTask);
        EventBus.getDefault().post(new AudioCompleteEvent());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.getInstance().log("AudioPlayer", "error " + what + "," + extra);
        mHandler.removeCallbacks(mProgressTask);
        mMediaPlayer.reset();
        EventBus.getDefault().post(new AudioErrorEvent());
        // Returning true marks the error as handled, so the framework does not also call
        // onCompletion.
        return true;
    }

    public CustomMediaPlayer.Status getStatus() {
        return mMediaPlayer.getStatus();
    }

    /**
     * Also pauses a finished track, so a LIMIT run that ends shows as paused and can be resumed.
     */
    public void pause() {
        if (getStatus() == CustomMediaPlayer.Status.STARTED || getStatus() == CustomMediaPlayer.Status.COMPLETED) {
            mHandler.removeCallbacks(mProgressTask);
            mMediaPlayer.pause();
            EventBus.getDefault().post(new AudioPauseEvent());
        }
    }

    public void resume() {
        if (getStatus() == CustomMediaPlayer.Status.PAUSED) {
            start();
        }
    }

    private boolean hasMedia() {
        CustomMediaPlayer.Status status = getStatus();
        // Only these states have a loaded track: IDLE, INITIALIZED (still preparing) and STOPPED
        // report 0 and ignore seeks.
        return status == CustomMediaPlayer.Status.STARTED || status == CustomMediaPlayer.Status.PAUSED
                || status == CustomMediaPlayer.Status.COMPLETED;
    }

    public int getCurrentPosition() {
        return hasMedia() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return hasMedia() ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Position in milliseconds.
     */
    public void setSeekTo(int to) {
        if (hasMedia()) {
            mMediaPlayer.seekTo(to);
        }
    }

    /**
     * Kept for the next track too: load() resets the player.
     */
    public void setVolumn(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        mMediaPlayer.setVolume(left, right);
    }

    public void release() {
        // Progress is stopped before release, so no tick reaches the released player.
        mHandler.removeCallbacks(mProgressTask);
        mMediaPlayer.release();
        EventBus.getDefault().post(new AudioReleaseEvent());
    }
}
