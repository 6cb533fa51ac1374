package com.eldatia.activity.util.callback;

import org.json.JSONObject;

/**
 * @desc Json请求回调
 */


public interface JsonCallback {
    //请求成功
    void onSuccess(JSONObject res);

    //请求失败
    void onFailure(String err);

    //数据Json解析异常
    void onException(String e);
}
