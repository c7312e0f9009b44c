/*
 * Exercises the log-in screens under Robolectric with AppDriver against the server started once
 * per class. Accounts are registered over HTTP through SignedInUser.post, and codes are read back
 * from the server with lastCode. Each test checks where a flow ends (MainActivity, LoginActivity,
 * or no screen at all), which toast was shown, and what the "UserLoginInfo" preferences hold. tap
 * waits out the screens' half-second click guard before each click, so clicks in quick order are
 * not ignored.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.velnorel.qzl.ui.activity.LoginActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.SettingActivity;
import com.velnorel.qzl.ui.activity.TestActivity;
import com.velnorel.qzl.ui.activity.loginCodeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CryptoHelper;
import unnamed.Encryptor;

/** The log-in jobs: password + code log-in, automatic log-in, code-only log-in, the deep link, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Static so phones stay distinct across tests of one run.
     */
    static int counter;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    static String newPhone() {
        // E.g. millis 123456789012 give 12345678901; with counter 0, mod 100000000 gives 45678901,
        // so the phone is "13745678901".
        return "137" + String.format("%08d", (System.currentTimeMillis() / 10 + counter++) % 100000000);
    }

    /** Registers a phone account with the given password on the server replacement. */
    static String register(String password) {
        String phone = newPhone();
        // The code must be requested before registering so that lastCode has one to return.
        SignedInUser.post("route", "userCenter/account/verifyCodeSend", "telephone", phone, "is_user", "1");
        SignedInUser.post("route", "userCenter/account/userRegister", "telephone", phone,
                "password", Encryptor.encrypt(CryptoHelper.encode(password, null)),
                "verifyCode", AppDriver.server.lastCode(phone), "isNewClient", "true", "num", "");
        return phone;
    }

    static SharedPreferences prefs() {
        // Read directly from the preferences file the login flow writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE);
    }

    /** A tap after a pause: the screens ignore a second click within half a second. */
    static void tap(AppDriver app, String textOrId) {
        app.settle(500);
        app.click(textOrId);
    }

    /** Types account and password on the login screen, asks for a code and logs in with it. */
    static void logIn(AppDriver app, String account, String password) {
        app.type("et_login_number", account);
        app.type("et_login_psw", password);
        // askCode taps btn_get_code and returns the code the server issued for the account.
        app.type("et_login_code", app.askCode("btn_get_code", account));
        tap(app, "btn_login_login");
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void logInWithPasswordAndCodeStoresTheSessionAndOpensMain() {
        String phone = register("abc123");
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class, null);
        app.type("et_login_number", phone);
        String code = app.askCode("btn_get_code", phone);
        // the countdown runs with the clock: it shows the seconds left
        assertTrue(((android.widget.TextView) app.find("btn_get_code")).getText().toString().matches("[1-6]?\\d\\(s\\)"));
        app.type("et_login_psw", "abc123");
        app.type("et_login_code", code);
        tap(app, "btn_login_login");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
        // The default -2 makes a missing parentId extra fail the check.
        assertEquals(0, app.current().getIntent().getIntExtra("parentId", -2));
        assertEquals(phone, prefs().getString("UserLoginAccount", ""));
        assertEquals("abc123", prefs().getString("UserLoginPsw", ""));
        long time = prefs().getLong("UserLoginTime", 0);
        // The stored token must equal encrypt(access token + time), the same relation login
        // writes.
        assertEquals(Encryptor.encrypt(prefs().getString("AccessToken", "") + time), prefs().getString("UserLoginToken", ""));

        // a later start of the login screen logs in by itself with what was stored
        AppDriver again = new AppDriver();
        again.start(LoginActivity.class, null);
        assertTrue(again.describe(), again.waitFor(() -> again.current() instanceof MainActivity, 5000));
    }

    @Test
    public void logInErrorsStayOnTheLoginScreen() {
        String phone = register("abc123");
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class, null);
        tap(app, "btn_login_login");
        // An empty account is refused before anything else is checked.
        assertEquals("请输入账号", app.lastToast());
        app.type("et_login_number", phone);
        app.type("et_login_psw", "abc123");
        tap(app, "btn_login_login");
        assertEquals("请输入验证码", app.lastToast());
        tap(app, "btn_get_code");
        // Picks a code that differs from the issued one: "111111" when the issued code is
        // "000000", else "000000".
        app.type("et_login_code", "000000".equals(AppDriver.server.lastCode(phone)) ? "111111" : "000000");
        tap(app, "btn_login_login");
        assertTrue(app.describe(), app.waitFor(() -> "验证码错误".equals(app.lastToast()), 5000));
        // After a failed attempt the login button is enabled again.
        assertTrue(app.find("btn_login_login").isEnabled());
        assertTrue(app.current() instanceof LoginActivity);
        // A failed login stores no session.
        assertFalse(prefs().contains("AccessToken"));
    }

    @Test
    public void codeOnlyLogInRefusesOtherInputThenOpensMain() {
        String phone = register("abc123");
        AppDriver app = new AppDriver();
        app.start(loginCodeActivity.class, null);
        app.type("et_login_number", "abc");
        tap(app, "btn_get_code");
        // "abc" is neither a phone nor an email, so no code is requested.
        assertEquals("请输入手机号或邮箱帐号", app.lastToast());
        app.type("et_login_number", phone);
        app.type("et_login_code", app.askCode("btn_get_code", phone));
        tap(app, "btn_login_login");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
        // Code-only login keeps the code it used under UserLoginCode.
        assertEquals(AppDriver.server.lastCode(phone), prefs().getString("UserLoginCode", ""));
    }

    @Test
    public void deepLinkAppliesForASubAccountAndOpensMain() {
        // Stores a session for the main account, whose id and token the link refers to.
        SignedInUser.login(RuntimeEnvironment.getApplication());
        String parent = prefs().getString("UserLoginUserId", "");
        // The sign is the main account's stored UserLoginToken; the sub-account gets a fresh phone
        // number.
        String json = "{\"userId\":\"" + parent + "\",\"sign\":\"" + prefs().getString("UserLoginToken", "")
                + "\",\"account\":\"" + newPhone() + "\",\"userName\":\"张三\",\"userCardId\":\"11010519491231002X\"}";
        // Base64 text may hold "+", "/" and "=", so it is URI-encoded inside the query.
        Uri link = Uri.parse("qzl://apply?data=" + Uri.encode(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)));
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        assertEquals(TestActivity.class.getName(), intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        intent.setClass(RuntimeEnvironment.getApplication(), TestActivity.class);
        AppDriver app = new AppDriver();
        app.start(TestActivity.class, intent);
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
        // The session now belongs to the sub-account; using parent as the default also fails the
        // check if the id was removed.
        assertNotEquals(parent, prefs().getString("UserLoginUserId", parent));

        // a link whose sign is not the main account's session is refused
        AppDriver refused = new AppDriver();
        // An "x" in front of the sign makes it differ from the stored token.
        refused.start(TestActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("qzl://apply?data="
                + Uri.encode(Base64.encodeToString(json.replace("\"sign\":\"", "\"sign\":\"x").getBytes(), Base64.NO_WRAP)))));
        // A refused link finishes every screen, leaving the driver's stack empty.
        assertTrue(refused.describe(), refused.waitFor(() -> refused.stack.isEmpty(), 5000));
        assertEquals("签名错误", refused.lastToast());

        // a link whose data is no application at all
        AppDriver malformed = new AppDriver();
        malformed.start(TestActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("qzl://apply?data="
                + Uri.encode(Base64.encodeToString("not json".getBytes(), Base64.NO_WRAP)))));
        // Data that is not JSON gives the "接受失败" toast.
        assertEquals("接受失败", malformed.lastToast());
    }

    @Test
    public void logOutFromSettingsClearsTheSessionAndLeavesOnlyLogin() {
        SignedInUser.login(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        // The started MainActivity is kept so its finishing can be checked after logging out.
        MainActivity main = app.start(MainActivity.class, null);
        tap(app, "我的");
        tap(app, "设置");
        assertTrue(app.describe(), app.current() instanceof SettingActivity);
        SettingActivity setting = (SettingActivity) app.current();
        tap(app, "退出登录");
        tap(app, "确定");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof LoginActivity, 5000));
        // Both MainActivity and the settings screen are finishing, so only the login screen
        // remains.
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertFalse(prefs().contains("AccessToken"));
    }
}
