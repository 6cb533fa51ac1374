package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

/**
 * String checks for the push messages.
 */
public class StringUtil {

    /** True for null or a string of no characters. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
