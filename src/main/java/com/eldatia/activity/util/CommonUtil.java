/*
 * Small app-wide helpers. They show a short toast through the application context, treat a null
 * list as empty, report whether any active network exists, and widen the DrawerLayout's left
 * swipe-to-open edge by setting private fields through reflection.
 */
package com.eldatia.activity.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.eldatia.activity.application.MyApplication;

import java.lang.reflect.Field;
import java.util.List;

public class CommonUtil {

    public static void showToast(String str) {
        Toast.makeText(MyApplication.getAppContext(), str, Toast.LENGTH_SHORT).show();
    }

    public static boolean isListEmpty(List<?> list) {

        if (list == null || list.size() == 0)
            return true;
        else
            return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network counts as available; whether it is actually connected is not
        // checked.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * Reaches DrawerLayout's private mLeftDragger, then that helper's mEdgeSize, and replaces the
     * edge size with screen width × displayWidthPercentage. For example, 1080 px at 0.3 gives 324
     * px. Only the left edge changes. If a field name is absent or access fails, the exception is
     * swallowed and the drawer keeps its default edge.
     */
    public static void setDrawerEdgeSize(final Activity activity, DrawerLayout drawerLayout, float displayWidthPercentage) {
        if (activity == null || drawerLayout == null)
            return;

        try {
            Field mDragger = drawerLayout.getClass().getDeclaredField(
                    "mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger
                    .get(drawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField(
                    "mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // Math.max keeps the existing edge if it is already wider, so this can only grow the
            // touch area.
            mEdgeSize.setInt(draggerObj,
                    Math.max(edge, (int) (metrics.widthPixels * displayWidthPercentage)));

        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
