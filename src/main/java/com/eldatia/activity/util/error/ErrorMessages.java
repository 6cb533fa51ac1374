/*
 * Turns failures into text for the user. getErrorMessage sorts a Throwable into network, timeout,
 * parse or unknown, logs it under the CommonException tag, and loads the matching string resource
 * through the application context. resolveServerMessage keeps or replaces a server message
 * according to its response code.
 */
package com.eldatia.activity.util.error;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.eldatia.activity.R;
import com.eldatia.activity.application.MyApplication;
import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ErrorMessages {
    public static String unknownHostKind = "UnknownHostException";//网络异常
    public static String interruptedKind = "InterruptedException";//超时异常
    public static String httpKind = "HttpException";//服务器返回异常
    public static String jsonKind = "JSONException";
    public static String unknownKind = "UnknownException";//未知异常

    /**
     * error must be non-null: a null fails every instanceof test and then error.getMessage() in
     * the last branch throws.
     */
    public static String getErrorMessage(Throwable error) {
        String errStr = null;

        // Checks run in order, so a type that matches two groups takes the first. ConnectException
        // counts as a network error, like UnknownHostException. Only android.net.ParseException is
        // imported, so other ParseException types fall through to unknown.
        if (error instanceof UnknownHostException || error instanceof java.net.ConnectException) {

            Log.e("CommonException", "networkError：" + error.getMessage());
            errStr = MyApplication.getAppContext().getString(R.string.error_network);

        } else if (error instanceof InterruptedException || error instanceof SocketTimeoutException) {

            Log.e("CommonException", "timeout：" + error.getMessage());
            errStr = MyApplication.getAppContext().getString(R.string.error_timeout);
        } else if (error instanceof JsonParseException
                || error instanceof JSONException
                || error instanceof ParseException) {

            Log.e("CommonException", "parseErro：" + error.getMessage());
            errStr = MyApplication.getAppContext().getString(R.string.error_parse);
        } else {
            Log.e("CommonException", "unknownErro：" + error.getMessage());
            errStr = MyApplication.getAppContext().getString(R.string.error_unknown);

        }
        return errStr;
    }

    public static String resolveServerMessage(int code, String old) {
        String newS = old;
        // Codes in the two break-only groups return old unchanged. 4003, 4031 and 4032 get fixed
        // texts. Any other code, for example 404 or 200, gets the generic retry text.
        switch (code) {
            case 400:
            case 402:
            case 500:
            case 112:
            case 4001:
            case 4002:

            case 4004:
            case 4005:
                break;
            case 4003:
                newS = "手机号不存在，请先注册";
                break;
            case 4031:
                newS = "用户信息已经过期，请重新登录";
                break;
            case 4032:
                newS = "账号已在其它地方登陆";
                break;
            case 9414:
            case 9415:
                break;
            default:
                newS = "服务器连接异常，请稍后重试";
                break;
        }
        return newS;
    }
}
