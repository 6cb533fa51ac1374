package com.eldatia.activity.ble;

/**
 * Receives the body values the native decoder reports (JNIUtils.bodyData); BleSleepManager
 * zeroes them on reset.
 */
public interface SleepDataSink {
    void setSnore(int snore);

    void setScene(int scene);

    void setMood(float mood);

    void setSleepState(int sleepState);
}
