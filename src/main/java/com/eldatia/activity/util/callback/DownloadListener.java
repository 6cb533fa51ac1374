package com.eldatia.activity.util.callback;

/**
 * 下载完成监听
 */

public interface DownloadListener {
    //下载完成
    void downloadSuccess();
}
