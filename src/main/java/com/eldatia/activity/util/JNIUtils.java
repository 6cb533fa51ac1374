/*
 * Loads the native "AES" library and declares its static native methods. The public instance
 * methods pass values on to listeners and sinks held by the BleSleepManager singleton. Most of
 * them do nothing when the listener they need is null.
 */
package com.eldatia.activity.util;

import com.eldatia.activity.service.BleSleepManager;

public class JNIUtils {

    static {
        // Runs once when the class is initialized; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("AES");
    }

    public JNIUtils() {

    }

    public static native void createKey();

    public static native int decrypt(int len, byte[] data, float[] wave);

    public static native void getWave(float[] wave);

    /**
     * 电池电量
     *
     * @param batteryPercent 电量百分比
     */
    public void batteryPercent(int batteryPercent) {
        // With no view callback registered, the battery value is dropped.
        if (BleSleepManager.getInstance().getViewCallback() != null){
            BleSleepManager.getInstance().getViewCallback().onMode(batteryPercent);
        }
    }

    /**
     * @param snore 鼾声
     * @param scene 周边环境
     * @param sleep 睡眠状态
     * @param mood  心情
     */
    public void bodyData(int snore, int scene, int sleep, float mood) {
        // All four values are written only when a sink is present, and sleep state is set last.
        if (BleSleepManager.getInstance().getSleepDataSink() != null) {
            BleSleepManager.getInstance().getSleepDataSink().setSnore(snore);
            BleSleepManager.getInstance().getSleepDataSink().setScene(scene);
            BleSleepManager.getInstance().getSleepDataSink().setMood(mood);
            BleSleepManager.getInstance().getSleepDataSink().setSleepState(sleep);
        }
    }

    /**
     * 实时波形显示
     *
     * @param level 波形值
     */
    public void waveValue(float level) {
        if (BleSleepManager.getInstance().getLevelListener() != null) {
            BleSleepManager.getInstance().getLevelListener().onLevel(level);
        }
    }

    /**
     * @param isValid 1:佩戴
     */
    public void isValid(int isValid) {
        // Only 1 marks the manager as running; 0 or any other value sets it to false.
        BleSleepManager.getInstance().setRunning(isValid == 1 ? true : false);
    }

    /**
     * 角度
     *
     * @param x X轴
     * @param y Y轴
     * @param z Z轴
     */
    public void degree(float x, float y, float z) {
        // Writes x, y and z into the first three slots of the shared spectrum array in place, then
        // dispatches it. The array therefore needs at least three elements.
        if (BleSleepManager.getInstance().getSpectrumListener() != null) {
            BleSleepManager.getInstance().getSpectrum()[0] = x;
            BleSleepManager.getInstance().getSpectrum()[1] = y;
            BleSleepManager.getInstance().getSpectrum()[2] = z;
            BleSleepManager.getInstance().dispatchSpectrum();
        }
    }

    /**
     * @param power 齁声分贝
     */
    public void power(float[] power) {
        // The array is passed on as-is, and only when a data listener is set.
        if (BleSleepManager.getInstance().getDataListener() != null) {
            BleSleepManager.getInstance().dispatchData(power);
        }
    }

    /**
     * 睡眠文件准备完成
     */
    public void onFileReady() {
        // Saving the temp file depends on a view callback being set, not on a data listener.
        if (BleSleepManager.getInstance().getViewCallback() != null) {
            BleSleepManager.getInstance().saveTempFile();
        }
    }

}
