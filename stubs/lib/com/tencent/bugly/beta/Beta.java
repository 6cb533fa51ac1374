// Stand-in for Bugly's Beta upgrade service (com.tencent.bugly.beta): holds the settings the app makes; an upgrade
// check finds no new version.
package com.tencent.bugly.beta;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    public static long initDelay = 3000;
    public static int largeIconId, smallIconId, defaultBannerId;
    public static File storageDir;
    public static boolean showInterruptedStrategy = true;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.d("Beta", "checkUpgrade: no upgrade");
    }

    /** the upgrade the last check found: none */
    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
