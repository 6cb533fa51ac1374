/*
 * Payload-free event bean; receivers tell it apart by class or fixed tag.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.bean.EventBean;

public class AudioPauseEvent extends EventBean {

    @Override
    public String getTag() {
        return "AudioPauseEvent";
    }
}
