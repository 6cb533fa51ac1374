/*
 * Resets a forgotten password using three server calls. The code button checks the phone number,
 * starts the button's countdown and posts the phone with a reset-code type to /user/sendCode. The
 * confirm button checks phone, code and password and fetches an RSA public key from
 * /user/getPublicKey. It stores that key in the publicKey field and only then calls resetPassword,
 * which encrypts the three inputs with the key and posts them to /user/resetPassword. Every
 * request opens a loading dialog first and sends failures to the same alert helper; a successful
 * reset shows a toast and finishes the screen.
 */
package com.eldatia.activity.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.crypto.RsaUtil;
import com.eldatia.activity.util.error.ErrorMessages;
import com.eldatia.activity.view.TimingButton;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity {

    private TimingButton authCodeButton;
    private EditText phoneInput, authCodeInput, passwordInput;
    private ImageView backButton;
    private Button confirmButton;
    private ToggleButton passwordToggle;
    private Handler handler;

    private RSAPublicKey publicKey;
    private Activity activity;

    private Map<String, String> params;

    /**
     * The params map is created once per activity and reused by every sendAuthCode call.
     */
    public ForgetPassWordActivity() {
        params = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_pwd);
        // Kept as the Context for dialogs opened from the anonymous callbacks below, where this
        // would refer to the callback instead.
        this.activity = this;
        // Created on the main thread, so runnables posted to it in sendAuthCode run on the UI
        // thread.
        handler = new Handler();
        initViews();
    }

    /**
     * init all views in layout
     */
    private void initViews() {
        phoneInput = findViewById(R.id.et_account);
        authCodeInput = findViewById(R.id.et_auth_code);
        passwordInput = findViewById(R.id.et_password);
        passwordToggle = findViewById(R.id.tb_pwd_chose);
        authCodeButton = findViewById(R.id.btn_auth_code);
        backButton = findViewById(R.id.iv_back);
        confirmButton = findViewById(R.id.btn_confirm);

        // Validation happens inside requestPublicKey, so a click with bad input shows a toast and
        // sends nothing.
        confirmButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                requestPublicKey();
            }
        });
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Switching the transformation method can move the caret, so both branches put
                    // it back after the last character.
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        });
        authCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhone()) {
                    // The countdown starts as soon as the phone is valid, before the server
                    // answers, and nothing here stops it if the request fails.
                    authCodeButton.startTiming();
                    sendAuthCode();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * validate phone number input
     *
     * @return valid or invalid
     */
    private boolean validatePhone() {
        String phone = phoneInput.getText().toString().trim();
        // The phone is trimmed only for this format check; sendAuthCode later sends the untrimmed
        // text.
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtil.show("手机格式有误");
            return false;
        }
        return true;
    }

    private boolean validateAuthCode(){
        if ("".equals(authCodeInput.getText().toString().trim())) {
            ToastUtil.show("验证码不能为空");
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        String password = passwordInput.getText().toString().trim();
        if ("".equals(password)) {
            ToastUtil.show("密码不能为空");
            return false;
        }
        // The empty case was already rejected, so this only catches 1 to 5 trimmed characters,
        // e.g. " abc12 " trims to 5 characters and is refused.
        if (!"".equals(password) && password.length() < 6) {
            ToastUtil.show("密码最少6位");
            return false;
        }
        return true;
    }


    private void requestPublicKey() {
        // Checks run in the order phone, code, password and stop at the first failure, so only one
        // toast appears per click.
        if (!validatePhone() || !validateAuthCode() || !validatePassword()) return;
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getPublicKey", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The loading dialog is closed before parsing, so a missing data or publicKey
                // field, or a key that fails to parse, ends in an error alert with no spinner left
                // open.
                MyAlert.openDialogLoading(activity, false);
                try {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String publicStr = dataObject.getString("publicKey");
                    // resetPassword reads this field, so it must run only after the key is
                    // assigned here.
                    publicKey = RsaUtil.parsePublicKey(publicStr);

                    resetPassword();

                } catch (Exception e) {
                    e.printStackTrace();
                    MyAlert.openAlertDialogMsg(activity, ErrorMessages.getErrorMessage(e));
                }

            }

            @Override
            public void onFailure(String msg) {
                // Failure and exception messages both go to the same AppUtils alert helper.
                AppUtils.getInstance().showLoadingAlert(activity, msg);
            }

            @Override
            public void onException(String msg) {
                AppUtils.getInstance().showLoadingAlert(activity, msg);
            }
        });
    }

    /**
     * 密码重置
     */
    private void resetPassword() {
        // Each value is encrypted separately with the fetched key and taken as typed, without the
        // trimming used during validation.
        String phone = RsaUtil.encrypt(phoneInput.getText().toString(), publicKey);
        String password = RsaUtil.encrypt(passwordInput.getText().toString(), publicKey);
        String code = RsaUtil.encrypt(authCodeInput.getText().toString(), publicKey);
        // A fresh map is built here, unlike sendAuthCode, which reuses the params field.
        Map<String, String> maps = new HashMap<>();
        maps.put("phone", phone);
        maps.put("newPassword", password);
        maps.put("code", code);

        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().postJsonBody(maps, AppConfig.SERVER_URL + "/user/resetPassword", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // On success the toast is shown, the loading dialog is closed and the activity
                // finishes, returning to the previous screen.
                ToastUtil.show(ForgetPassWordActivity.this, "密码重置成功");
                MyAlert.openDialogLoading(activity, false);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                AppUtils.getInstance().showLoadingAlert(activity, msg);
            }

            @Override
            public void onException(String msg) {
                AppUtils.getInstance().showLoadingAlert(activity, msg);
            }
        });
    }


    /**
     * send auth message to server
     */
    private void sendAuthCode() {

        String phone = phoneInput.getText().toString();
        // Clearing drops entries from an earlier send, so exactly the two keys below go out.
        params.clear();
        params.put("userPhone", phone);

        // The map holds strings, so the numeric code type from AppConfig is concatenated into
        // text.
        params.put("type", AppConfig.forgetPasswordCodeType + "");

        MyAlert.openDialogLoading(activity, true);

        RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/user/sendCode", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MyAlert.openDialogLoading(activity, false);
                ToastUtil.show(ForgetPassWordActivity.this, "验证码获取成功");
                Logger2.getInstance().log("ForgetPassWordActivity", "auth token success");
                // Focus moves to the code field through the main-thread handler, so it does not
                // matter which thread runs this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        authCodeInput.requestFocus();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                AppUtils.getInstance().showLoadingAlert(activity, msg);
            }

            @Override
            public void onException(String msg) {
                AppUtils.getInstance().showLoadingAlert(activity, msg);
            }
        });
    }

    /**
     * Shows a finishing dialog when the response's code field is 200 and the response's message
     * field otherwise; JSON errors go to a message dialog.
     */
    JsonCallback callback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            MyAlert.openDialogLoading(activity, false);
            try {
                if (jsonObject != null && jsonObject.getInt("code") == 200) {
                    //注册成功
                    Logger2.getInstance().log("注册成功");
                    MyAlert.openAlertDialogFinish(activity, "提示", "注册成功");
                } else {
                    MyAlert.openAlertDialogMsg(activity, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
            }
        }

        @Override
        public void onFailure(String msg) {
            AppUtils.getInstance().showLoadingAlert(activity, msg);
        }

        @Override
        public void onException(String msg) {
            AppUtils.getInstance().showMessageDialog(activity, msg);
        }
    };


}
