/*
 * Event bean carrying one AudioController.PlayMode value in a public field, for subscribers that
 * react to a play-mode change.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.bean.EventBean;

public class AudioPlayModeEvent extends EventBean {

    public AudioController.PlayMode mPlayMode;

    public AudioPlayModeEvent(AudioController.PlayMode mPlayMode) {
        this.mPlayMode = mPlayMode;
    }

    @Override
    public String getTag() {
        return "AudioPlayModeEvent";
    }
}
