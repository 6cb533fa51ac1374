/*
 * Shows the installed version and runs an update check. A tap on the check row posts the current
 * versionCode to the server. If the server reports an update, the user is asked to confirm; the
 * APK is then downloaded in the background while a downloading dialog opens on the UI thread. When
 * that dialog reports success, the installer is launched only if the file carries this app's
 * package name and signing certificates. The download callback and the dialog share the fileApk
 * field and the static AppConfig.downloadProgress value.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.HttpClientHolder;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.DownloadListener;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.SelectListener;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAppActivity extends BaseActivity {

    private Activity mActivity;
    private ImageView iv_prev;

    private TextView tv_version;
    private LinearLayout ll_checkVersion;

    /**
     * Filled by initVersion, which init calls at its end, so it is set before any tap. If the
     * package lookup fails, these defaults stay, the server is sent "0", and the label reads "V0".
     */
    private int versionCode = 0;
    private String versionName = "0";

    /**
     * Set by downLoadFile and read later in downloadSuccess. It stays null until the first
     * download starts.
     */
    private File fileApk = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about_app);

        // Kept so the anonymous listeners below can reach the activity, since inside them "this"
        // is the listener.
        mActivity = this;
        init();
    }

    private void init(){
        iv_prev = findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                finish();
            }
        });

        tv_version = findViewById(R.id.tv_version);
        ll_checkVersion = findViewById(R.id.ll_check_version);
        ll_checkVersion.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // The code is sent as text, so an installed versionCode of 12 goes out as "12".
                Map<String, String> params = new ArrayMap<>();
                params.put("versionCode", String.valueOf(versionCode));

                MyAlert.openDialogLoading(mActivity, true);
                RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL_1 + "/appVersion/versionUpdate", new JsonCallback() {
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        MyAlert.openDialogLoading(mActivity, false);
                        try{
                            // Only code 200 counts as a reply. Any other code opens an error
                            // dialog with the server's message.
                            if(result != null && result.getInt("code") == 200){
                                JSONObject data = result.getJSONObject("data");
                                String updateState = data.getString("updateState");
                                // Only the string "1" leads to the upgrade prompt; any other value
                                // means the app is current. A missing key throws JSONException,
                                // which is caught below.
                                if(updateState.equals("1")){
                                    final String url = data.getString("url");
                                    String versionName = data.getString("versionName");
                                    // Reads the key so that a reply without it fails with
                                    // JSONException like the other keys.
                                    data.getString("versionCode");
                                    MyAlert.openAlertDialogSelect(mActivity, "提示", "新版本V" + versionName + "，是否升级？", new SelectListener() {
                                        @Override
                                        public void selectOk() {
                                            // The APK goes into the directory FileManager returns
                                            // for music, under the fixed name set in downLoadFile.
                                            String path = FileManager.getInstance().getMusicDir(mActivity);
                                            // Returns at once because the request is only
                                            // enqueued. The dialog below is opened while bytes are
                                            // still arriving.
                                            downLoadFile(url, path);
                                            // Posts the dialog to the UI thread; runOnUiThread
                                            // runs it at once if already on that thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyAlert.openDialogDownloading(mActivity, new DownloadListener() {
                                                        @Override
                                                        public void downloadSuccess() {
                                                            // A failed request leaves no file or a partial one.
                                                            // A partial file, or one from another package or
                                                            // signer, fails isSignedLikeThisApp, so every such
                                                            // case ends in the same failure message.
                                                            if(fileApk != null && fileApk.exists() && isSignedLikeThisApp(fileApk)){
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                // The installer starts in its own task, since it is
                                                                // launched from a callback rather than a normal
                                                                // navigation.
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                Uri mUri=null;
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                                    mUri= FileProvider.getUriForFile(mActivity, "com.eldatia.activity.FileProvider",fileApk);
                                                                }else {
                                                                    mUri=Uri.fromFile(fileApk);
                                                                }
                                                                intent.setDataAndType(mUri,
                                                                        "application/vnd.android.package-archive");
                                                                startActivity(intent);
                                                            }else{
                                                                MyAlert.openAlertDialogMsg(mActivity, "文件下载失败");
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                        }

                                        @Override
                                        public void selectCancel() {

                                        }
                                    });
                                }else{
                                    MyAlert.openAlertDialogMsg(mActivity, "当前已是最新版本");
                                }
                            }else{
                                // Error path for any code other than 200, showing the server's own
                                // message.
                                AppUtils.getInstance().showErrorDialog(mActivity, result.getInt("code"), result.getString("message"));
                            }
                        }catch (JSONException ex){
                            AppUtils.getInstance().showMessageDialog(mActivity, ex.getMessage());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // Transport failure: the error text is shown instead of the reply.
                        AppUtils.getInstance().showLoadingAlert(mActivity, errMsg);
                    }

                    @Override
                    public void onException(String result) {
                        AppUtils.getInstance().showMessageDialog(mActivity, result);
                    }
                });
            }
        });

        initVersion();
    }

    /**
     * Reads this app's own PackageInfo with no extra flags. On NameNotFoundException it keeps the
     * field defaults.
     */
    private void initVersion(){

        //获取packagemanager的实例
        PackageManager packageManager = mActivity.getPackageManager();
        //获取当前应用的版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mActivity.getPackageName(),0);
            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // For example, versionName "1.2.3" shows as "1、版本号 V1.2.3".
        tv_version.setText("1、版本号 V" + versionName);
    }

    public void createNotification(Activity activity) {
    }

    /**
     * Returns true only if the archive parses, has at least one signature, names the same package
     * as this app, and its set of signatures equals the installed one. Comparing sets ignores
     * order and repeats, and Signature compares by its bytes. An unreadable or truncated file
     * makes getPackageArchiveInfo return null, so the result is false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mActivity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The app looking up its own package should not fail. If it does, the APK is rejected.
            return false;
        }
    }


    /**
     * Each call overwrites the same aSleep.apk in the given directory. The request goes through
     * the shared OkHttp client and is enqueued, so both callbacks run on an OkHttp worker thread,
     * not the UI thread.
     */
    public void downLoadFile(String url, String path) {
        String fileName = "aSleep.apk";
        //创建存储文件
        fileApk = new File(path, fileName);
        // Progress left at 100 by an earlier download would close the new dialog at once.
        AppConfig.downloadProgress = 0;
        //创建请求
        final Request request = new Request.Builder()
                .url(url)
                .build();
        HttpClientHolder.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.getInstance().error("下载失败，" + e.toString());
                // Ends the wait: the dialog closes and downloadSuccess checks the file.
                AppConfig.downloadProgress = 100;

            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                // The body is copied in chunks of 2048 bytes.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // contentLength is -1 when the server sends no length. In that case the guard
                // below skips updates, and progress jumps from 0 to 100 at the end.
                long total = response.body().contentLength();
                long current = 0;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(fileApk);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        if (total > 0)
                            AppConfig.downloadProgress = (int)(current * 100/total);
                    }
                    fos.flush();
                    // Set only after the whole body is written and flushed, so a result of 100
                    // here means the file is complete.
                    AppConfig.downloadProgress = 100;
                    Logger2.getInstance().info("下载成功");

                } catch (IOException e) {
                    Logger2.getInstance().error("下载失败，" + e.toString());
                    // A failed read also reports 100. This ends the wait and leaves the decision
                    // to the file check in downloadSuccess.
                    AppConfig.downloadProgress = 100;
                } finally {
                    // Both streams are closed separately with null checks, since either may not
                    // have been opened when the exception hit.
                    try {
                        if (is != null)
                            is.close();
                        if(fos != null)
                            fos.close();
                    } catch (IOException e) {
                        Logger2.getInstance().error(e.toString());
                    }
                }
            }
        });
    }
}
