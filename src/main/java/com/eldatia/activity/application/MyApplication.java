/*
 * Sets up app-wide services when the process starts and holds state that other classes read
 * statically. onCreate stores the application context first, then starts the database, helper
 * library, upgrade checker, Bluetooth manager, push service and audio helper in that order. The
 * static lists and the first-run accessors depend on that stored context, so they only work once
 * onCreate has run.
 */
package com.eldatia.activity.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.haoge.easyandroid.EasyAndroid;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.Music;
import com.eldatia.activity.bean.Volumes;
import com.eldatia.activity.bt.BleManager;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.prefs.PrefsUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * This is null until onCreate runs, and every preference accessor below passes it to
     * PrefsUtils.
     */
    private static Context appContext;
    public static boolean enabled;
    public static List<Music> musicList = new ArrayList<Music>();
    public static List<Music> musicPlaylist = new ArrayList<>();
    public static List<Volumes> volumeList = new ArrayList<>();

    @Override
	public void onCreate() {
        super.onCreate();
        Logger2.getInstance().log("lancher","MyApplication onCreate");

        // This is assigned before any other setup, so code started below that calls getAppContext
        // gets a non-null context.
        appContext = getApplicationContext();

        // 初始化数据库
        DbManager.getInstance().init(appContext);

        //初始化Easy Android组件
        EasyAndroid.init(this);

		initUpgradeSdk();

        // init has to come before the chained settings, which allow up to 100 reconnect attempts.
        BleManager.getInstance().init(this);
        BleManager.getInstance().enableLog(false)
                .setReConnectCount(100)
                .setReConnectInterval(20000L)
                .setScanTimeout(5000);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        AudioHelper.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

	/**
	 * Assigns every Beta upgrade setting first and calls Bugly.init last, once they are all in
	 * place. Upgrade prompts are limited to MainActivity.
	 */
	private void initUpgradeSdk() {
		// 设置是否开启自动检查升级
		Beta.autoInit = true;

		// 设置是否自动检查升级
		Beta.autoCheckUpgrade = true;

		// 设置自动检查升级的延迟时间
		Beta.initDelay = 1 * 1000;
		Beta.largeIconId = R.mipmap.ic_launcher;

		Beta.smallIconId = R.mipmap.ic_launcher;

		// 设置更新弹窗Banner图片资源ID
		Beta.defaultBannerId = R.mipmap.ic_launcher;

		// 设置sdcard的Download为更新资源存储目录
		Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		Beta.showInterruptedStrategy = false;

		Beta.canShowUpgradeActs.add(MainActivity.class);

		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	}

    /**
     * Returns true until false is stored under "isFirstRun", which includes a fresh install where
     * the key is absent.
     */
    public static boolean isFirstRun() {

            return PrefsUtils.getBoolean2(getAppContext(), "isFirstRun", true);
    }

    public static void setFirstRun(boolean isFirst) {
        PrefsUtils.putBoolean(getAppContext(), "isFirstRun", isFirst);
    }

    public static boolean isFirstSleepRun() {

        return PrefsUtils.getBoolean2(getAppContext(), "isFirstSleepRun", true);
    }

    public static void setFirstSleepRun(boolean isFirstSleepRun) {
        PrefsUtils.putBoolean(getAppContext(), "isFirstSleepRun", isFirstSleepRun);
    }

    /**
     * Reads the same "isFirstRun" key as isFirstRun, so the two always agree. setFirstRunAgain
     * writes that same key too.
     */
    public static boolean isFirstRunCheck() {

        return PrefsUtils.getBoolean2(getAppContext(), "isFirstRun", true);
    }

    public static void setFirstRunAgain(boolean isFirst) {
        PrefsUtils.putBoolean(getAppContext(), "isFirstRun", isFirst);
    }

}
