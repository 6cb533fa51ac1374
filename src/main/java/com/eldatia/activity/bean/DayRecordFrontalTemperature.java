/*
 * Holds one named forehead-temperature summary: a string value alongside double maximum, minimum
 * and average, filled by its single constructor and editable through setters. It mirrors the
 * blood-oxygen record but uses doubles, so fractional readings are kept.
 */
package com.eldatia.activity.bean;

public class DayRecordFrontalTemperature {
    private String name;
    private String frontalTemperature;//前额温度
    private double frontalTemperatureMax;//前额最大
    private double frontalTemperatureMin;//前额最小
    private double frontalTemperatureAvg;//前额平均

    /**
     * All five values are required here; nothing orders minimum, average and maximum or rejects
     * NaN, so a caller computing them from an empty set of readings must choose what to pass.
     */
    public DayRecordFrontalTemperature(String name, String frontalTemperature, double frontalTemperatureMax, double frontalTemperatureMin, double frontalTemperatureAvg) {
        this.name = name;
        this.frontalTemperature = frontalTemperature;
        this.frontalTemperatureMax = frontalTemperatureMax;
        this.frontalTemperatureMin = frontalTemperatureMin;
        this.frontalTemperatureAvg = frontalTemperatureAvg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrontalTemperature() {
        return frontalTemperature;
    }

    public void setFrontalTemperature(String frontalTemperature) {
        this.frontalTemperature = frontalTemperature;
    }

    /**
     * Returns the double as stored; rounding or formatting for display is left to the caller.
     */
    public double getFrontalTemperatureMax() {
        return frontalTemperatureMax;
    }

    public void setFrontalTemperatureMax(double frontalTemperatureMax) {
        this.frontalTemperatureMax = frontalTemperatureMax;
    }

    public double getFrontalTemperatureMin() {
        return frontalTemperatureMin;
    }

    public void setFrontalTemperatureMin(double frontalTemperatureMin) {
        this.frontalTemperatureMin = frontalTemperatureMin;
    }

    public double getFrontalTemperatureAvg() {
        return frontalTemperatureAvg;
    }

    public void setFrontalTemperatureAvg(double frontalTemperatureAvg) {
        this.frontalTemperatureAvg = frontalTemperatureAvg;
    }
}
