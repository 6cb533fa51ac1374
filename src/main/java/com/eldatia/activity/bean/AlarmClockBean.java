/*
 * Plain data holder with no logic: each private field has a getter and setter that store and
 * return it unchanged. Nothing checks that hour lies in 0..23 or minute in 0..59, or that time
 * matches them.
 */
package com.eldatia.activity.bean;

/** afinal entity: the smart wake-up alarm (time = trigger in ms; wakeUp 1 = on). */
public class AlarmClockBean {
    private int id;
    private int hour;
    private int minute;
    private long time;
    private int wakeUp;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getWakeUp() { return wakeUp; }
    public void setWakeUp(int wakeUp) { this.wakeUp = wakeUp; }
}
