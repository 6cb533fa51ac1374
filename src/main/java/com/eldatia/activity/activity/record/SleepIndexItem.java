package com.eldatia.activity.activity.record;

/** One cell of the day report's sleep-index grid: label, status text and value. */
public class SleepIndexItem {
    String name;
    String status;
    String content;

    public SleepIndexItem(String name, String status, String content) {
        this.name = name;
        this.status = status;
        this.content = content;
    }
}
