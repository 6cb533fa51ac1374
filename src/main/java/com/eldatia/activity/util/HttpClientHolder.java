/*
 * Lazily builds one OkHttpClient and returns that same client to every caller, so all requests
 * share its connection pool, timeouts and interceptor.
 */
package com.eldatia.activity.util;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttpClient 单例，避免重复创建
 */
public class HttpClientHolder {
    private static OkHttpClient httpClient;

    private HttpClientHolder() {}

    /**
     * Checked twice, the second time under the class lock, so concurrent first calls build only
     * one client.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (HttpClientHolder.class) {
                if (httpClient == null) {

                    // 初始化日志拦截器
                    LoggingInterceptor httpLoggingInterceptor = new LoggingInterceptor.Builder()
                            .loggable(false)
                            .setLevel(Level.BASIC) // 日志等级 设置为BASIC 打印基本信息
                            .log(4)
                            .request("Request")
                            .response("Response")
                            .addHeader("version","3.3.5")
                            .build();

                    // Connecting, reading and writing each time out after 30 seconds; the logging
                    // interceptor, built with loggable(false), is attached to every call made
                    // through this client.
                    httpClient = new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(httpLoggingInterceptor)
                            .build();
                }
            }
        }
        return httpClient;
    }
}
