package com.eldatia.activity.util.config;

/** App-wide settings and session state, as public static fields. */
public class AppConfig {
    // the backend: the system property server.url, else the hosts the app was built for
    public static final String SERVER_URL = System.getProperty("server.url", "http://203.0.113.10:8080");
    public static final String SERVER_URL_1 = System.getProperty("server.url", "http://203.0.113.1:8080");

    // session (token and uid go out as HTTP headers, so never null)
    public static String token = "";
    public static String uid = "";
    public static String userId = "";
    public static String phoneNumber = "";
    public static String account = "";
    public static String pwdStatus = "";
    public static int downloadLastMusic;

    // /user/sendCode "type" values (the stand-in server knows the same ones)
    public static final String SEND_CODE_TYPE_REGISTER = "1";
    public static final String SEND_CODE_TYPE_LOGIN = "2";
    public static final String forgetPasswordCodeType = "3";

    // device and sleep-session state
    public static boolean bleConnected;
    public static boolean autoResendStart = true;
    public static boolean bleSleepDataEnabled = true;
    public static long monitorStartTime;
    public static long sleepStartTime;
    /** shown by BrainWaveDisplayActivity; no code writes them (null filter values are skipped) */
    public static org.json.JSONArray rawWaveData = new org.json.JSONArray();
    public static int heartRate, bloodOxygen, bodyPosition;
    public static float foreheadTemperature;
    public static Double xFilterAlpha, xFilterBeta, xFilterTheta, xFilterDelta,
            highXFilterAlpha, highXFilterBeta, highXFilterTheta, highXFilterDelta,
            frequencyAlpha, frequencyBeta, frequencyTheta, frequencyDelta,
            highFrequencyAlpha, highFrequencyBeta, highFrequencyTheta, highFrequencyDelta;

    /** log file name under getExternalFilesDir("log") */
    public static String logFileName = "eldatia_log.txt";
    /** 0-100, written by downloads and polled by MyAlert's progress dialog */
    public static int downloadProgress;
    /** a music package download is running (one at a time) */
    public static boolean isDownloading;
    /** user row the old mine page updates; music package in use (MusicManagerActivity marks it) */
    public static com.eldatia.activity.bean.UserBean currentUser;
    public static String usedMusicPath = "";
}
