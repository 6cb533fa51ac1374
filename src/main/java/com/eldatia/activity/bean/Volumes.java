/*
 * Pairs a track's maximum and current volume as plain ints; both start at 0, and the setters apply
 * no range or ordering check.
 */
package com.eldatia.activity.bean;

/** Volume setting of one sleep-aid sound track (0 = unset). */
public class Volumes {
    private int maxVolume;
    private int currentVolume;

    public int getMaxVolume() { return maxVolume; }
    public void setMaxVolume(int maxVolume) { this.maxVolume = maxVolume; }
    public int getCurrentVolume() { return currentVolume; }
    public void setCurrentVolume(int currentVolume) { this.currentVolume = currentVolume; }
}
