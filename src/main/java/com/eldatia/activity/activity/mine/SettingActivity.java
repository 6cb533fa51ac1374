/*
 * Runs the settings screen: it opens the password, version-check and about screens, toggles push
 * notifications and logs the user out. onCreate builds the views, wires the listeners and restores
 * the push switch from a stored flag that onCheckedChanged writes. The update path goes from
 * checkVersion, which asks the server whether a newer build exists, to downLoadFile, which streams
 * the package into fileApk on an OkHttp worker and reports progress through the shared
 * AppConfig.downloadProgress value. The download dialog's downloadSuccess then installs the file
 * only after hasSameSignature matches it against the running app. Logout clears stored user data
 * and credentials before returning to the login screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.HttpClientHolder;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.DownloadListener;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.SelectListener;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;
import com.eldatia.activity.util.prefs.PrefsUtils;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--设置页面
 */
public class SettingActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener{

    private Activity mActivity;

    private ImageView iv_prev;					// 返回上一页
    private RelativeLayout rl_mine_pwd;		// 修改密码
    private RelativeLayout rl_mine_clear_cash;		// 清空缓存
    private RelativeLayout rl_mine_message;		// 推送消息设置
    private RelativeLayout rl_mine_check_version;		// 软件版本更新
    private RelativeLayout rl_mine_about;		// 关于应用
    private Button btn_login_out;				// 退出登录
    private TextView tv_version;
    private SwitchButton jpush_on_off;

