/*
 * Serializable holder for one sleep record as parsed by SleepRecordApi. It carries begin and end
 * time strings as the server sends them, total duration in minutes stored as text, a batch code,
 * and a flag that the API sets on only the last record of each fetched list.
 */
package com.eldatia.activity.activity.sleep;

import java.io.Serializable;

/**
 * 记录时间数据
 */
public class RecordTimeData implements Serializable {

    private String beginTime;
    private String endTime;
    /**
     * Whole minutes as a decimal string, e.g. "90".
     */
    private String durationMinutes;
    private boolean last;
    private String batchCode;


    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(String durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }
}
