package com.eldatia.activity.bean;

/** One sleeping-position entry of the day report: position name and time spent in it. */
public class DayRecordSP {
    private String name;
    private String time;

    public DayRecordSP(String name, String time) {
        this.name = name;
        this.time = time;
    }

    public String getName() { return name; }
    public String getTime() { return time; }
}
