/*
 * Event bean carrying one boolean favourite flag, set in the constructor and read directly from
 * its public field.
 */
package com.eldatia.activity.audio.event;

import com.eldatia.activity.bean.EventBean;

public class AudioFavouriteEvent extends EventBean{
    public boolean isFavourite;

    public AudioFavouriteEvent(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public String getTag() {
        return "AudioFavouriteEvent";
    }
}
