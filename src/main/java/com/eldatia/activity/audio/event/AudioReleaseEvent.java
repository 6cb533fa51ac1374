/*
 * Payload-free event bean; receivers tell it apart by class or fixed tag.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.bean.EventBean;

public class AudioReleaseEvent extends EventBean {

    @Override
    public String getTag() {
        return "AudioReleaseEvent";
    }
}
