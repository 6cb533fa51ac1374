/*
 * Carries one progress sample. The implicit base constructor leaves the inherited tag unset, so
 * getTag is overridden to give this event its fixed name.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.bean.EventBean;

/**
 * Playback position and track length, both in milliseconds.
 */
public class AudioProgressEvent extends EventBean {

    public int progress;
    public int maxLength;

    public AudioProgressEvent(int progress, int maxLength) {
        this.progress = progress;
        this.maxLength = maxLength;
    }

    @Override
    public String getTag() {
        return "AudioProgressEvent";
    }
}
