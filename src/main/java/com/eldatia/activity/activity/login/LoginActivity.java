/*
 * Drives a login screen with two modes, password or SMS code, chosen by tabs that set the static
 * loginMode and swap which input layout is visible. Submitting validates the inputs for the
 * current mode, then fetches an RSA public key from the server. Only when that succeeds does
 * doLogin pick the matching login request, which encrypts the phone and the secret with that key.
 * A 200 reply becomes a UserBean whose phone, token and pwdStatus are copied into AppConfig and
 * stored through DbManager; then MainActivity starts and this screen finishes. A code button,
 * register and forgot-password links, a password visibility toggle and a double-back exit complete
 * the screen.
 */
package com.eldatia.activity.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.crypto.RsaUtil;
import com.eldatia.activity.view.TimingButton;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    // 模式常量
    private static final Integer LOGIN_MODE_PASSWORD = 0;
    private static final Integer LOGIN_MODE_AUTH_CODE = 1;

    // 当前登录模式
    private static Integer loginMode = -1;
    private Activity activity;

    /**
     * 控件
     */
    private RelativeLayout pwdLoginLayout;
    private RelativeLayout authCodeLayout;
    private EditText accountInput;

    private EditText passwordInput;
    private EditText authCodeInput;

    private Button loginButton;
    private TextView registerText;
    private TextView forgetText;

    private TextView pwdLoginTab, authCodeTab;

    private ToggleButton pwdToggle;

    private TimingButton authCodeButton;

    /**
     * Set only on fetchPublicKey's success path and read by both login requests; doLogin is only
     * reached after this field has been assigned in that same path.
     */
    private RSAPublicKey publicKey;
    private Handler handler;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 puts
     * the first press well outside the 2000 ms window.
     */
    private long exitTime = 0;
    /**
     * Request body reused by sendAuthCode and both login requests; each clears it before filling
     * it, so keys from an earlier request are not carried into the next.
     */
    private Map<String, Object> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = LoginActivity.this;
        // Created on the thread running onCreate, so the Runnable posted in sendAuthCode runs on
        // that thread's looper.
        handler = new Handler();
        initViews();
    }

    private void initViews() {

        // A caller can pass a refreshMsg extra to have a message toasted as soon as the screen
        // opens; an absent or empty extra shows nothing.
        if (getIntent() != null) {
            String refreshMsg = getIntent().getStringExtra("refreshMsg");
            if (!TextUtils.isEmpty(refreshMsg)) {
                ToastUtil.show(refreshMsg);
            }
        }

        // 默认密码模式
        loginMode = LOGIN_MODE_PASSWORD;
        pwdLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_pwd);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_auth_code);

        pwdLoginTab = (TextView) findViewById(R.id.tv_login_pwd);
        authCodeTab = (TextView) findViewById(R.id.tv_login_auth_code);

        setupModeTabs();

        accountInput = (EditText) findViewById(R.id.et_account);

        passwordInput = (EditText) findViewById(R.id.et_password);
        pwdToggle = (ToggleButton) findViewById(R.id.tb_pwd_chose);

        authCodeInput = (EditText) findViewById(R.id.et_auth_code);
        authCodeButton = (TimingButton) findViewById(R.id.btn_auth_code);
        authCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid phone stops here, before the countdown starts and before any request
                // goes out; a valid one starts the countdown before the request, whether or not
                // the code request later succeeds.
                if (!validatePhone()) {
                    return;
                }
                authCodeButton.startTiming();
                sendAuthCode();
            }
        });

        forgetText = (TextView) findViewById(R.id.tv_forget);
        // 注册
        registerText = (TextView) findViewById(R.id.tv_new_account_register);
        loginButton = (Button) findViewById(R.id.btn_login);

        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; both branches
                // put the cursor back at the end of the text after the swap.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        });

        loginButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                submitLogin();
            }
        });

        registerText = (TextView) findViewById(R.id.tv_new_account_register);
        registerText.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AppUtils.getInstance().openActivity(activity, RegisterActivity.class);
            }
        });

        forgetText = (TextView) findViewById(R.id.tv_forget);
        forgetText.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                startActivity(new Intent(LoginActivity.this, ForgetPassWordActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendAuthCode() {
        // Sends the phone text untrimmed, together with the login code type; the button handler
        // has already checked the trimmed value with validatePhone.
        String phone = accountInput.getText().toString();
        map.clear();
        map.put("userPhone", phone);
        map.put("type", AppConfig.SEND_CODE_TYPE_LOGIN);
        RequestUtils.getInstance().postJsonBody(map, AppConfig.SERVER_URL + "/user/sendCode", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                MyAlert.openDialogLoading(activity, false);
                ToastUtil.showToast(LoginActivity.this, "验证码获取成功");
                // Focus moves to the code field through the handler, so the user can type the
                // received code next.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        authCodeInput.requestFocus();
                    }
                });
            }

            @Override
            public void onFailure(String erroMsg) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, erroMsg);
            }

            @Override
            public void onException(String exMsg) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, exMsg);
            }
        });
    }

    // 校验账号
    private boolean validatePhone() {
        // Trimmed before the check, so leading or trailing spaces don't fail validation; the
        // format rule itself is in AppUtils.isValidPhone.
        String phone = accountInput.getText().toString().trim();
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
        // The trimmed length is what counts: "  abc  " becomes "abc", length 3, and gets the
        // minimum-length toast. Empty input gets its own toast first.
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

    /**
     * Each tab click sets loginMode, highlights its own tab with color_98BfD8 and the other with
     * color_21628B, and shows only its own input layout.
     */
    private void setupModeTabs() {
        pwdLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMode = LOGIN_MODE_PASSWORD;
                pwdLoginTab.setTextColor(getResources().getColor(R.color.color_98BfD8));
                authCodeTab.setTextColor(getResources().getColor(R.color.color_21628B));
                authCodeLayout.setVisibility(View.GONE);
                pwdLoginLayout.setVisibility(View.VISIBLE);
            }
        });
        authCodeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMode = LOGIN_MODE_AUTH_CODE;
                authCodeTab.setTextColor(getResources().getColor(R.color.color_98BfD8));
                pwdLoginTab.setTextColor(getResources().getColor(R.color.color_21628B));
                pwdLoginLayout.setVisibility(View.GONE);
                authCodeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called only from the key fetch success path. It reads loginMode at that moment, so the mode
     * in effect when the key arrives decides which request is sent.
     */
    private void doLogin() {
        if (loginMode == LOGIN_MODE_PASSWORD) {
            loginWithPassword();
        } else if (loginMode == LOGIN_MODE_AUTH_CODE) {
            loginWithPhoneCode();
        }
    }
    /**
     * Checks run left to right with short-circuit &&, so only the first failing check shows its
     * toast. Both modes share the same key fetch, and the mode-specific request is made later in
     * doLogin.
     */
    private void submitLogin() {
        if (loginMode == LOGIN_MODE_PASSWORD) {
            // 密码模式下，仅校验账号和密码
            if (validatePhone() && validatePassword()) {
                // 需要公钥加密账号和密码
                fetchPublicKey();
            }
        } else if (loginMode == LOGIN_MODE_AUTH_CODE) {
            // 验证码模式下，校验账号和验证码
            if (validatePhone() && validateAuthCode()) {
                // 需要公钥加密手机号和验证码
                fetchPublicKey();
            }
        }
    }

    public void fetchPublicKey() {
        // On success this dialog stays up while doLogin starts the login request; every other
        // branch below closes it.
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().postJson(AppConfig.SERVER_URL + "/user/getPublicKey", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                Logger2.getInstance().info("public key onSuccess:" + Thread.currentThread().getName());
                try {
                    // A reply code other than 200 shows the server's code and message. Any
                    // exception while reading the reply or parsing the key lands in the catch,
                    // which shows a generic server error.
                    if (jsonObj != null && jsonObj.getInt("code") == 200) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        publicKey = RsaUtil.parsePublicKey(data.getString("publicKey"));
                        doLogin();
                    } else {
                        MyAlert.openDialogLoading(activity, false);
                        AppUtils.getInstance().showErrorDialog(activity, jsonObj.getInt("code"), jsonObj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyAlert.openDialogLoading(activity, false);
                    Logger2.getInstance().error("LoginActivity", "exception :" + e.getMessage());
                    MyAlert.openAlertDialogMsg(activity, "服务器异常");
                }
            }

            @Override
            public void onFailure(String erroMsg) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, erroMsg);
            }

            @Override
            public void onException(String exMsg) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, exMsg);
            }
        });
    }

    private void loginWithPhoneCode() {
        // The phone and the code are encrypted separately with the key from fetchPublicKey and
        // sent as phone and code; neither text is trimmed here.
        String account = accountInput.getText().toString();
        String authCode = authCodeInput.getText().toString();
        String encryptAccount = RsaUtil.encrypt(account, publicKey);
        String encryptAuthCode = RsaUtil.encrypt(authCode, publicKey);

        map.clear();
        map.put("phone", encryptAccount);
        map.put("code", encryptAuthCode);
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().postJsonBody(map, AppConfig.SERVER_URL + "/user/loginPhone", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                MyAlert.openDialogLoading(activity, false);
                Logger2.getInstance().info("login onSuccess:" + Thread.currentThread().getName());
                try {
                    // On 200 the stored password is left empty. Only the trimmed phone, the token
                    // from data and pwdStatus are kept; pwdStatus is read with optInt, so a
                    // missing field becomes "0".
                    if (jsonObj != null && jsonObj.getInt("code") == 200) {
                        UserBean user = new UserBean();
                        user.setPhoneNumber(accountInput.getText().toString().trim());
                        user.setPassword("");
                        user.setToken(jsonObj.getJSONObject("data").getString("token"));
                        user.setPwdStatus(String.valueOf(jsonObj.getJSONObject("data").optInt("pwdStatus")));
                        Logger2.getInstance().debug("LoginResponseToken received");
                        AppConfig.phoneNumber = user.getPhoneNumber();
                        AppConfig.token = user.getToken();
                        AppConfig.pwdStatus = user.getPwdStatus();
                        // deleteAll is called before save, so the new user is saved after any
                        // clearing that deleteAll does.
                        DbManager.getInstance().deleteAll(user);
                        DbManager.getInstance().save(user);
                        Intent intent = new Intent();
                        intent.setClass(activity, MainActivity.class);
                        // MainActivity gets isInitToken false along with the AppConfig values just
                        // set; finish then closes the login screen.
                        intent.putExtra("isInitToken", false);
                        startActivity(intent);
                        finish();
                    } else {
                        AppUtils.getInstance().showErrorDialog(activity, jsonObj.getInt("code"), jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyAlert.openDialogLoading(activity, false);
                    MyAlert.openAlertDialogMsg(activity, "服务器异常");
                }
            }

            @Override
            public void onFailure(String erroMsg) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, erroMsg);
            }

            @Override
            public void onException(String exMsg) {
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, exMsg);
            }
        });
    }

    private void loginWithPassword() {
        // Same sequence as the code login, but the encrypted password goes into the body under the
        // key passWord.
        String account = RsaUtil.encrypt(accountInput.getText().toString(), publicKey);
        String password = RsaUtil.encrypt(passwordInput.getText().toString(), publicKey);
        map.clear();
        map.put("phone", account);
        map.put("passWord", password);
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().postJsonBody(map, AppConfig.SERVER_URL + "/user/login", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                Logger2.getInstance().info("LoginActivity", "login onSuccess:code =" + jsonObj.optInt("code"));

                MyAlert.openDialogLoading(activity, false);
                try {
                    if (jsonObj != null && jsonObj.getInt("code") == 200) {
                        UserBean user = new UserBean();
                        user.setPhoneNumber(accountInput.getText().toString().trim());
                        user.setPassword("");
                        user.setToken(jsonObj.getJSONObject("data").getString("token"));
                        user.setPwdStatus(String.valueOf(jsonObj.getJSONObject("data").optInt("pwdStatus")));
                        Logger2.getInstance().debug("LoginResponseToken received");
                        AppConfig.phoneNumber = user.getPhoneNumber();
                        AppConfig.token = user.getToken();
                        AppConfig.pwdStatus = user.getPwdStatus();
                        DbManager.getInstance().deleteAll(user);
                        DbManager.getInstance().save(user);
                        Intent intent = new Intent();
                        intent.setClass(activity, MainActivity.class);
                        intent.putExtra("isInitToken", false);
                        startActivity(intent);
                        activity.finish();
                    } else {
                        AppUtils.getInstance().showErrorDialog(activity, jsonObj.getInt("code"), jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyAlert.openDialogLoading(activity, false);
                    MyAlert.openAlertDialogMsg(activity, "服务器异常");
                }
            }

            @Override
            public void onFailure(String erroMsg) {
                Logger2.getInstance().info("responseLogin onFailure" + erroMsg);
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, erroMsg);
            }

            @Override
            public void onException(String exMsg) {
                Logger2.getInstance().info("responseLogin onException" + exMsg);
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, exMsg);
            }
        });
    }

    // 两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses less than 2000 ms apart finish the screen. A press at 10000 ms with
        // exitTime 0 toasts and records 10000; a press at 11500 finishes, while a press at 12500
        // would toast again and reset the time. Other keys go to the superclass, and a back press
        // always returns true as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showToast(activity, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
}
