// Stand-in for Bugly's Bugly (com.tencent.bugly, crashreport_upgrade): init records the app id; no service is reached.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    public static Context applicationContext;
    public static String appId;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext();
        Bugly.appId = appId;
        if (isDebug) Log.d("Bugly", "init " + appId);
    }
}
