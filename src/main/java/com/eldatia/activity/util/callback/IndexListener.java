/*
 * Callback that receives an int index; BeizerCurveLine sends one on corner taps.
 */
package com.eldatia.activity.util.callback;

/**
 * 图表点击监听器
 */
public interface IndexListener {
    public void onIndexChanged(int index);
}
