/*
 * Tracks MediaPlayer's state in mStatus by overriding the calls that change it: reset, both
 * setDataSource forms, start, pause and stop each set the matching value after the framework call
 * returns. Completion sets COMPLETED. If a framework call throws, the status stays as it was.
 * There is no prepared state: after prepareAsync the status stays INITIALIZED until start.
 */
package com.eldatia.activity.audio.core;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * MediaPlayer that remembers which state it is in, so AudioController can ask whether it plays.
 */
public class CustomMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    public enum Status {
        IDLE, INITIALIZED, STARTED, PAUSED, STOPPED, COMPLETED
    }

    private Status mStatus = Status.IDLE;
    private OnCompletionListener mCompletionListener;

    public CustomMediaPlayer() {
        // The player registers itself with the framework so that it can set COMPLETED before the
        // caller's listener runs.
        super.setOnCompletionListener(this);
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public void reset() {
        super.reset();
        mStatus = Status.IDLE;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        mStatus = Status.INITIALIZED;
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        super.setDataSource(fd, offset, length);
        mStatus = Status.INITIALIZED;
    }

    @Override
    public void start() {
        super.start();
        mStatus = Status.STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        mStatus = Status.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        mStatus = Status.STOPPED;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // Stores the caller's listener instead of passing it to the framework, because passing it
        // on would replace this object's own registration and COMPLETED would never be set.
        mCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mStatus = Status.COMPLETED;
        if (mCompletionListener != null) {
            mCompletionListener.onCompletion(mp);
        }
    }
}
