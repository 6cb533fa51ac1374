/*
 * Holds one named blood-oxygen summary: a string value beside int maximum, minimum and average,
 * all set by the single constructor and changeable afterwards through setters. Nothing checks that
 * minimum, average and maximum are in order or that the string agrees with the numbers.
 */
package com.eldatia.activity.bean;

public class DayRecordBloodOxygen {
    private String name;
    private String bloodOxygen;//血氧
    private int bloodOxygenMax;//血氧最大
    private int bloodOxygenMin;//血氧最小
    private int bloodOxygenAvg;//血氧平均

    /**
     * There is no no-argument constructor, so each instance needs all five values up front; ints
     * cannot be null, so a missing reading has to be passed as some number.
     */
    public DayRecordBloodOxygen(String name, String bloodOxygen, int bloodOxygenMax, int bloodOxygenMin, int bloodOxygenAvg) {
        this.name = name;
        this.bloodOxygen = bloodOxygen;
        this.bloodOxygenMax = bloodOxygenMax;
        this.bloodOxygenMin = bloodOxygenMin;
        this.bloodOxygenAvg = bloodOxygenAvg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(String bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public int getBloodOxygenMax() {
        return bloodOxygenMax;
    }

    public void setBloodOxygenMax(int bloodOxygenMax) {
        this.bloodOxygenMax = bloodOxygenMax;
    }

    public int getBloodOxygenMin() {
        return bloodOxygenMin;
    }

    public void setBloodOxygenMin(int bloodOxygenMin) {
        this.bloodOxygenMin = bloodOxygenMin;
    }

    public int getBloodOxygenAvg() {
        return bloodOxygenAvg;
    }

    public void setBloodOxygenAvg(int bloodOxygenAvg) {
        this.bloodOxygenAvg = bloodOxygenAvg;
    }
}
