/*
 * Sends authenticated HTTP requests through the shared OkHttpClient and turns the server's JSON
 * envelope into JsonCallback results. The POST wrappers all funnel into postJsonBody and the GET
 * wrappers into getWithParams. Both build a request carrying the Authorization and uid headers
 * from AppConfig and pass it to enqueueRequest. enqueueRequest checks connectivity, enqueues the
 * call and maps a code of 200 to onSuccess and any other code to onFailure. uploadImage and
 * submitFeedback send multipart bodies with their own response handling, and downloadToFile
 * streams a response body to disk through DownloadListener.
 */
package com.eldatia.activity.util;

import com.eldatia.activity.R;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.error.ErrorMessages;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交请求数据工具类
 */
public class RequestUtils {

    private RequestUtils() {  }
    static private RequestUtils instance = null;

    /**
     * Lazy singleton checked twice, the second time under the class lock; the instance holds no
     * per-request state.
     */
    static public RequestUtils getInstance() {
        if (instance == null) {
            synchronized (RequestUtils.class) {
                if (instance == null) {
                    instance = new RequestUtils();
                }
            }
        }
        return instance;
    }
    //本地测试url
    private final String    baseUrl = "http://192.168.0.252:8080/";

    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     *  POST  提交json数据
     */
    public void postJson(String url, JsonCallback callback) {
            // Posts an empty map, so the request body is the JSON text {}.
            Map<String, String> params = new HashMap<>();
            postJsonBody(params, url, callback);
    }

    /** Json POST of a map of mixed values (pageNum/pageSize ints): same as postJsonBody. */
    public void postJsonParams(Map<String, Object> params, String url, JsonCallback callback) {
        postJsonBody(params, url, callback);
    }

    /**
     * Json POST提交。
     * @param params 参数map
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void postJsonBody(Map<String, ?> params , String url ,final JsonCallback  callback) {
        // JSONObject数据
        JSONObject jsonParams = new JSONObject(params);

        OkHttpClient client = HttpClientHolder.getHttpClient();

        // The map becomes a JSON object body, e.g. {pageNum=1, name=a} is sent as
        // {"pageNum":1,"name":"a"}, with no guaranteed key order.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
        // OkHttp's addHeader throws NullPointerException for a null value, so AppConfig.token and
        // AppConfig.uid must be set before any request is built.
        Request request = new Request.Builder()
                .addHeader("Authorization", AppConfig.token)
                .addHeader("uid", AppConfig.uid)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();

        Logger2.getInstance().log("RequestUtils","url = "+url);

        enqueueRequest(client, request, callback);
    }

    /**
     * Json POST提交（String参数）。
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void postFormParams(Map<String, String> formParams, String url, final JsonCallback callback) {
        // Sends a JSON body through postJsonBody, not a url-encoded form.
        postJsonBody(formParams, url, callback);
    }

    /**
     * Json POST提交（Object参数）。
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void postFormObjects(Map<String, Object> params, String url, final JsonCallback callback) {
        postJsonBody( params,  url, callback);
    }
    /**
     * Json POST提交（String参数）。
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void postWithStringParams(Map<String, String> params, String url, final JsonCallback callback) {
        postJsonBody( params,  url, callback);
    }
    /**
     * Json POST提交（Object参数）。
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void postJsonObjects(Map<String, Object> params, String url, final JsonCallback callback) {
        postJsonBody( params,  url, callback);
    }
    /**
     * GET提交，参数拼接到url中。
     * @param params 参数
     * @param url 不带参数的URL
     */
    public void getWithParams(Map<String, String> params,String url, final JsonCallback callback) {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }

        OkHttpClient client = HttpClientHolder.getHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization",AppConfig.token)
                .addHeader("uid",AppConfig.uid)
                .url(urlBuilder.build())
               .build();
        // Logs the URL without its query parameters.
        Logger2.getInstance().log("RequestUtils","url = "+url);

