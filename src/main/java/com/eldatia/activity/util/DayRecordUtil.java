/*
 * Loads the bundled dayRecordDefault.json asset as a JSONObject. If the asset cannot be read, the
 * reader yields an empty string, and the JSONObject constructor rejects it with a JSONException
 * that propagates to the caller.
 */
package com.eldatia.activity.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class DayRecordUtil {
    public static  JSONObject loadDefaultDayRecord(Context context) throws JSONException{
        String drDefaultJson = readAssetFile(context.getApplicationContext(), "dayRecordDefault.json");
        JSONObject drDefaultJSONObject = new JSONObject(drDefaultJson);
        return drDefaultJSONObject;
    }

    private static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {

                String line;
                // Lines are joined without separators, which JSON parsing tolerates between
                // tokens.
                while ((line = bf.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
