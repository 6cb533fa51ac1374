/*
 * Validates the three fields locally, then chains two requests. The first callback reads the key,
 * encrypts the passwords and starts the second request; the second callback closes the loading
 * dialog and shows the success dialog. Failures and exceptions from both requests go through
 * responseGetPublicKey.onFailure, which hides the loading dialog and shows the message. So the
 * dialog opened on the save click is closed on every path that reaches a callback.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.crypto.RsaUtil;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Changes the password of a user who has one: /user/getPublicKey, then /user/modifyPassword with the
 * old and the new password RSA-encrypted.
 */
public class ModifyPasswordActivity extends BaseActivity {
    private EditText et_old_pwd, et_new_pwd, et_new_pwd2;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_modify_pwd);
        mActivity = this;
        et_old_pwd = findViewById(R.id.et_old_pwd);
        et_new_pwd = findViewById(R.id.et_new_pwd);
        et_new_pwd2 = findViewById(R.id.et_new_pwd2);
        findViewById(R.id.iv_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_mine_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = et_new_pwd.getText().toString();
                // Checks run in order and stop at the first that fails: an empty field, a new
                // password under 6 characters, then a mismatch with the confirmation. The old
                // password has no length rule, and a new "abc12" fails on length before the
                // confirmation is compared.
                if (et_old_pwd.getText().length() == 0 || newPwd.isEmpty()) {
                    MyAlert.openAlertDialogMsg(mActivity, "提示", "密码不能为空！");
                } else if (newPwd.length() < 6) {
                    MyAlert.openAlertDialogMsg(mActivity, "提示", "密码长度最少6位！");
                } else if (!newPwd.equals(et_new_pwd2.getText().toString())) {
                    MyAlert.openAlertDialogMsg(mActivity, "提示", "两次输入的新密码不一致！");
                } else {
                    // The loading dialog opened here stays up until a callback of either request
                    // closes it.
                    MyAlert.openDialogLoading(mActivity, true);
                    RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getPublicKey", responseGetPublicKey);
                }
            }
        });
    }

    private final JsonCallback responseGetPublicKey = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The key comes from data.publicKey. A missing field, or a key RsaUtil cannot
                // parse, throws; the catch below routes that through onException to the failure
                // dialog.
                RSAPublicKey key = RsaUtil.parsePublicKey(response.getJSONObject("data").getString("publicKey"));
                Map<String, String> params = new HashMap<>();
                // The fields are read again here, when the key arrives, not when save was pressed;
                // both passwords are encrypted separately with the same key.
                params.put("oldPassword", RsaUtil.encrypt(et_old_pwd.getText().toString(), key));
                params.put("newPassword", RsaUtil.encrypt(et_new_pwd.getText().toString(), key));
                RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/user/modifyPassword", responseModify);
            } catch (Exception e) {
                onException(e.toString());
            }
        }

        @Override
        public void onFailure(String msg) {
            MyAlert.openDialogLoading(mActivity, false);
            MyAlert.openAlertDialogMsg(mActivity, msg);
        }

        @Override
        public void onException(String e) {
            // Exceptions are shown exactly like server failures.
            onFailure(e);
        }
    };

    private final JsonCallback responseModify = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            MyAlert.openDialogLoading(mActivity, false);
            MyAlert.exitAlertDialogModifySuccess(mActivity, "提示", "密码修改成功");
        }

        @Override
        public void onFailure(String msg) {
            // Delegates so that both requests hide the loading dialog and report errors in one
            // place.
            responseGetPublicKey.onFailure(msg);
        }

        @Override
        public void onException(String e) {
            responseGetPublicKey.onFailure(e);
        }
    };
}
