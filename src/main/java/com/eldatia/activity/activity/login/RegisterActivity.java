/*
 * Drives a registration screen where the user enters a phone, an SMS code and a password. The code
 * button validates the phone, starts the countdown and asks the server to send a register-type
 * code. Submit validates all three fields, fetches an RSA public key, encrypts each value with it
 * and posts them to the register endpoint; the key is kept only for that one submit. A successful
 * reply opens a finishing alert, and both the account text and the back image simply close the
 * screen.
 */
package com.eldatia.activity.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.crypto.RsaUtil;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.view.TimingButton;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private static String TAG = "RegisterActivity";
    private Activity activity;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText authCodeInput;

    private TextView accountText;
    private Button submitButton;
    private TimingButton authCodeButton;
    private ToggleButton pwdToggle;
    private ImageView backButton;
    private Handler handler;
    /**
     * Holds the send-code body. Its values are Strings, so sendAuthCode converts the code type
     * with string concatenation.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        activity = RegisterActivity.this;
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        phoneInput = (EditText) findViewById(R.id.et_account);

        passwordInput = (EditText) findViewById(R.id.et_password);
        authCodeInput = (EditText) findViewById(R.id.et_auth_code);
        accountText = (TextView) findViewById(R.id.tv_account);
        pwdToggle = (ToggleButton) findViewById(R.id.tb_pwd_chose);
        authCodeButton = (TimingButton) findViewById(R.id.btn_auth_code);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // Tapping the account text closes this screen, the same as the back image.
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        authCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid phone returns before the countdown starts; a valid one starts the
                // countdown before the request is sent, whatever the request's outcome.
                if (!validatePhone()) {
                    return;
                }
                authCodeButton.startTiming();
                sendAuthCode();
            }
        });
        submitButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                submitRegister();
            }
        });

        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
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

    private void submitRegister() {
        // Checks run in the order phone, code, password with short-circuit &&, so only the first
        // failing field shows its toast, and nothing is sent until all three pass.
        if (validatePhone() && validateAuthCode() && validatePassword()) {
            MyAlert.openDialogLoading(activity, true);
            RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getPublicKey", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        // Unlike login, the key is a local variable here, parsed fresh on each
                        // submit and never stored. The code is trimmed before encryption, while
                        // the phone and password go as typed.
                        if (jsonObj != null && jsonObj.getInt("code") == 200) {
                            RSAPublicKey publicKey = RsaUtil.parsePublicKey(jsonObj.getJSONObject("data").getString("publicKey"));
                            String encPhone = RsaUtil.encrypt(phoneInput.getText().toString(), publicKey);
                            String encPwd = RsaUtil.encrypt(passwordInput.getText().toString(), publicKey);
                            String encCode = RsaUtil.encrypt(authCodeInput.getText().toString().trim(), publicKey);
                            // The body keys phone, passWord and code are the same names the login
                            // requests use for these values.
                            Map<String, String> params = new HashMap<>();
                            params.put("phone", encPhone);
                            params.put("passWord", encPwd);
                            params.put("code", encCode);
                            registerUser(params);
                        } else {
                            AppUtils.getInstance().showErrorDialog(activity, jsonObj.getInt("code"), jsonObj.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyAlert.openDialogLoading(activity, false);
                        MyAlert.openAlertDialogMsg(activity, "服务器异常");
                    }

                }

                // Network failures and exceptions show fixed messages here, not the text the
                // callback receives.
                @Override
                public void onFailure(String erroMsg) {
                    MyAlert.openDialogLoading(activity, false);
                    MyAlert.openAlertDialogMsg(activity, "网络超时，请检查网络");
                }

                @Override
                public void onException(String exMsg) {
                    MyAlert.openDialogLoading(activity, false);
                    MyAlert.openAlertDialogMsg(activity, "服务器异常");
                }
            });
        }
    }

    private void registerUser(Map<String, String> params) {
        RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL + "/user/regeditUser", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                // The loading dialog opened in submitRegister is closed here, before the reply
                // code is checked.
                MyAlert.openDialogLoading(activity, false);
                try {
                    if (jsonObj != null && jsonObj.getInt("code") == 200) {
                        Logger2.getInstance().info("注册成功");
                        // A 200 reply opens openAlertDialogFinish with this activity; any other
                        // code shows the server's message instead.
                        MyAlert.openAlertDialogFinish(activity, "提示", "注册成功");
                    } else {
                        MyAlert.openAlertDialogMsg(activity, jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
                }
            }

            @Override
            public void onFailure(String erroMsg) {
                // Failure and exception text go to AppUtils dialogs, not to the MyAlert calls used
                // elsewhere in this screen.
                AppUtils.getInstance().showLoadingAlert(activity, erroMsg);
            }

            @Override
            public void onException(String exMsg) {
                AppUtils.getInstance().showMessageDialog(activity, exMsg);
            }
        });
    }

    // 校验账号
    private boolean validatePhone() {
        String phone = phoneInput.getText().toString().trim();
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtil.show("手机格式有误");
            return false;
        }
        return true;
    }

    // 校验验证码
    private boolean validateAuthCode() {
        String authCode = authCodeInput.getText().toString().trim();
        if ("".equals(authCode)) {
            ToastUtil.show("验证码不能为空");
            return false;
        }
        return true;
    }

    // 校验密码
    private boolean validatePassword() {
        // Same rule as login: "12345" trims to length 5 and fails, while "123456" passes.
        String pwd = passwordInput.getText().toString().trim();
        if ("".equals(pwd)) {
            ToastUtil.show("密码不能为空");
            return false;
        }
        if (!"".equals(pwd) && pwd.length() < 6) {
            ToastUtil.show("密码最少6位");
            return false;
        }
        return true;
    }

    private void sendAuthCode() {
        String phone = phoneInput.getText().toString();
        map.clear();
        map.put("userPhone", phone);
        // The config value becomes a String because map holds only Strings. The phone goes
        // untrimmed, though the button has already checked its trimmed form.
        map.put("type", "" + AppConfig.SEND_CODE_TYPE_REGISTER);
        RequestUtils.getInstance().postJsonBody(map, AppConfig.SERVER_URL + "/user/sendCode", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                ToastUtil.showToast(RegisterActivity.this, "验证码获取成功");
                Logger2.getInstance().info(TAG, "auth token success");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        authCodeInput.requestFocus();
                    }
                });
            }

            @Override
            public void onFailure(String erroMsg) {
                // Only non-empty messages are toasted; this request opens and closes no dialog.
                if (!TextUtils.isEmpty(erroMsg)) {
                    ToastUtil.showToast(RegisterActivity.this, erroMsg);
                }
            }

            @Override
            public void onException(String exMsg) {
                if (!TextUtils.isEmpty(exMsg)) {
                    ToastUtil.showToast(RegisterActivity.this, exMsg);
                }
            }
        });
    }
}
