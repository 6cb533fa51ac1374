package com.eldatia.activity.bean;

/** One named heart-rate entry of the day report: the normal range as text, plus max, min and average. */
public class DayRecordHeartRate {
    private String name;
    private String heartRate;
    private int heartRateMax;
    private int heartRateMin;
    private int heartRateAvg;

    public DayRecordHeartRate(String name, String heartRate, int heartRateMax, int heartRateMin, int heartRateAvg) {
        this.name = name;
        this.heartRate = heartRate;
        this.heartRateMax = heartRateMax;
        this.heartRateMin = heartRateMin;
        this.heartRateAvg = heartRateAvg;
    }

    public String getName() { return name; }
    public String getHeartRate() { return heartRate; }
    public int getHeartRateMax() { return heartRateMax; }
    public int getHeartRateMin() { return heartRateMin; }
    public int getHeartRateAvg() { return heartRateAvg; }
}
