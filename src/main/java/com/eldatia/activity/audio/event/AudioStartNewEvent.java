/*
 * Event bean carrying a track that can be read and replaced through its getter and setter.
 * BottomMusicView compares that track's music code with the one it shows and resets itself to
 * defaults when they differ.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;

public class AudioStartNewEvent extends EventBean {
    private AudioBean audioBean;

    public AudioStartNewEvent(AudioBean audioBean) {
        this.audioBean = audioBean;
    }

    public void setAudioBean(AudioBean audioBean) {
        this.audioBean = audioBean;
    }

    public AudioBean getAudioBean() {
        return audioBean;
    }

    @Override
    public String getTag() {
        return "AudioStartNewEvent";
    }
}