    /**
     * Filled by initVersion from the installed package; checkVersion sends versionCode as the
     * current build.
     */
    private int versionCode = 0;
    private String versionName = "0";
    /**
     * Set by downLoadFile and read later by downloadSuccess, tying the download to the install
     * step.
     */
    private File fileApk = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mActivity = this;
        initView();
        initData();
        initEvents();
        // The flag is written as an empty string when push is on and "OFF" when it is off, so an
        // empty value restores the switch to checked.
        if(PrefsUtils.getString2(this, "jpush_on_off").equals("")){
            jpush_on_off.setChecked(true);
        }else{
            jpush_on_off.setChecked(false);
        }
    }


    private void initView(){
        rl_mine_pwd = (RelativeLayout)findViewById(R.id.rl_mine_pwd);
        rl_mine_clear_cash = (RelativeLayout)findViewById(R.id.rl_mine_clear_cash);
        rl_mine_message = (RelativeLayout)findViewById(R.id.rl_mine_message);
        rl_mine_check_version = (RelativeLayout)findViewById(R.id.rl_mine_check_version);
        rl_mine_about = (RelativeLayout)findViewById(R.id.rl_mine_about);
        btn_login_out = (Button)findViewById(R.id.btn_login_out);
        tv_version = (TextView)findViewById(R.id.tv_version);
        jpush_on_off = (SwitchButton)findViewById(R.id.jpush_on_off);
    }

    private void initData(){

    }

    private void initEvents(){
        iv_prev = (ImageView)findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });

        rl_mine_check_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SettingCheckUpdateActivity.class));
            }
        });

        rl_mine_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pwdStatus "1" opens SettingPasswordActivity; any other value opens
                // ModifyPasswordActivity.
                if (AppConfig.pwdStatus.equals("1")){
                    startActivity(new Intent(SettingActivity.this,SettingPasswordActivity.class));
                }else{
                    startActivity(new Intent(SettingActivity.this,ModifyPasswordActivity.class));
                }

            }
        });

        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlert.openAlertDialogSelect(mActivity, "提示", "是否退出？", new SelectListener() {
                    @Override
                    public void selectOk() {
                        // Deleting all UserBean rows removes the stored login, and the BLE link is
                        // dropped; account and token are blanked before the event is posted, so
                        // any subscriber already sees the signed-out state.
                        UserBean userBean = new UserBean();
                        DbManager.getInstance().deleteAll(userBean);
                        BleConnector.getInstance().disconnect(true);
                        AppConfig.account = "";
                        AppConfig.token = "";
                        EventBus.getDefault().post("APP_LOGOUT");
                        // finishAll closes the activities ActivityStack tracks, and the new-task
                        // and clear-task flags start LoginActivity in a fresh task, so back cannot
                        // return to a signed-in screen.
                        ActivityStack.finishAll();
                        //回到登陆界面
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void selectCancel() {

                    }
                });
            }
        });

        rl_mine_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().openActivity(mActivity, AboutAppActivity.class);
            }
        });

        // The activity itself is the listener; see onCheckedChanged.
        jpush_on_off.setOnCheckedChangeListener(this);
    }

    /**
     * 获取版本号
     */
    private void initVersion() {
        PackageInfo info;
        try {
            // Flags 0 are enough because only the version fields are read; on
            // NameNotFoundException the defaults 0 and "0" stay.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        // GET_SIGNATURES makes the archive info carry the signing certificates; a file that cannot
        // be parsed gives null and fails the check, as does a package name other than this app's.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element and in order, so
            // both the count and every certificate must match.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void downLoadFile(String downLoadUrl, String path) {
        // Every call writes the same file name in the given directory, overwriting an earlier
        // download.
        fileApk = new File(path, "aSleep.apk");
        // Progress left at 100 by an earlier download would close the new dialog at once.
        AppConfig.downloadProgress = 0;
        final Request request = new Request
                .Builder()
                .url(downLoadUrl)
                .build();

        // enqueue runs the request on OkHttp's thread pool, so this method returns at once and the
        // caller learns of the end only through downloadProgress.
        HttpClientHolder.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.getInstance().error("下载失败，"+e.toString());
                // Ends the wait: the dialog closes and downloadSuccess checks the file.
                AppConfig.downloadProgress = 100;
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server sends no length; the total > 0 guard
                    // below then skips the division, and progress stays 0 until the end sets it to
                    // 100.
                    long total = response.body().contentLength();
                    long current = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(fileApk);
                    while ((len = is.read(buf)) != -1) {
                        // Example: total 4096 and 2048-byte reads give 2048*100/4096 = 50 after
                        // the first read and 100 after the second. The product is computed in
                        // long, so large files do not overflow.
                        current += len;
                        fos.write(buf, 0, len);
                        if (total > 0)
                            AppConfig.downloadProgress = (int) (current * 100 / total);
                    }
                    fos.flush();
                    // 下载完成
                    AppConfig.downloadProgress = 100;
                    Logger2.getInstance().info("下载成功");
                } catch (IOException e) {
                    Logger2.getInstance().error("下载失败，"+e.toString());
                    // The same end signal as onFailure, so the dialog still closes; the file may
                    // be partial and is checked in downloadSuccess.
                    AppConfig.downloadProgress = 100;
                } finally {
                    try {
                        // Both streams are closed even after an error; a failure while closing is
                        // only logged.
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        Logger2.getInstance().error(e.toString());
                    }
                }
            }
        });
    }

    /**
     * 检查更新
     */
    private void checkVersion(){
        Map<String, String> params = new ArrayMap<>();
        params.put("versionCode",String.valueOf(versionCode) );
        MyAlert.openDialogLoading(mActivity,true);
        RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL_1 + "/appVersion/versionUpdate",
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The loading dialog is closed only here; the failure and exception paths
                        // show their own dialogs instead.
                        MyAlert.openDialogLoading(mActivity, false);
                        try {
                            if (response != null && response.getInt("code") == 200){
                                JSONObject json = response.getJSONObject("data");
                                String state = json.getString("updateState");

                                // updateState "1" offers the new version; any other value shows
                                // the up-to-date message.
                                if( state .equals("1")){
                                    final String url = json.getString("url");
                                    final String upVersionName = json.getString("versionName");
                                    final String versionCodeStr =json.getString("versionCode");
                                    MyAlert.openAlertDialogSelect(mActivity, "提示", "新版本V"+upVersionName+"，是否升级？", new SelectListener() {
                                        @Override
                                        public void selectOk() {
                                            // The package is saved in the directory that
                                            // FileManager returns from getMusicDir.
                                            String path = FileManager.getInstance().getMusicDir(mActivity);
                                            /**
                                             * 下载APK并逐渐显示
                                             */
                                            downLoadFile(url, path);
                                            // 更新UI
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // downloadSuccess is reached when the wait ends on
                                                    // both success and failure, so it checks the file
                                                    // itself before installing.
                                                    MyAlert.openDialogDownloading(mActivity, new DownloadListener() {
                                                        @Override
                                                        public void downloadSuccess() {
                                                            // Existence plus a signature match guard the
                                                            // install; a missing, partial or differently signed
                                                            // package shows the failure message instead.
                                                            if (fileApk != null && fileApk.exists() && hasSameSignature(fileApk)) {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                Uri uri;
                                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ //判断版本大于等于7.0
                                                                    // 生成文件的uri，并对其授权
                                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                                    // The authority string must match the FileProvider
                                                                    // declared in the app manifest, or getUriForFile
                                                                    // throws.
                                                                    uri = FileProvider.getUriForFile(mActivity, "com.eldatia.activity.FileProvider", fileApk);
                                                                }else{
                                                                    uri = Uri.fromFile(fileApk);
                                                                }
                                                                intent.setDataAndType(uri,
                                                                        "application/vnd.android.package-archive");
                                                                startActivity(intent);
                                                            } else {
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
                                // Any code other than 200 shows the server's code and message.
                                AppUtils.getInstance().showErrorDialog(mActivity, response.getInt("code"), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply missing a field ends here and shows the parse message in a
                            // dialog.
                            AppUtils.getInstance().showMessageDialog(mActivity, e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    public void onStart() {

                    }

                    @Override
                    public void onFailure(String message) {
                        AppUtils.getInstance().showLoadingAlert(mActivity, message);
                    }

                    @Override
                    public void onException(String message) {
                        AppUtils.getInstance().showMessageDialog(mActivity, message);
                    }
                });

    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The switch is on view id so the listener could serve more switches; only jpush_on_off is
        // handled.
        switch (view.getId()) {
            case R.id.jpush_on_off:
                if( isChecked){
                    // resumePush and stopPush change the push service state, and the stored flag
                    // lets onCreate show the matching switch position next time.
                    JPushInterface.resumePush(getApplicationContext());
                    PrefsUtils.putString(this, "jpush_on_off", "");
                }else{
                    JPushInterface.stopPush(getApplicationContext());
                    PrefsUtils.putString(this, "jpush_on_off", "OFF");
                }
                break;
        }
    }
}
