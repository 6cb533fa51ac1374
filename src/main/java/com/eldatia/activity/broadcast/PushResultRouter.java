/*
 * Each of the four JPush result hooks builds a short label from the message (tags, alias, or a
 * fixed word) and hands it to report. report picks the log level from the error code. None of the
 * hooks uses its Context argument.
 */
package com.eldatia.activity.broadcast;

import android.content.Context;

import com.eldatia.activity.util.Logger2;

import cn.jpush.android.api.JPushMessage;

/** Receives JPush tag/alias/mobile-number operation results (from MyJPushMessageReceiver) and logs each outcome. */
public class PushResultRouter {
    private static final String TAG = "PushResultRouter";
    private static final PushResultRouter INSTANCE = new PushResultRouter();

    public static PushResultRouter getInstance() {
        return INSTANCE;
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        report("tags " + message.getTags(), message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        report("check tags " + message.getTags(), message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        report("alias " + message.getAlias(), message);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        report("mobile number", message);
    }

    /**
     * Error code 0 means the operation succeeded; the sequence number is logged either way so a
     * result can be tied to the request that carried it.
     */
    private void report(String what, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            Logger2.getInstance().log(TAG, what + " ok, sequence " + message.getSequence());
        } else {
            Logger2.getInstance().error(TAG, what + " failed, sequence " + message.getSequence() + ", error " + message.getErrorCode());
        }
    }
}
