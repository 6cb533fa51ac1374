// Stand-in for EasyAndroid (com.haoge.easyandroid): keeps the application context for the library's tools.
package com.haoge.easyandroid;

import android.app.Application;
import android.content.Context;

public class EasyAndroid {
    private static Context context;

    public static void init(Context context) {
        EasyAndroid.context = context instanceof Application ? context : context.getApplicationContext();
    }
}
