/*
 * Moves files between the device and an Alibaba Cloud OSS bucket using temporary STS credentials
 * supplied by the caller. Each transfer builds its own client through createOssClient; the
 * stateless singleton only groups the calls. uploadFile sends a local file asynchronously and
 * reports through JsonCallback. downloadFile fetches a music archive synchronously, saves it as
 * music.zip, unzips it into the music directory and then reports success or an exception.
 */
package com.eldatia.activity.util;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import java.io.File;
import java.io.InputStream;

/**
 * 阿里云oss服务器文件传输和上传
 */
public class OssTransferManager {

    private static OssTransferManager instance;

    private OssTransferManager() {

    }

    public static OssTransferManager getInstance() {
        if (instance == null) {
            synchronized (OssTransferManager.class) {
                if (instance == null) {
                    instance = new OssTransferManager();
                }
            }
        }
        return instance;
    }

    /**
     *    OSS 上传文件
     */
    public  void uploadFile(Activity activity, String endpoint,String accessKeyId, String accessKeySecretid, String bucketName, String ossFilePath, String securityToken, String uploadFilePath,  final JsonCallback callback) {
        // 创建OSS实例
        OSSClient oss = createOssClient( activity ,  endpoint,accessKeyId, accessKeySecretid,  securityToken);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest( bucketName,  ossFilePath, uploadFilePath);
        // The try covers only building and starting the upload; failures after the request has
        // started arrive in onFailure below instead.
        try {
            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Progress is only logged; the sizes are not passed on to the caller.
                    Logger2.getInstance().log("文件上传中......");
                }
            });
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result2) {
                    Logger2.getInstance().log("文件上传完成");
                    // The upload result is not passed on; callers receive null.
                    callback.onSuccess(null);
                }
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    callback.onFailure("文件上传失败");
                    // Each failure appends a line to the log file in the app's external log
                    // directory. If either exception is missing, it shows up as the text null in
                    // that line.
                    FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath() ,AppConfig.logFileName, "oss失败  "+(clientException != null ? clientException.getMessage() : null) + "   " + (serviceException != null ? serviceException.getMessage() : null));
                }

            });
        } catch (Exception e) {
            // Reports exceptions thrown while the upload is being started, then also writes them
            // to the log file.
            callback.onFailure(e.getMessage());
            FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath() ,AppConfig.logFileName, "oss异常  "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 支持STS接入的oss客户端
     */
    private OSSClient createOssClient(Context context, String endpoint,String accessKeyId, String accessKeySecretid, String securityToken) {
        // 客户端超时、并发与重试配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15*1000);
        conf.setSocketTimeout(15*1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // 使用STS临时凭证
         OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecretid,securityToken);

        // OSSStsTokenCredentialProvider signs requests with the temporary key id, secret and
        // security token, so calls fail once that token expires.
        OSSClient oss = new OSSClient(context, endpoint, credentialProvider);
        return oss;
    }

    /**
     *   从阿里云服务器拉取音乐包 并解压
     */
    public void downloadFile(final Activity activity, String endpoint,String accessKeyId, String accessKeySecretid, String bucketName, String ossFilePath, String securityToken, final String uploadFilePath, final JsonCallback callback) {
        // Downloads synchronously through getObject, so this method blocks until the archive is
        // saved and unzipped. It must run off the main thread, where Android rejects network
        // calls.
        GetObjectRequest getRequest = new GetObjectRequest(bucketName, ossFilePath);
        getRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest getObjectRequest, long currentSize, long totalSize) {
                // Percentage of bytes received, truncated: 512 of 2048 bytes gives 25.0, so 25.
                double progress = (double)currentSize / totalSize* 100;
                int progress3 = (int)progress;
                Logger2.getInstance().logError("OSS文件下载进度："+progress3+"%");
                // AppConfig.downloadProgress is written only when the whole-percent value changes.
                if (AppConfig.downloadProgress != progress3) {
                    AppConfig.downloadProgress = progress3;
                }
            }
        });
        // oss客户端
        OSSClient oss = createOssClient( activity , endpoint,accessKeyId, accessKeySecretid, securityToken);
        try {
            InputStream is = oss.getObject(getRequest).getObjectContent();
            File file = FileManager.getInstance().saveStream(activity,is ,"music.zip");
            // If saveStream returns null or the file does not exist, onException is called.
            if (file != null && file.exists()){
                Logger2.getInstance().log("文件下载完成"+ossFilePath);
                // Unzips into FileManager's music directory and passes uploadFilePath through as
                // the third argument; success is reported only after unzip returns.
                ZipUtils.unzip(file.getAbsolutePath(), FileManager.getInstance().getMusicDir(activity),  uploadFilePath);
                Logger2.getInstance().log("文件解压完成"+ossFilePath);
                callback.onSuccess(null);
                ToastUtil.showToast(activity,"音乐文件下载成功");
            } else {
                Logger2.getInstance().logError("音乐包保存失败："+ossFilePath);
                callback.onException("音乐包保存失败");
            }
        } catch (ClientException e) {
            // Local exception, such as invalid arguments.
            e.printStackTrace();
            // ClientException covers local failures such as bad arguments or network errors, and
            // ServiceException an error reply from OSS. All three catch branches show a toast, log
            // the message and call onException.
            ToastUtil.showToast(activity,"服务器异常"+e.getMessage());
            Logger2.getInstance().logError("音乐包下载异常："+e.getMessage());
            callback.onException(e.getMessage());
        } catch (ServiceException e) {
            // Service exception.
            e.printStackTrace();
            ToastUtil.showToast(activity,"服务器异常"+e.getMessage());
            Logger2.getInstance().logError("音乐包下载异常："+e.getMessage());
            callback.onException(e.getMessage());
        } catch (Exception e){
            e.printStackTrace();
            ToastUtil.showToast(activity,"服务器异常"+e.getMessage());
            Logger2.getInstance().logError("音乐包下载异常："+e.getMessage());
            callback.onException(e.getMessage());
        }
    }

}
