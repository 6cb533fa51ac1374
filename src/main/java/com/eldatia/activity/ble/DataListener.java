/*
 * Declares callbacks receiving a float, an int, a level and a count.
 */
package com.eldatia.activity.ble;

public interface DataListener {
    public void onFloatData(float num);
    public void onIntData(int num);
    public void onLevelData(int level);
    public void onCountData(int count);
}
