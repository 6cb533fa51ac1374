/*
 * A mutable holder for one record entry: a title plus integer duration, step and calorie values,
 * each read and written through a plain getter and setter with no checks. Until set, the numbers
 * are 0 and the title is null.
 */
package com.eldatia.activity.activity.record;

public class RecordItem {
    private String title;
    private int duration;
    private int steps;
    private int calories;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }
}
