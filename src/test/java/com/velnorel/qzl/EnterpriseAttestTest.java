/*
 * Drives the enterprise authentication screens end to end against the test server that AppDriver
 * starts once for the class. enterprise registers and logs in an account over the HTTP helpers and
 * writes its session into the app's preferences. openForm then starts the form screen, fills every
 * field and hands it a licence photo. The first test submits, confirms the remittance amount and
 * reads the stored profile back from the server; the second blanks one field and checks that
 * nothing is sent. Each test calls enterprise before openForm, and every screen is closed after
 * each test.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.bean.UserInfoBean;
import com.velnorel.qzl.ui.activity.EnterpriseAttestActivity;
import com.velnorel.qzl.ui.activity.EnterpriseAttestRemitActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import unnamed.Encryptor;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;

/** Enterprise authentication: the form with its licence photo, then the remittance check. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAttestTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Registers an enterprise account (plain password, as an older client sent it) and keeps its session. */
    static SignedInUser enterprise(String account, String email) {
        // The registration call reads the code the server last produced for this email, so
        // sendEmail has to come first.
        SignedInUser.post("route", "userCenter/account/sendEmail", "email", email, "is_user", 1);
        SignedInUser.post("route", "userCenter/account/companyRegister", "account", account, "email", email,
                "password", "abc123", "verifyCode", AppDriver.server.lastCode(email));
        // login3 below reads lastCode(email) again after this second send, so it takes the code
        // from sendEmail2 rather than the registration one.
        SignedInUser.post("route", "userCenter/account/sendEmail2", "email", email);
        final SignedInUser u = new SignedInUser();
        SignedInUser.send(new HttpCallback<LoginBean>() {
            public void success(LoginBean b) {
                u.userId = b.user_id;
                u.time = b.time;
                // The token kept is the encrypted concatenation of access token and login time;
                // the first test sends it back as tokenLogin together with that same time.
                u.token = Encryptor.encrypt(b.access_token + b.time);
            }
            public void error(int code, String msg) { throw new IllegalStateException(msg); }
        }, "route", "userCenter/account/login3", "account", account, "password", "abc123",
                "perCode", AppDriver.server.lastCode(email), "clientId", 3, "isNewClient", false);
        // The login reply arrives on a callback, so this waits up to 10 s for userId to be filled;
        // an error reply throws inside the callback instead.
        new AppDriver().waitFor(() -> u.userId != null, 10000);
        // The session is written under these "UserLoginInfo" keys, with UserType "2", before
        // openForm starts any screen.
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication(), "UserLoginInfo");
        prefs.put("UserLoginUserId", u.userId);
        prefs.put("UserLoginToken", u.token);
        prefs.put("UserLoginTime", u.time);
        prefs.put("UserType", "2");
        prefs.put("UserLoginAccount", account);
        return u;
    }

    static AppDriver openForm() throws Exception {
        // Storage permissions are granted first so a storage permission check made while picking
        // the licence passes without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = new AppDriver();
        app.start(EnterpriseAttestActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EnterpriseAttestActivity.class).putExtra("isAuthentication", "4"));
        // Each pair is an id suffix and its text, so {"fixed", ...} is typed into
        // et_enterpriseAttest_fixed, the field the second test blanks again.
        String[][] fields = {{"enterpriseName", "青岛测试科技有限公司"}, {"name", "李四"}, {"id", "110101199003074514"},
                {"credit", "91370200MA3C000001"}, {"linkman", "王五"}, {"linkmanNumber", "13900001111"},
                {"fixed", "0532-88886666"}, {"email", "ops@example.com"}, {"address", "青岛市市南区1号"},
                {"postcode", "266000"}, {"fax", "0532-88886667"}, {"bankname", "青岛银行"}, {"bankid", "6220000000001"}};
        for (String[] f : fields) {
            app.type("et_enterpriseAttest_" + f[0], f[1]);
        }
        // 2048 zero bytes in the cache dir give the picked URI a real file to upload.
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(licence)) {
            out.write(new byte[2048]);
        }
        app.click("rl_enterpriseAttest_license");
        app.click("相册选择");
        ((EnterpriseAttestActivity) app.current()).onActivityResult(2006, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        return app;
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void formLicenceAndRemittanceComplete() throws Exception {
        SignedInUser u = enterprise("qdtest01", "qdtest01@example.com");
        AppDriver app = openForm();
        // the camera is opened for another licence photo, then closed without one
        app.click("rl_enterpriseAttest_license");
        app.click("拍照");
        ((EnterpriseAttestActivity) app.current()).onActivityResult(2005, Activity.RESULT_CANCELED, null);
        // The drop-down label shows the current type; the "股份有限公司" entry is clicked through its
        // parent ListView at its own position, and the profile check at the end expects it as the
        // stored type.
        app.click("有限责任公司 ▼");
        View item = app.find("股份有限公司");
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        app.settle(300);
        // Commit opens a confirmation dialog; "确定" sends the form, and the success toast asks for
        // the amount remitted to the company account.
        app.click("btn_enterpriseAttest_commit");
        app.click("确定");
        assertTrue(app.describe(), app.waitFor(() -> "提交成功，请确认对公账户收到的打款金额".equals(app.lastToast()), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the screen waits 2 s
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof EnterpriseAttestRemitActivity, 5000));
        // The first tap is made with the amount field still empty; only then is the amount typed
        // and submitted.
        app.click("btn_remit_submit");
        // The amount comes from the server's lastCode keyed by the account name, not by the email.
        app.type("et_remit_money", AppDriver.server.lastCode("qdtest01"));
        app.click("btn_remit_submit");
        assertTrue(app.describe(), app.waitFor(() -> "确认成功，等待审核".equals(app.lastToast()), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof EnterpriseAttestActivity, 5000));

        // A one-element array lets the anonymous callback hand its result out to the waiting test.
        final UserInfoBean[] info = new UserInfoBean[1];
        SignedInUser.send(new HttpCallback<UserInfoBean>() {
            public void success(UserInfoBean b) { info[0] = b; }
            public void error(int code, String msg) { }
        }, "route", "userCenter/account/getUserInformation", "userId", u.userId, "tokenLogin", u.token, "time", u.time);
        assertTrue(app.waitFor(() -> info[0] != null, 10000));
        // After the remittance the server reports is_authentication "3" and keeps the chosen type
        // and credit code; credit_code is expected to carry the uploaded licence file's name.
        assertEquals("3", info[0].list.is_authentication);
        assertEquals("股份有限公司", info[0].list.type);
        assertEquals("91370200MA3C000001", info[0].list.credit_codes);
        assertTrue(info[0].list.credit_code.contains("licence"));
    }

    @Test
    public void emptyRequiredFieldSendsNothing() throws Exception {
        enterprise("qdtest02", "qdtest02@example.com");
        AppDriver app = openForm();
        // A single space has to count as empty: the screen stops at the fixed-phone toast, shows
        // no confirmation dialog and stays open.
        app.type("et_enterpriseAttest_fixed", " ");
        app.click("btn_enterpriseAttest_commit");
        assertEquals("请输入固定电话", app.lastToast());
        assertEquals(null, app.find("确定"));
        assertEquals(EnterpriseAttestActivity.class, app.current().getClass());
    }
}
