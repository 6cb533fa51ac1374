/*
 * Event bean carrying the track being loaded; BottomMusicView adopts it as its current track and
 * refreshes the cover and title.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;

public class AudioLoadEvent extends EventBean {

    public AudioBean mAudioBean;

    public AudioLoadEvent(AudioBean audioBean) {
        mAudioBean = audioBean;
    }

    @Override
    public String getTag() {
        return "AudioLoadEvent";
    }
}
