/*
 * Converts millisecond timestamps to and from "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd HH:mm" text in
 * the default time zone. It also measures whole-second gaps between such strings and formats
 * second counts and elapsed milliseconds for display. Parse failures are printed and produce 0
 * rather than an exception.
 */
package com.eldatia.activity.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Several methods share this field, and each reassigns it with a fresh pattern just before
     * use, so no pattern carries over between calls.
     */
    static SimpleDateFormat formatter;

    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timeStamp);
        String time = sdf.format(date);
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public static Long parseTimestamp(String timeStr) {
        // Stays 0 when timeStr does not match the pattern.
        Long valTimeStamp = 0L;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            valTimeStamp = formatter.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return valTimeStamp;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentMinute() {
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(Calendar.getInstance().getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatMinute(long timeStamp) {
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(timeStamp);
    }

    /**
     * 返回剩余秒数 ,endTime是指结束时间
     */
    @SuppressLint("SimpleDateFormat")
    public static int secondsUntil(String endTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now;
        int nKeepSeconds = 0;
        try {
            now = new Date();
            Date endTimeWithDate = sd.parse(endTime);
            // Positive while endTime is in the future and negative once it has passed. Integer
            // division truncates toward zero; for example, 1999 ms gives 1 second.
            long l = endTimeWithDate.getTime() - now.getTime();
            nKeepSeconds = (int) (l / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nKeepSeconds;
    }

    @SuppressLint("SimpleDateFormat")
    public static int secondsBetween(String startTime, String endTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endTimeWithDate;
        Date startTimeWithDate;
        int keepSeconds = 0;
        try {
            // If either string fails to parse, the result stays 0.
            endTimeWithDate = sd.parse(endTime);
            startTimeWithDate = sd.parse(startTime);
            long diff = endTimeWithDate.getTime() - startTimeWithDate.getTime();
            keepSeconds = (int) (diff / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger2.getInstance().logMessage("e = " + e.toString());
        }
        return keepSeconds;
    }

    //将时间(单位:秒)转换成字符串显示 “00小时00分钟”
    public static String formatDuration(int keepSeconds) {
        // Seconds are dropped. For example, 3725 s is 62 min, which gives "01小时02分钟". The hour
        // part is clamped once it exceeds 99, so 359999 s (99 h 59 min) still prints exactly.
        if (keepSeconds <= 0)
            return "00小时00分钟";

        int keepMinutes = keepSeconds / 60;

        String keepDuration = "";
        if (keepMinutes < 60) {
            keepDuration = "00小时" + padTwoDigits(keepMinutes) + "分钟";
        } else {
            int tmpHours = keepMinutes / 60;
            if (tmpHours > 99) {
                keepDuration = "99小时59分钟";
                return keepDuration;
            }

            int tmpMinutes = keepMinutes % 60;
            keepDuration = padTwoDigits(tmpHours) + "小时" + padTwoDigits(tmpMinutes) + "分钟";
        }

        return keepDuration;
    }

    //返回两位整数
    public static String padTwoDigits(int nIntegerSrc) {
        // Only values from 0 to 9 get a leading zero; -5 stays "-5" and 123 stays "123".
        if (nIntegerSrc >= 0 && nIntegerSrc < 10) {
            return "0" + Integer.toString(nIntegerSrc);
        } else {
            return "" + nIntegerSrc;
        }
    }

    public static String formatElapsed(Long elapsedMillions) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // GMT keeps the local zone offset from being added to a duration. Minutes wrap at 60, so
        // 3,725,000 ms (62 min 5 s) shows "02:05".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(elapsedMillions);
    }
}
