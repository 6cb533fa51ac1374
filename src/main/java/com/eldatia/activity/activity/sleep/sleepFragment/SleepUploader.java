/*
 * Queues recorded sleep data files in the app's external "data" directory and uploads them one at
 * a time, oldest first. saveAndUpload renames a finished file into that directory as
 * "<millis>_<batchCode>" and starts a chain unless the static uploading flag says one is running.
 * In the chain, startUpload picks the oldest file and requestToken asks the server for storage
 * credentials. tokenCallback then uploads the file through OssTransferManager, uploadCallback
 * reports completion, and completeCallback sends message 1 to uploadHandler, which deletes the
 * file and calls startUpload again. The chain ends when the directory is empty or any step fails;
 * both cases clear the flag and send message 4. uploadState separately posts a sleep state and
 * keeps the batch code the server returns.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.OssTransferManager;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepUploader {
    /**
     * Second underscore-separated part of currentFile's name, sent as batchCode in the token
     * request.
     */
    private String fileBatch = "";
    /**
     * Remote name of the current upload, built in startUpload and used both in the storage object
     * path and in the uploadComplete report.
     */
    private String fileName;
    /**
     * Starts at 0 for each instance and rises by one after each confirmed upload; it becomes the
     * three-digit prefix of fileName.
     */
    private int sequenceNo;
    private String appCode = "201811265";
    /**
     * Taken from the getToken reply and echoed back in the uploadComplete request for the same
     * file.
     */
    private String fileId = "";
    private int deviceType = 269;
    private int retryIndex = -1;
    /**
     * Local name of the file being uploaded; it is deleted only after uploadComplete succeeds, so
     * a failed upload leaves it queued for the next chain.
     */
    private String currentFile;
    private String fileType = "w";
    private String statusText = "";
    /**
     * Queue directory, resolved once per instance. Every file in it counts as pending, and each
     * name must start with a millisecond number before an underscore, because startUpload parses
     * that prefix.
     */
    private String dataDir = MyApplication.getAppContext().getExternalFilesDir("data").getPath();
    private SleepAidController listener;
    /**
     * Static and shared by all instances. saveAndUpload treats "abc" as "no batch yet" and
     * replaces it with a fresh UUID code; a code-200 reply to uploadState replaces it with the
     * server's code.
     */
    public static String batchCode = "abc";
    /**
     * Latest directory listing, refreshed by startUpload and by countPending.
     */
    private ArrayList<String> pendingFiles;
    /**
     * Static, so every instance shares it. It is true from startUpload until the directory is
     * empty or a step fails, and saveAndUpload starts a chain only while it is false.
     */
    private static AtomicBoolean uploading = new AtomicBoolean(false);
    private JSONObject response;
    private Activity activity;
    public boolean paused = false;

    public SleepUploader(Activity activity) {
        this.activity = activity;
    }

    public SleepUploader(Activity activity, SleepAidController listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Handles the getToken reply. On code 200 it builds the object name from the server's filePath
     * plus fileName and uploads dataDir/currentFile using the temporary credentials in data. Any
     * other code shows the server's message. Each failure path here clears uploading and sends
     * message 4 so the indicator hides later.
     */
    JsonCallback tokenCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            response = json;
            try {
                if (response != null && response.getInt("code") == 200) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        fileId = data.getString("fileId");
                        String ossName = data.getString("filePath") + fileName;
                        OssTransferManager.getInstance()
                                .uploadFile(activity, data.getString("endpoInt"), data.getString("accessKeyId"), data.getString("accessKeySecret"), data.getString("bucketName"), ossName, data.getString("securityToken"), dataDir + File.separator + currentFile, uploadCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploading.set(false);
                        uploadHandler.sendEmptyMessage(4);
                    }
                } else {
                    uploading.set(false);
                    uploadHandler.sendEmptyMessage(4);
                    AppUtils.getInstance()
                            .showErrorDialog(activity, response.getInt("code"), response.getString("message"));
                }
            } catch (Exception e) {
                uploading.set(false);
                uploadHandler.sendEmptyMessage(4);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String failure) {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }

        @Override
        public void onException(String exception) {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Runs after the storage upload succeeds and reports fileId and fileName to uploadComplete
     * with code "200". The local file stays on disk until that report is answered.
     */
    JsonCallback uploadCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            Map<String, String> data = new HashMap<>();
            data.put("code", String.valueOf(200));
            data.put("fileId", fileId);
            data.put("fileName", fileName);
            RequestUtils.getInstance()
                    .postJsonBody(data, AppConfig.SERVER_URL + "/apptable/uploadComplete", completeCallback);
        }

        @Override
        public void onFailure(String failure) {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }

        @Override
        public void onException(String exception) {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Success sends message 1 while uploading is still true. Any saveAndUpload call in the
     * meantime only adds its file to the directory, and the next listing picks that file up.
     */
    JsonCallback completeCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            uploadHandler.sendEmptyMessage(1);
        }

        @Override
        public void onFailure(String failure) {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }

        @Override
        public void onException(String exception) {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Handles the reply to uploadState. A code-200 reply stores the server's batchCode, so later
     * saveAndUpload calls name files with it instead of generating a UUID. Any other outcome only
     * shows a dialog and leaves batchCode at "abc", which uploadState set, so the next
     * saveAndUpload generates a new code.
     */
    JsonCallback stateCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            try {
                if (json != null && json.getInt("code") == 200) {
                    JSONObject data = json.getJSONObject("data");
                    batchCode = data.getString("batchCode");
                } else {
                    AppUtils.getInstance()
                            .showErrorDialog(activity, json.getInt("code"), json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.getInstance()
                        .showMessageDialog(activity, e.getMessage());
            }
        }

        @Override
        public void onFailure(String failure) {
            AppUtils.getInstance()
                    .showLoadingAlert(activity, failure);
        }

        @Override
        public void onException(String exception) {
            AppUtils.getInstance()
                    .showMessageDialog(activity, exception);
        }
    };

    // 1: file uploaded, delete it and continue; 4: upload stopped, hide later; 5: hide the upload indicator
    Handler uploadHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the Looper of the thread
        // that constructs the SleepUploader; startUpload calls made from message 1 run on that
        // thread too.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Incremented before the next startUpload so the next file's name gets the next
                // prefix, for example "000" and then "001".
                sequenceNo++;
                if (!"".equals(currentFile)) {
                    // Resolves the same directory as dataDir. Deleting only at this point, after
                    // the server confirmed the file, keeps files whose upload failed in the queue.
                    FileManager.getInstance()
                            .deleteFile(new File(MyApplication.getAppContext().getExternalFilesDir("data").getPath() + File.separator + currentFile));
                }
                // Relists the directory, so files renamed in while this one was uploading are
                // picked up; an empty listing ends the chain with message 4.
                startUpload();
            } else if (msg.what == 4) {
                // Waits 5000 ms before the hide message is sent.
                sendEmptyMessageDelayed(5, 5000);
            } else if (msg.what == 5) {
                EventBus.getDefault()
                        .post("hide_upload");
            }
        }
    };

    /**
     * Acts only on a code-200 reply whose data type contains "download". It logs the objectKey and
     * starts a storage download with the credentials from the same reply.
     */
    JsonCallback downloadCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            try {
                if (json != null && json.getInt("code") == 200) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null && data.getString("type")
                                .contains("download")) {
                            String objectKey = data.getString("objectKey");
                            String token = data.getString("securityToken");
                            Logger2.getInstance()
                                    .log("objectKey1:" + objectKey);
                            OssTransferManager.getInstance()
                                    .downloadFile(activity, data.getString("endpoInt"), data.getString("accessKeyId"), data.getString("accessKeySecret"), data.getString("bucketName"), objectKey, token, "", new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject json) {
                                        }

                                        @Override
                                        public void onFailure(String failure) {

                                        }

                                        @Override
                                        public void onException(String exception) {

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.getInstance()
                            .showErrorDialog(activity, json.getInt("code"), json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String failure) {
            AppUtils.getInstance()
                    .showLoadingAlert(activity, failure);
        }

        @Override
        public void onException(String exception) {

        }
    };

    /**
     * Resets batchCode to "abc" before posting, so every request carries "abc". The shared code
     * stays "abc" unless stateCallback gets a code-200 reply.
     */
    protected void uploadState(String state) {
        batchCode = "abc";
        Map<String, String> param = new HashMap<>();
        param.put("state", state);
        param.put("appCode", appCode);
        param.put("batchCode", batchCode);
        RequestUtils.getInstance()
                .postJsonBody(param, AppConfig.SERVER_URL + "/apptable/uploadSleepState", stateCallback);
    }

    /**
     * Lists dataDir again and returns the number of files, or 0 while pendingFiles is null. If the
     * listing throws, pendingFiles keeps the previous listing and its size is returned, and the
     * shared uploading flag is cleared.
     */
    public int countPending() {
        int pending = 0;
        try {
            pendingFiles = FileManager.getInstance()
                    .listFileNames(dataDir);
        } catch (Exception e) {
            e.printStackTrace();
            uploading.set(false);
        }
        if (pendingFiles != null) {
            pending = pendingFiles.size();
        }
        return pending;
    }

    /**
     * Renaming the file to "<millis>_<batchCode>" is what queues it: startUpload orders files by
     * the millis part and sends the batch part with the token request. A batch code is generated
     * first if batchCode still holds "abc".
     */
    protected void saveAndUpload(String fileName) {
        if ("abc".equals(batchCode)) {
            batchCode = newBatchCode();
        }
        File temp = new File(fileName);
        temp.renameTo(new File(dataDir + File.separator + System.currentTimeMillis() + "_" + batchCode));
        // If a chain is already running, the renamed file waits in the directory until that
        // chain's next listing.
        if (!uploading.get()) {
            startUpload();
        }
    }

    /**
     * Sets the flag before listing, so saveAndUpload calls during the network steps don't start a
     * second chain. A listing failure leaves pendingFiles null and falls into the empty-directory
     * branch, which clears the flag and sends message 4.
     */
    public void startUpload() {
        uploading.set(true);
        try {
            pendingFiles = FileManager.getInstance()
                    .listFileNames(dataDir);
        } catch (Exception e) {
            e.printStackTrace();
            pendingFiles = null;
            uploading.set(false);
        }
        if (pendingFiles != null && pendingFiles.size() > 0) {
            // Compares the millis prefixes as numbers. As strings, "1000_b" would sort before
            // "200_a"; as numbers, 200 comes first, so the oldest file is always taken.
            Collections.sort(pendingFiles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return Long.compare(Long.parseLong((((String) o1).split("_")[0])), Long.parseLong((((String) o2).split("_")[0])));
                }
            });
            currentFile = pendingFiles.get(0);
            // For example, sequenceNo 7 gives the prefix "007"; %03d pads to three digits, and
            // larger numbers such as 1000 print in full.
            fileName = String.format("%03d", sequenceNo) + "AndroidMe" + AppUtils.getInstance()
                    .formatTime(Long.parseLong(currentFile.split("_")[0])) + ".txt";
            fileBatch = currentFile.split("_")[1];
            requestToken();
        } else {
            uploading.set(false);
            uploadHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Sends the current file's batch code and appCode to getToken; the reply goes to
     * tokenCallback.
     */
    private void requestToken() {
        Map<String, String> param = new HashMap<>();
        param.put("batchCode", fileBatch);
        param.put("appCode", appCode);
        RequestUtils.getInstance()
                .postJsonBody(param, AppConfig.SERVER_URL + "/apptable/getToken", tokenCallback);
    }

    /**
     * A random UUID string has 36 characters including four hyphens; removing the hyphens leaves
     * 32 hex digits.
     */
    public static String newBatchCode() {
        return UUID.randomUUID()
                .toString()
                .replace("-", "");
    }
}
