/*
 * Tells whether the device has any location provider switched on.
 */
package com.eldatia.activity.util;

import android.content.Context;
import android.location.LocationManager;

/** Location-service state, which BLE scanning needs on Android 6+. */
public class LocationUtil {
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network counts as on; a null manager reads as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
