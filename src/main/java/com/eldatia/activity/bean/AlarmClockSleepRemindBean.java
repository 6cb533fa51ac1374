/*
 * Plain holder whose getters and setters store values unchanged, with no range checks on hour,
 * minute or the on/off flag.
 */
package com.eldatia.activity.bean;

/** afinal entity: the bedtime reminder (sleepRemindTime = trigger in ms; sleepRemind 1 = on). */
public class AlarmClockSleepRemindBean {
    private int id;
    private int hour;
    private int minute;
    private int sleepRemind;
    private long sleepRemindTime;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public int getSleepRemind() { return sleepRemind; }
    public void setSleepRemind(int sleepRemind) { this.sleepRemind = sleepRemind; }
    public long getSleepRemindTime() { return sleepRemindTime; }
    public void setSleepRemindTime(long sleepRemindTime) { this.sleepRemindTime = sleepRemindTime; }

    @Override
    public String toString() {
        // Minute is not zero-padded and hour and minute carry no labels, so hour 7 and minute 5
        // print as 7:5 and 23:00 prints as 23:0.
        return "AlarmClockSleepRemindBean{id=" + id + ", " + hour + ":" + minute + ", sleepRemind=" + sleepRemind + ", time=" + sleepRemindTime + "}";
    }
}
