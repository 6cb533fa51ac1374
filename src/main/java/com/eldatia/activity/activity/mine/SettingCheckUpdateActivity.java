/*
 * Shows the installed app's version name and the newest version Bugly Beta currently reports, and
 * lets the user ask Beta for an upgrade check. onCreate binds the views, then initVersion reads
 * versionCode and versionName from the PackageManager and passes control to initData, which fills
 * the check-version label from Beta.getUpgradeInfo(). The software-version row triggers
 * Beta.checkUpgrade, while the firmware-version row only shows a fixed "already latest" toast.
 * loadUpgradeInfo logs every field of Beta's upgrade info, then compares the stored local
 * versionCode with the server's to choose between showing "latest" and checking again.
 */
package com.eldatia.activity.activity.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.ToastUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

/**
 * 检查更新
 */
public class SettingCheckUpdateActivity extends BaseActivity {


    private RelativeLayout rl_firmware_version, rl_soft_version;

    private TextView tv_version;
    private TextView mTvCheckVersion;
    /**
     * Stays 0, and versionName stays "0", if the package lookup fails, so the comparison in
     * loadUpgradeInfo then treats the app as the lowest version.
     */
    private int versionCode = 0;
    private String versionName = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_check_update);

        tv_version = findViewById(R.id.tv_version);
        mTvCheckVersion = findViewById(R.id.tv_check_version);
        // Must run after mTvCheckVersion is found, because initVersion calls initData, which
        // writes to that label.
        initVersion();

        ImageView iv_prev = findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_firmware_version=findViewById(R.id.rl_firmware_version);
        rl_firmware_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(SettingCheckUpdateActivity.this,"已是最新版本！",Toast.LENGTH_SHORT).show();
            }
        });

        rl_soft_version=findViewById(R.id.rl_soft_version);
        rl_soft_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Hands the whole check to Beta; this handler does not read its outcome.
               Beta.checkUpgrade(true,false);
            }
        });

    }
    /**
     * 手动检查更新
     */
    private void loadUpgradeInfo() {
        // Returns without doing anything if the label has not been bound yet.
        if (mTvCheckVersion == null) return;
        //获取更新对象
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // No upgrade info from Beta is shown as already up to date and logged.
        if (upgradeInfo == null) {
            ToastUtil.show("已是最新版本");
            Logger2.getInstance().log("upgradeInfo", "无升级信息");
            return;
        }
        String id = "id: " + upgradeInfo.id;
        String title = "标题: " + upgradeInfo.title;
        String upgradeMsg = "升级说明: " + upgradeInfo.newFeature;
        // These locals shadow the versionCode and versionName fields, so the comparison below must
        // use this.versionCode to reach the installed version.
        String versionCode = "versionCode: " + upgradeInfo.versionCode;
        String versionName = "versionName: " + upgradeInfo.versionName;
        String createTime = "发布时间: " + upgradeInfo.publishTime;
        String upgradeMd5 = "安装包Md5: " + upgradeInfo.apkMd5;
        String upgradeUrl = "安装包下载地址: " + upgradeInfo.apkUrl;
        String upgradeSize = "安装包大小: " + upgradeInfo.fileSize;
        String popInterval = "弹窗间隔（ms）: " + upgradeInfo.popInterval;
        String popTimes = "弹窗次数: " + upgradeInfo.popTimes;
        String releaseType = "发布类型（0:测试 1:正式）: " + upgradeInfo.publishType;
        String upgradeType = "弹窗类型（1:建议 2:强制 3:手工）: " + upgradeInfo.upgradeType;
        String imageUrl = "图片地址：" + upgradeInfo.imageUrl;

        Logger2.getInstance().log("upgradeInfo", id + "\n" + title + "\n" + upgradeMsg + "\n" + versionCode + "\n" + versionName + "\n" + createTime + "\n" + upgradeMd5 + "\n" + upgradeUrl + "\n" + upgradeSize + "\n" + popInterval + "\n" + popTimes + "\n" + releaseType + "\n" + upgradeType + "\n" + imageUrl);

        //本地版本高于服务器版本时视为最新，否则重新检查更新
        if (this.versionCode > upgradeInfo.versionCode) {
            // Example: installed versionCode 12 against a server versionCode 11 shows "latest"; an
            // equal or higher server code, such as 12 or 13, triggers another Beta check.
            mTvCheckVersion.setText("已是最新版本");
        } else {
            Beta.checkUpgrade(true, false);
        }
    }
    private void initVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // After a failed package lookup this shows "0" as the current version.
        tv_version.setText("当前版本号: " + versionName);
        initData();
    }
    private void initData() {
        UpgradeInfo info= Beta.getUpgradeInfo();
        // Reads only the upgrade info Beta already holds and starts no check, so the label
        // reflects what Beta has when this screen opens.
        if (info== null){
            mTvCheckVersion.setText("已是最新");
        }else{
            mTvCheckVersion.setText("最新版本："+info.versionName);
        }

    }



}
