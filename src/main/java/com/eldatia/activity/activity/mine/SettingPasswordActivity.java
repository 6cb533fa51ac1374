/*
 * Lets the user set a new password in two network steps. Tapping save checks that the field is
 * non-empty and at least six characters, shows a loading dialog and requests the server's RSA
 * public key. responseGetPublicKey parses that key, encrypts the field's text with it and posts
 * the cipher as newPassword to the password-update endpoint; responseModifyPass then closes the
 * loading dialog and shows the success dialog. Failures and exceptions in either step close the
 * loading dialog and show the message in an alert.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.crypto.RsaUtil;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingPasswordActivity extends BaseActivity {

    private ImageView iv_prev, iv_mine_save;
    private EditText et_set_pwd;
    /**
     * Set in onCreate before any click can fire; both callback fields use it as the context for
     * their dialogs.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting_pwd);
        mActivity = this;

        init();
    }

    private void init() {
        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });

        et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
        iv_mine_save = (ImageView) findViewById(R.id.iv_mine_save);
        iv_mine_save.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // Example: an empty field is rejected by the first check, "abc12" (five
                // characters) by the second, and "abc123" passes.
                String inputPsdString = et_set_pwd.getText().toString();
                if (inputPsdString.equals("")) {
                    MyAlert.openAlertDialogMsg(mActivity, "提示", "密码不能为空！");
                    return;
                }
                if (inputPsdString.length() < 6) {
                    MyAlert.openAlertDialogMsg(mActivity, "提示", "密码长度最少6位！");
                    return;
                }

                MyAlert.openDialogLoading(mActivity, true);
                // The password itself is not sent here; it is read again and encrypted only once
                // the key arrives in responseGetPublicKey.
                RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getPublicKey", responseGetPublicKey);
            }
        });
    }

    /**
     * Handles the public-key reply: only code 200 continues to the update request, any other code
     * goes to the app's error dialog with the server's code and message.
     */
    JsonCallback responseGetPublicKey = new JsonCallback() {
        public void onStart() {}

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (null != response && response.getInt("code") == 200) {
                    RSAPublicKey publicKey = RsaUtil.parsePublicKey(response.getJSONObject("data").getString("publicKey"));
                    // Reads the field at response time, so the text encrypted is whatever it holds
                    // when the key arrives, not necessarily what was validated at click time.
                    String newPasswordCipher = RsaUtil.encrypt(et_set_pwd.getText().toString(), publicKey);
                    Map<String, String> params = new HashMap<>();
                    params.put("newPassword", newPasswordCipher);
                    MyAlert.openDialogLoading(mActivity, true);
                    // Chains the second request, whose outcome is handled by responseModifyPass.
                    RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/user/capPasswordUpdate", responseModifyPass);
                } else {
                    AppUtils.getInstance().showErrorDialog(mActivity, response.getInt("code"), response.getString("message"));
                }
            } catch (Exception e) {
                // Any exception in this handler, from JSON access, key parsing or encryption,
                // lands here, closing the loading dialog and showing a "setting failed" alert.
                e.printStackTrace();
                MyAlert.openDialogLoading(mActivity, false);
                MyAlert.openAlertDialogMsg(mActivity, "提示", "密码设置失败");
            }
        }

        @Override
        public void onFailure(String strMsg) {
            MyAlert.openDialogLoading(mActivity, false);
            MyAlert.openAlertDialogMsg(mActivity, strMsg);
        }

        @Override
        public void onException(String e) {
            MyAlert.openDialogLoading(mActivity, false);
            MyAlert.openAlertDialogMsg(mActivity, e);
        }
    };

    /**
     * Handles the update reply: any response reaching onSuccess is logged and shown with the
     * success dialog.
     */
    JsonCallback responseModifyPass = new JsonCallback() {
        public void onStart() {}

        @Override
        public void onSuccess(JSONObject response) {
            MyAlert.openDialogLoading(mActivity, false);
            Logger2.getInstance().logMessage(response.toString());
            MyAlert.exitAlertDialogModifySuccess(mActivity, "提示", "密码设置成功");
        }

        @Override
        public void onFailure(String strMsg) {
            MyAlert.openDialogLoading(mActivity, false);
            MyAlert.openAlertDialogMsg(mActivity, strMsg);
        }

        @Override
        public void onException(String e) {
            MyAlert.openDialogLoading(mActivity, false);
            MyAlert.openAlertDialogMsg(mActivity, e);
            Logger2.getInstance().logMessage("onException");
        }
    };
}
