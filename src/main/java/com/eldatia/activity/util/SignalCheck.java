/*
 * Loads the native "check" library and declares checkSingle, which takes two float arrays.
 */
package com.eldatia.activity.util;

public class SignalCheck {
    static {
        System.loadLibrary("check");
    }

    public static native int checkSingle(float[] fftData, float[] c);
}
