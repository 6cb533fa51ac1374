package com.eldatia.activity.activity.login;

import android.content.Context;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The account jobs from the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String phone;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        PrefsUtils.putBoolean(context, "Guid_is_first", true);
        // Clearing the token keeps a token set by an earlier test out of the next launch.
        AppConfig.token = "";
    }

    private AppDriver loginScreen() throws Exception {
        // 2500 ms lets the splash screen pass and reach the login screen.
        return AppDriver.launch().run(2500);
    }

    /**
     * Types the phone, taps the code button and waits until the backend holds a code of the given
     * type; returns the driver so the caller can keep chaining.
     */
    private AppDriver requestCode(AppDriver app, String type) throws Exception {
        app.type(R.id.et_account, phone).click(R.id.btn_auth_code);
        return app.until(() -> backend.smsCode(phone, type) != null);
    }

    @Test
    public void registerNeedsTheTextedCode() throws Exception {
        AppDriver app = loginScreen().click(R.id.tv_new_account_register);
        app.top(RegisterActivity.class);
        // A seven-digit code that was never sent is refused with a dialog, and no user is created.
        requestCode(app, "1").type(R.id.et_password, "secret1").type(R.id.et_auth_code, "1234567").click(R.id.btn_submit);
        app.until(() -> app.dialogTexts().contains("验证码错误"));
        assertFalse(backend.hasUser(phone));

        app.type(R.id.et_auth_code, backend.smsCode(phone, "1")).click(R.id.btn_submit);
        app.until(() -> app.dialogTexts().contains("注册成功"));
        assertTrue(backend.hasUser(phone));
    }

    @Test
    public void passwordLoginRefusesWrongOrEmptyAndStoresTheUser() throws Exception {
        backend.addUser(phone, "secret1");
        AppDriver app = loginScreen().type(R.id.et_account, phone).click(R.id.btn_login);
        // The empty password is refused with a toast at once, without waiting on the server.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_password, "wrong12").click(R.id.btn_login);
        app.until(() -> app.dialogTexts().contains("密码错误"));

        // until with a class waits for MainActivity; by then the user is stored locally and its
        // token matches AppConfig.
        app.type(R.id.et_password, "secret1").click(R.id.btn_login).until(MainActivity.class);
        List<UserBean> users = DbManager.getInstance().findAll(UserBean.class);
        assertEquals(phone, users.get(0).getPhoneNumber());
        assertEquals(users.get(0).getToken(), AppConfig.token);
        assertEquals(phone, AppConfig.phoneNumber);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        backend.addUser(phone, "secret1");
        AppDriver app = loginScreen().click(R.id.tv_login_auth_code);
        requestCode(app, "2").type(R.id.et_auth_code, backend.smsCode(phone, "2")).click(R.id.btn_login);
        app.until(MainActivity.class);
        assertEquals(phone, DbManager.getInstance().findAll(UserBean.class).get(0).getPhoneNumber());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        backend.addUser(phone, "oldpass1");
        AppDriver app = loginScreen().click(R.id.tv_forget);
        app.top(ForgetPassWordActivity.class);
        requestCode(app, "3").type(R.id.et_auth_code, backend.smsCode(phone, "3")).type(R.id.et_password, "newpass1");
        // The reset leads back to LoginActivity, where the old password is refused and the new one
        // logs in.
        app.click(R.id.btn_confirm).until(LoginActivity.class);

        app.type(R.id.et_account, phone).type(R.id.et_password, "oldpass1").click(R.id.btn_login);
        app.until(() -> app.dialogTexts().contains("密码错误"));
        app.type(R.id.et_password, "newpass1").click(R.id.btn_login).until(MainActivity.class);
    }

    @Test
    public void storedTokenIsRefreshedEvenWhenExpired() throws Exception {
        backend.addUser(phone, "secret1");
        // A stored user as a previous session would leave it, whose token the server then expires;
        // the launch must still reach the main screen with a new token, saved both in the database
        // and in AppConfig.
        String token = storeUser(backend.login(phone));
        backend.expireToken(token);
        AppDriver.launch().until(MainActivity.class);
        String refreshed = DbManager.getInstance().findAll(UserBean.class).get(0).getToken();
        assertNotEquals(token, refreshed);
        assertEquals(refreshed, AppConfig.token);
    }

    @Test
    public void tokenReplacedElsewhereLeadsToLoginWithTheServersMessage() throws Exception {
        backend.addUser(phone, "secret1");
        storeUser(backend.login(phone));
        // A second login issues a new token, so the stored one is replaced and the launch ends at
        // login with the server's message.
        backend.login(phone);
        AppDriver app = AppDriver.launch().until(LoginActivity.class);
        assertEquals("账号已在其它地方登陆", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves a UserBean with this test's phone and the given token, and returns the token for
     * chaining.
     */
    private String storeUser(String token) {
        UserBean user = new UserBean();
        user.setPhoneNumber(phone);
        user.setToken(token);
        DbManager.getInstance().save(user);
        return token;
    }
}
