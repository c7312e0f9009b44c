/*
 * Runs the account jobs that start from LoginActivity, registering and resetting passwords,
 * against the local server, through typed fields and taps. Verification codes come from the server
 * through AppDriver.askCode or AppDriver.server.lastCode, so no code is guessed. Phone numbers
 * come from LoginJobsTest.newPhone, and enterprise accounts use an address built from one. Each
 * test ends by logging in through LoginJobsTest.logIn and waiting for MainActivity, which proves
 * the server kept the new or reset password. The tap helper is shared with LoginJobsTest, and text
 * reads a field's current content.
 */
package com.velnorel.qzl;

import static com.velnorel.qzl.LoginJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velnorel.qzl.ui.activity.ForgetPswActivity;
import com.velnorel.qzl.ui.activity.LoginActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.RegisterActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CryptoHelper;
import unnamed.Encryptor;

/** The account jobs started from the login screen: register (personal, enterprise) and reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * Runs once for the class, so all tests share one server and its stored accounts and codes.
     */
    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /**
     * Casts the found view, so id must name a TextView or a subclass of one; a button such as
     * btn_register_code works.
     */
    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void registerPersonalReturnsToLoginWithItsInputsCleared() {
        String phone = LoginJobsTest.newPhone();
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class, null);
        // Filled before leaving, so the end of the test can check that registering clears them.
        app.type("et_login_number", "someone");
        app.type("et_login_psw", "secret1");
        tap(app, "注册账号");
        assertTrue(app.current() instanceof RegisterActivity);
        app.type("et_register_number", phone);
        app.type("et_register_psw", "abc123");
        // Deliberately differs from the password, so the first register attempt is refused.
        app.type("et_register_affirmPsw", "abc124");
        // Asks the server for a code for this number and returns the code it sent.
        String code = app.askCode("btn_register_code", phone);
        // the countdown runs with the clock: it shows the seconds left
        assertTrue(text(app, "btn_register_code"), text(app, "btn_register_code").matches("[1-6]?\\dS后重试"));
        // lastToast gives only the latest toast, so the code-sent toast must be seen before the
        // form's own messages replace it.
        assertTrue(app.waitFor(() -> "验证码已发送".equals(app.lastToast()), 5000)); // before the form's own messages
        app.type("et_register_code", code);
        app.type("et_register_invitation", "INV1");
        tap(app, "btn_register_register");
        // Refused on the password mismatch before the protocol box is checked at all.
        assertEquals("两次密码输入不一致", app.lastToast());
        app.type("et_register_affirmPsw", "abc123");
        tap(app, "btn_register_register");
        // With the passwords equal, the next refusal is the unchecked protocol box.
        assertEquals("请同意用户协议", app.lastToast());
        app.find("cb_register_select_protocol").performClick(); // AppDriver.click toggles a listener-less box twice
        tap(app, "btn_register_register");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof LoginActivity, 5000));
        assertEquals("注册成功", app.lastToast());
        // Back on the login screen, both fields typed before registering are now empty.
        assertEquals("", text(app, "et_login_number"));
        assertEquals("", text(app, "et_login_psw"));

        // the same number again: the code request answers that the account exists
        tap(app, "注册账号");
        // The number registered above is asked for again.
        app.type("et_register_number", phone);
        tap(app, "btn_register_code");
        assertTrue(app.waitFor(() -> "该账户已存在,请使用其他账号注册".equals(app.lastToast()), 5000));
        // The refusal leaves the code button on its idle label, so no countdown has started.
        assertEquals("获取验证码", text(app, "btn_register_code"));
        app.back();
        // The password set during registration logs in, ending on MainActivity.
        LoginJobsTest.logIn(app, phone, "abc123");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
    }

    @Test
    public void registerEnterpriseSendsTheEncodedPasswordThenLogsIn() {
        // The address is built from a fresh number, so each run registers a new enterprise
        // account.
        String email = "co" + LoginJobsTest.newPhone() + "@example.com";
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class, null);
        tap(app, "注册账号");
        // Switches the registration screen to the enterprise form, which has the name and ID
        // fields used next.
        tap(app, "企业注册");
        // The characters after the "co" prefix are added, so the company name follows the address.
        app.type("et_register_name", "测试科技有限公司" + email.substring(2, 13));
        app.type("et_register_id", email);
        app.type("et_register_psw", "abc123");
        app.type("et_register_affirmPsw", "abc123");
        app.type("et_register_code", app.askCode("btn_register_code", email));
        app.find("cb_register_select_protocol").performClick(); // AppDriver.click toggles a listener-less box twice
        tap(app, "btn_register_register");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof LoginActivity, 5000));
        // the server keeps the encoded password: a new client's log-in needs no plain retry
        SignedInUser.post("route", "userCenter/account/sendEmail2", "email", email);
        // A direct login with the encoded password; post throws on an error reply, so reaching the
        // next line shows the server took the encoded form.
        SignedInUser.post("route", "userCenter/account/login3", "account", email, "password",
                Encryptor.encrypt(CryptoHelper.encode("abc123", null)), "perCode", AppDriver.server.lastCode(email), "isNewClient", true);
        LoginJobsTest.logIn(app, email, "abc123");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        // Creates an account with the password abc123 and returns its number.
        String phone = LoginJobsTest.register("abc123");
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class, null);
        app.type("et_login_number", phone);
        tap(app, "忘记密码");
        assertTrue(app.current() instanceof ForgetPswActivity);
        // The number typed on the login screen is carried into the forgotten-password form.
        assertEquals(phone, text(app, "et_forget_account"));
        String code = app.askCode("btn_forget_code", phone);
        // A wrong code, made by putting a 1 in front of the right one, so the reset is refused.
        app.type("et_forget_code", "1" + code);
        app.type("et_forget_newPsw", "new456");
        tap(app, "重置密码");
        assertTrue(app.waitFor(() -> "验证码错误".equals(app.lastToast()), 5000));
        // The right code replaces the wrong one, and the same new password is used.
        app.type("et_forget_code", code);
        tap(app, "重置密码");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof LoginActivity, 5000));
        assertEquals("密码重置成功", app.lastToast());
        // The old password is no longer the one used; the new one logs in.
        LoginJobsTest.logIn(app, phone, "new456");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
    }

    @Test
    public void forgottenEnterprisePasswordIsResetThroughThePlainRetry() {
        String email = "co" + LoginJobsTest.newPhone() + "@example.com";
        // The enterprise account is made directly on the server with a plain password, not through
        // the screens.
        SignedInUser.post("route", "userCenter/account/sendEmail", "email", email, "is_user", "1");
        SignedInUser.post("route", "userCenter/account/companyRegister", "account", "企业" + email.substring(2, 13),
                "password", "abc123", "verifyCode", AppDriver.server.lastCode(email), "email", email, "num", "");
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class, null);
        tap(app, "忘记密码");
        tap(app, "企业账号");
        // An address the server does not hold, so the code request is refused with the
        // account-missing toast.
        app.type("et_forget_account", "nobody" + email);
        tap(app, "btn_forget_code");
        assertTrue(app.waitFor(() -> "该账户不存在".equals(app.lastToast()), 5000));
        app.type("et_forget_account", email);
        // The real address then gets a code from the server, and that code is typed into the form.
        app.type("et_forget_code", app.askCode("btn_forget_code", email));
        app.type("et_forget_newPsw", "new456");
        tap(app, "重置密码");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof LoginActivity, 5000));
        LoginJobsTest.logIn(app, email, "new456");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));
    }
}
