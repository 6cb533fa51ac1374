/*
 * Packs eight filter coefficients, by position, into a map keyed by name: indexes 0–3 are alpha,
 * beta, theta and delta, and 4–7 are their HIGH_ counterparts. The array needs at least eight
 * entries. Each call refills and returns the same static map, so earlier returned references see
 * later values.
 */
package com.eldatia.activity.util;

import java.util.HashMap;
import java.util.Map;

public class FilterParams {
    private static Map<String, Double> filterParamMap = new HashMap<>();

    public static Map buildFilterParams(Double[] fparams) {
        filterParamMap.put("XFILTER_ALPHA", fparams[0]);
        filterParamMap.put("XFILTER_BETA", fparams[1]);
        filterParamMap.put("XFILTER_THETA", fparams[2]);
        filterParamMap.put("XFILTER_DELTA", fparams[3]);

        filterParamMap.put("HIGH_XFILTER_ALPHA", fparams[4]);
        filterParamMap.put("HIGH_XFILTER_BETA", fparams[5]);
        filterParamMap.put("HIGH_XFILTER_THETA", fparams[6]);
        filterParamMap.put("HIGH_XFILTER_DELTA", fparams[7]);

        return filterParamMap;
    }
}