        enqueueRequest(client, request, callback);
    }
    /**
     * 不接参数 POST提交。
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void postJsonUrl(String url, final JsonCallback callback) {
        postJson(url, callback);
    }
    /**
     * GET不接参数提交。
     * @param url 不带参数的URL
     */
    public void getRequest( String url, final JsonCallback callback) {
        // An empty map leaves the URL unchanged.
        getWithParams( new HashMap<>(),  url, callback);
    }

    // 公共方法：使请求加入队列
    private void enqueueRequest(OkHttpClient client, Request request, final JsonCallback callback) {
        // Without a network, onException runs at once on the caller's thread. Every other outcome
        // below arrives later on an OkHttp worker thread, so callers that touch views must switch
        // to the main thread.
        if (!CommonUtil.isNetworkAvailable(MyApplication.getAppContext())){
            callback.onException(MyApplication.getAppContext().getString(R.string.network_unavailable));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as timeouts or refused connections are turned into a
                // readable message by ErrorMessages.
                callback.onFailure(ErrorMessages.getErrorMessage(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; it can be read only once.
                String responseData = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseData);
                    // optInt returns 0 when code is missing or not a number, so such replies take
                    // the failure branch. For example {"code":500,"message":"busy"} calls
                    // onFailure with the message resolved for 500.
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    Logger2.getInstance().log("RequestUtils","msg = "+msg+",code = "+code);
                    if (code == 200) {
                        callback.onSuccess(json);
                    } else {
                        // 4031/4032 通知需要重新登录
                        if (code == 4032 || code == 4031) {
                            // For codes 4031 and 4032, an EventBus event tagged
                            // tag_init_inited_failure is posted before onFailure so that
                            // subscribers learn of it.
                            EventBus.getDefault().post(new EventBean ("tag_init_inited_failure",msg));
                        }
                        callback.onFailure(ErrorMessages.resolveServerMessage(code, msg));
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, such as an HTML error page, also ends in
                    // onFailure here, whereas the multipart methods below use onException for this
                    // case.
                    callback.onFailure(ErrorMessages.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 公共的 get 方法，用于从服务端获取JSON数据
     * @param url 服务端端点 URL
     * @param callback 成功后调用的回调函数
     */
    public void getJson(String url,final JsonCallback callback) {
        getRequest(url, callback);
    }
    /**
     * POST提交。表单形式上传文件
     * @param filePath 文件路径
     * @param url 后台url地址
     * @param callback 带回调接口
     */
    public void uploadImage(String filePath,final String url,final JsonCallback callback) {
        // Sends one part named pictureFile labeled image/png whatever the file's real type. The
        // file must exist when OkHttp writes the body, or the call fails through onFailure.
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("multipart/form-data; charset=utf-8");

        OkHttpClient client = HttpClientHolder.getHttpClient();
        File file = new File(filePath);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MEDIA_TYPE_MARKDOWN)
                .addFormDataPart("pictureFile", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization",AppConfig.token)
                .addHeader("uid",AppConfig.uid)
                .url(url)
                .post(requestBody)
                .build();
        // Unlike enqueueRequest, there is no connectivity check and no 4031/4032 event. Transport
        // errors pass e.toString(), and JSON parse errors go to onException.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseData);
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    if (code == 200) {
                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(ErrorMessages.resolveServerMessage(code, msg));
                    }
                } catch (JSONException e) {
                    callback.onException(ErrorMessages.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GET方式 下载文件
     * @param url 下载地址
     * @param dirPath 保存路径
     * @param fileName 保存文件名
     * @param downloadListener 下载接口
     */
    public void downloadToFile(String url, final String dirPath, final String  fileName, final DownloadListener downloadListener)  {

        new StringBuilder();
        // No Authorization or uid headers are added, so the URL must be fetchable without them.
        Request request = new Request.Builder().url(url).build();
        HttpClientHolder.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.onFailure2();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // A non-2xx status closes the response and calls onFailure2 before any file is
                // opened.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadListener.onFailure2();
                    return;
                }
                try {
                    is = response.body().byteStream();
                    // 储存下载文件的目录
                    String savePath = ensureDirectory(dirPath);
                    // contentLength is -1 when the server sends no length; progress is then not
                    // reported.
                    long total = response.body().contentLength();
                    // FileOutputStream creates or truncates the target file before reading starts.
                    File file = new File(savePath, fileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 250 of 1000 bytes gives 25. Repeated values are not filtered,
                        // so onProgress may get the same number for several 2048-byte chunks.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        if (total > 0) {
                            downloadListener.onProgress(progress);
                        }
                    }
                    // Success is reported only after the whole body has been written and flushed.
                    fos.flush();
                    // 下载完成
                    downloadListener.onSuccess();
                    Logger2.getInstance().log("Request download = ",savePath);
                } catch (Exception e) {
                    // Any read, write or directory error ends in onFailure2, which gives the
                    // listener no detail.
                    downloadListener.onFailure2();
                } finally {
                    // Both streams are closed even after a failure; errors while closing are
                    // ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });

    }

    private String ensureDirectory(String dir) throws IOException {
        File file = new File(dir);
        // mkdirs returns false when the directory already exists, and createNewFile then leaves
        // the existing path alone; the absolute path is returned in either case.
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }


    /**
     * Callbacks run on an OkHttp worker thread; onProgress receives 0 to 100, and onFailure2
     * carries no cause.
     */
    public interface DownloadListener {
        void onSuccess();

        void onProgress(int progress);

        void onFailure2();
    }

    /**
     * 提交用户反馈数据 和 图片
     */
    public void submitFeedback(String feedbackContent, List<String> feedbackTypes, List<File> imageFiles, String apiUrl, final JsonCallback callback) {
        // Joins the types with commas: [a, b, c] becomes "a,b,c". An empty list gives an empty
        // string, and a null list throws.
        StringBuffer typeFinal = new StringBuffer(); // 初始为空字符串
        for (int i = 0; i < feedbackTypes.size(); i++) {
            String feedback  = feedbackTypes.get(i);
            typeFinal.append(feedback);
            if (i < feedbackTypes.size() - 1) { // 如果不是最后一个元素，则添加逗号
                typeFinal.append(","); // 使用逗号作为分隔符
            }
        }
        OkHttpClient httpClient = HttpClientHolder.getHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // Parts are sent in this order: the description, one myfiles part per image (none when
        // imageFiles is null), then the joined types.
        builder.addFormDataPart("questionFeedbackDes", feedbackContent);
        if (imageFiles != null) {
            for (File file : imageFiles) {
                builder.addFormDataPart("myfiles", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        builder.addFormDataPart("types", typeFinal.toString());
        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                .addHeader("Authorization",AppConfig.token)
                .addHeader("uid",AppConfig.uid)
                .url(apiUrl)
                .post(requestBody)
                .build();
        // Response handling matches uploadImage: code 200 goes to onSuccess, other codes to
        // onFailure, and bodies that fail to parse to onException.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseData);
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    if (code == 200) {
                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(ErrorMessages.resolveServerMessage(code, msg));
                    }
                } catch (JSONException e) {
                    callback.onException(ErrorMessages.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }
}
