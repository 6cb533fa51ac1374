// Stand-in for Bugly's Beta upgrade service (com.tencent.bugly.beta): the strategy of a published upgrade.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String id, title, newFeature, versionName, apkMd5, apkUrl, imageUrl;
    public int versionCode, publishType, upgradeType, popTimes;
    public long publishTime, fileSize, popInterval;
}
