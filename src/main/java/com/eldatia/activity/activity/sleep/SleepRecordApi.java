/*
 * Wraps three sleep-record endpoints. Each method posts a JSON body through RequestUtils; on
 * success it clears the caller's list, fills it from the response's data array and reports through
 * RecordCallback. Transport errors, server failures and parse errors all end in onError with a
 * message string. The two record fetchers share the same parsing of the allTime text into minutes
 * and mark the final record as last.
 */
package com.eldatia.activity.activity.sleep;

import com.eldatia.activity.activity.record.RecordItem;
import com.eldatia.activity.activity.sleep.sleepFragment.SleepUploader;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装请求
 */

public class SleepRecordApi {

    /**
     * Fetches the server's records for the current and previous date. The single flag passed to
     * onSuccess2 is true only from this method.
     */
    public void fetchRecentRecords(final List<RecordTimeData> records, final RecordCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends the uploader's current batch code while BleSleepManager reports it is receiving,
        // and an empty string otherwise.
        params.put("batchCode",
                BleSleepManager.getInstance().isReceiving() ? SleepUploader.batchCode : "");
        RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/apptable/getAppFileNowDateAndBeforeDate",
                new JsonCallback() {
                    @Override
                    public void onException(String e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // optJSONArray returns null when data is absent or not an array. The
                            // loop then throws, and the catch reports onError.
                            JSONArray dataArr = jsonObject.optJSONArray("data");
                            // The caller's list is cleared before parsing, so a failure midway
                            // leaves it holding only the records read up to that point.
                            records.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject singleData = (JSONObject) dataArr.get(i);
                                RecordTimeData timeRecord = new RecordTimeData();
                                timeRecord.setBatchCode(singleData.optString("batchCode"));
                                timeRecord.setLast(false);
                                String beginTime = singleData.optString("beginTime");
                                timeRecord.setBeginTime(beginTime);
                                String endTime = singleData.optString("endTime");
                                timeRecord.setEndTime(endTime);
                                // Strips the minute unit and splits on the hour unit. "1小时30分钟"
                                // becomes "1小时30", then ["1","30"], giving 1*60+30 = 90; "45分钟"
                                // becomes ["45"], giving 45. A non-numeric part throws
                                // NumberFormatException and ends in onError.
                                String countTimeSum = singleData.optString("allTime").replace("分钟", "");
                                String[] hourMinuteArr = countTimeSum.split("小时");
                                int sum;
                                if (hourMinuteArr.length > 1)
                                    sum = Integer.valueOf(hourMinuteArr[0]) * 60 + Integer.valueOf(hourMinuteArr[1]);
                                else
                                    sum = Integer.valueOf(hourMinuteArr[0]);
                                timeRecord.setDurationMinutes(sum + "");
                                records.add(timeRecord);
                            }
                            // Flags only the final record, so list consumers can tell where it
                            // ends.
                            if (records != null && records.size() > 0) {
                                records.get(records.size() - 1).setLast(true);
                            }
                            // Hands back the whole response as text alongside the filled list.
                            callback.onSuccess2(true,jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
    }

    /**
     * Fetches one date's records with the same parsing as fetchRecentRecords. date is sent as
     * given, and onSuccess2 receives false as its flag.
     */
    public void fetchRecordsByDate(final List<RecordTimeData> records, String date,final RecordCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/apptable/getAppFileByDate",
                new JsonCallback() {
                    @Override
                    public void onException(String e) {
                        callback.onError(e.toString());
                    }
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            JSONArray dataArr = jsonObject.optJSONArray("data");
                            records.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject singleData = (JSONObject) dataArr.get(i);
                                RecordTimeData timeRecord = new RecordTimeData();
                                timeRecord.setBatchCode(singleData.optString("batchCode"));
                                timeRecord.setLast(false);
                                String beginTime = singleData.optString("beginTime");
                                timeRecord.setBeginTime(beginTime);
                                String endTime = singleData.optString("endTime");
                                timeRecord.setEndTime(endTime);
                                String countTimeSum = singleData.optString("allTime").replace("分钟", "");
                                String[] hourMinuteArr = countTimeSum.split("小时");
                                int sum;
                                if (hourMinuteArr.length > 1)
                                    sum = Integer.valueOf(hourMinuteArr[0]) * 60 + Integer.valueOf(hourMinuteArr[1]);
                                else
                                    sum = Integer.valueOf(hourMinuteArr[0]);
                                timeRecord.setDurationMinutes(sum + "");
                                records.add(timeRecord);
                            }
                            if (records != null && records.size() > 0) {
                                records.get(records.size() - 1).setLast(true);
                            }
                            callback.onSuccess2(false,jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
    }

    /**
     * onSuccess2 receives the response JSON as a string. single is true when fetchRecentRecords
     * produced it and false for the other two methods.
     */
    public interface RecordCallback {
        void onSuccess2(boolean single,String jsonObject);

        void onError(String errorMsg);
    }

    /**
     * Fetches statistics for the week from monday to sunday, both sent as given, and fills
     * RecordItem objects by reusing their fields.
     */
    public void fetchWeekStatistics(final List<RecordItem> items, String monday, String sunday, final RecordCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("monday", monday);
        params.put("sunday", sunday);
        //App一周睡眠数据统计
        RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/apptable/getAppFileWeekStatistics",
                new JsonCallback() {
                    @Override
                    public void onException(String e) {
                        callback.onError(e.toString());
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            JSONArray dataArr = jsonObject.optJSONArray("data");
                            items.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject singleData = (JSONObject) dataArr.get(i);
                                // RecordItem fields are reused: steps holds allTime, title holds
                                // beginTime, duration holds sleepScore and calories holds
                                // sleepScoreStatus. optInt reads allTime as a number, giving 0
                                // when the key is missing or not numeric, unlike the hour-minute
                                // text the other two methods parse.
                                RecordItem timeRecord = new RecordItem();
                                timeRecord.setSteps(singleData.optInt("allTime"));//时间长
                                timeRecord.setTitle(singleData.optString("beginTime"));
                                timeRecord.setDuration(singleData.optInt("sleepScore"));//用睡眠分数赋值
                                timeRecord.setCalories(singleData.optInt("sleepScoreStatus"));
                                items.add(timeRecord);
                            }
                            callback.onSuccess2(false,jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
    }
}
