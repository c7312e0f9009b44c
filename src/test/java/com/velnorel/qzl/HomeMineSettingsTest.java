/*
 * Runs the home, profile, edit, settings and message screens under Robolectric against the server
 * started once per class. Most tests first call login. It registers a fresh account over HTTP,
 * logs it in, and writes the session into the "UserLoginInfo" preferences. It can also buy and
 * mark paid storage and mark the account verified on the server. The test then starts a screen
 * with AppDriver and checks texts, toasts, the current activity, loaded web view URLs or stored
 * preferences. The static helpers read text views and web view URLs, write files of zero bytes,
 * and post raw forms to user/index.php.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.ui.activity.AboutActivity;
import com.velnorel.qzl.ui.activity.AgreementActivity;
import com.velnorel.qzl.ui.activity.EditActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.MsgActivity;
import com.velnorel.qzl.ui.activity.PersonAttestActivity;
import com.velnorel.qzl.ui.activity.QZLInfoActivity;
import com.velnorel.qzl.ui.activity.SettingActivity;
import com.velnorel.qzl.ui.activity.TransferListActivity;
import com.velnorel.qzl.ui.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.ApiConfig;
import unnamed.AppDirs;
import unnamed.CryptoHelper;
import unnamed.Encryptor;
import unnamed.PrefsHelper;
import unnamed.TaskUtil;

/** Jobs of the home, profile and settings screens, run through the screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeMineSettingsTest {
    /**
     * Added into each account name so that two logins with the same clock reading still differ;
     * static so it keeps counting across the class's tests.
     */
    static int count;
    /**
     * Both fields are set by login and read by the tests afterwards.
     */
    String account;
    String userId;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void grant() {
        // Granted before each test so camera, album, storage and location steps never stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void homeShowsCountersAndPendingUploadsAndOpensModuleWhenVerified() throws Exception {
        // A personal account with paid storage and passed verification.
        login(1, true, true);
        UploadBean upload = new UploadBean();
        upload.userId = userId;
        upload.taskType = "upload-evidence-file";
        // A pending upload task of type "upload-evidence-file" is saved for this user before
        // MainActivity starts, so home counts it in bb_main_hint as "1".
        TaskUtil.createUploadTask(file("pending.txt", 10).getPath()).setExtra(upload).save();
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        // The fresh account has no evidence, so tv_main_all must settle on "0"; waiting lets the
        // counters load from the server.
        assertTrue(app.describe(), app.waitFor(() -> "0".equals(text(app, "tv_main_all")), 5000));
        assertEquals("1", text(app, "bb_main_hint"));
        app.click("未上传存证");
        assertTrue(app.describe(), app.current() instanceof TransferListActivity);
        app.back();
        app.click("在线验证");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof AgreementActivity, 3000));
        // The module opens AgreementActivity whose web view last loaded a URL ending in
        // "#/pcSearch".
        assertTrue(url(app).endsWith("#/pcSearch"));
    }

    @Test
    public void unverifiedUserWithStorageIsLedToVerification() throws Exception {
        login(1, true, false);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        // Gives MainActivity time to load the user's state before the module is tapped.
        app.settle(1000);
        app.click("文件存证");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("请先进行实名认证！"), 3000));
        app.click("去认证");
        assertTrue(app.describe(), app.current() instanceof PersonAttestActivity);
        // The extra is read as a String, so the screen must pass "4" as text, not as an int.
        assertEquals("4", app.current().getIntent().getStringExtra("isAuthentication"));
    }

    @Test
    public void unverifiedUserWithoutStorageIsAskedToBuyFirst() throws Exception {
        login(1, false, false);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        app.settle(1000);
        app.click("录像存证");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("请先进行实名认证！"), 3000));
        app.click("去认证");
        assertTrue(app.describe(), app.texts().contains("请先购买流量后，再进行实名认证操作。"));
        // Without storage, "去认证" only shows the purchase message and the app stays on
        // MainActivity.
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void mineShowsProfileAndOpensItsRows() throws Exception {
        login(1, true, true);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        app.click("我的");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("个人已认证"), 3000));
        // The freshly registered account has no nickname, so the account itself is shown as the
        // user name.
        assertEquals(account, text(app, "tv_mine_userName"));
        app.click("设置");
        assertTrue(app.current() instanceof SettingActivity);
        app.back();
        app.click("关于");
        assertTrue(app.current() instanceof AboutActivity);
        app.back();
        // Tapping the account text opens UserInfoActivity.
        app.click(account);
        assertTrue(app.describe(), app.current() instanceof UserInfoActivity);
        assertTrue(app.describe(), app.texts().contains("个人认证") && app.texts().contains("已认证"));
    }

    @Test
    public void userInfoChangesAvatarEmailAndPassword() throws Exception {
        // An enterprise account, which the profile shows as "企业未认证".
        login(2, false, false);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        app.click("我的");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("企业未认证"), 3000));
        app.click(account);
        app.click("头像");
        app.click("相册选择");
        // A 300-byte file in the app's files folder, handed over as a file Uri.
        Intent picked = new Intent().setData(Uri.fromFile(file("head.jpg", 300)));
        Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Instead of a gallery, the result is delivered to the intent the screen started;
        // receiveResult matches it against that started intent, so action and URI must be the
        // same.
        shadowOf(app.current()).receiveResult(album, Activity.RESULT_OK, picked);
        assertTrue(app.waitFor(() -> "头像修改成功".equals(app.lastToast()), 3000));

        app.click("邮箱");
        assertTrue(app.describe(), app.current() instanceof EditActivity);
        // nanoTime makes the email unique across tests and runs.
        String email = "new" + System.nanoTime() + "@example.com";
        app.type("et_edit_text", email);
        app.click("提交");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof UserInfoActivity, 3000));
        assertEquals(email, text(app, "tv_userInfo_email"));

        app.click("修改密码");
        // "abc123" is the password login set, so the old-password check passes.
        app.type("et_edit_oldPsw", "abc123");
        app.type("et_edit_newPsw", "xyz789");
        app.type("et_edit_newPsw2", "xyz789");
        app.click("提交");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof UserInfoActivity, 3000));
        assertEquals("密码修改成功", app.lastToast());
        // After the change the stored plain password is the new one.
        assertEquals("xyz789", prefs().get("UserLoginPsw", ""));
    }

    @Test
    public void editRefusesEmptyNicknameAndBadEmailAndSavesNickname() throws Exception {
        login(1, false, false);
        AppDriver app = new AppDriver();
        app.start(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editFlag", 0).putExtra("title", "修改昵称"));
        app.click("提交");
        assertEquals("请输入昵称", app.lastToast());
        app.type("et_edit_text", "小明");
        // Waits out the click guard after the first "提交" tap, else the second tap is ignored.
        app.settle(500);
        app.click("提交");
        // On success the screen finishes itself, leaving no current activity.
        assertTrue(app.waitFor(() -> app.current() == null, 3000));
        assertEquals("修改成功", app.lastToast());

        app.start(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editFlag", 1).putExtra("title", "修改邮箱"));
        app.type("et_edit_text", "not-an-email");
        app.click("提交");
        assertEquals("请输入正确的邮箱地址", app.lastToast());
        // An invalid email keeps the screen open.
        assertTrue(app.current() instanceof EditActivity);
    }

    @Test
    public void settingsShowCacheAndVersionAndOpenAboutPages() throws Exception {
        login(1, false, false);
        // A 2048-byte file under AppDirs.cacheDir so the cache size shown is nonzero and must
        // change after clearing.
        File cached = new File(AppDirs.cacheDir, "img/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        AppDriver app = new AppDriver();
        app.start(SettingActivity.class, null);
        // With no edition published, the settings screen reports the app as up to date.
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("已经是最新版本"), 3000));
        String before = text(app, "tv_setting_clear");
        app.click("清除缓存");
        app.click("确定");
        assertFalse(cached.exists());
        // Only a change of the size text is checked; the earlier text is part of the failure
        // message.
        assertFalse(before + " " + app.describe(), before.equals(text(app, "tv_setting_clear")));

        app.start(AboutActivity.class, null);
        app.click("服务协议");
        assertTrue(url(app).endsWith("qzl_xieyi.html"));
        app.back();
        app.click("隐私政策");
        assertTrue(url(app).endsWith("qzl_yinsi.html"));
        app.back();
        app.click("相关信息");
        assertTrue(app.current() instanceof QZLInfoActivity);
        assertEquals("V 1.0", text(app, "tv_info_version"));
    }

    @Test
    public void settingsOfferAPublishedEditionAndDownloadIt() throws Exception {
        login(1, false, false);
        // The edition is published on the shared server, and the finally block publishes nulls so
        // later tests see no new edition again.
        AppDriver.server.publishEdition("9.9", new byte[4096]);
        try {
            AppDriver app = new AppDriver();
            app.start(SettingActivity.class, null);
            assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("发现新版本,点击更新"), 3000));
            app.click("检查更新");
            assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("版本9.9已发布"), 3000));
            app.click("升级");
            File apk = new File(Environment.getExternalStorageDirectory(), "QZL/qzl-9.9.apk");
            // The download is polled until the file has the 4096 bytes published above.
            assertTrue(app.describe(), app.waitFor(() -> apk.length() == 4096, 5000));
        } finally {
            AppDriver.server.publishEdition(null, null);
        }
    }

    @Test
    public void messagesLoadForTheSession() throws Exception {
        login(1, false, false);
        AppDriver app = new AppDriver();
        app.start(MsgActivity.class, null);
        app.settle(1500);
        assertTrue(app.describe(), app.texts().contains("消息中心"));
        // No toast at all means loading raised no error message.
        assertEquals(null, app.lastToast());
    }

    static String text(AppDriver app, String id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) app.find(id)).getText().toString();
    }

    static String url(AppDriver app) {
        // Reads the last URL loaded into wv_agreement_html through the Robolectric shadow.
        return shadowOf((WebView) app.find("wv_agreement_html")).getLastLoadedUrl();
    }

    static File file(String name, int size) throws Exception {
        // Reuses and overwrites any file of the same name; content is size zero bytes.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    static PrefsHelper prefs() {
        return new PrefsHelper(RuntimeEnvironment.getApplication(), "UserLoginInfo");
    }

    static Map<?, ?> post(String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields come in name/value pairs, e.g. ("route", r, "userId", id) gives two form fields;
        // an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php").post(form.build()).build();
        // A new OkHttpClient, independent of the app's client.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Gson parses the JSON object into a Map; numbers come back as Double, hence the
            // Number cast for "time" in login.
            return new Gson().fromJson(response.body().string(), Map.class);
        }
    }

    /**
     * Registers a new personal (type 1) or enterprise (type 2) account with password abc123, logs
     * it in and keeps the session where the login screen keeps it; optionally with paid storage
     * and passed verification.
     */
    void login(int type, boolean storage, boolean verified) throws Exception {
        // Personal account: "139" plus eight digits, e.g. nanoTime/1000 = 1234567890123 and count
        // 0 give 1234567890123 % 100000000 = 67890123, so "13967890123". Enterprise account: "企业"
        // plus nanoTime plus count.
        account = type == 1 ? String.format("139%08d", (System.nanoTime() / 1000 + count++) % 100000000L)
                : "企业" + System.nanoTime() + count++;
        // Personal accounts get their code by phone and need no email; an enterprise account needs
        // a unique email to receive its code.
        String email = type == 1 ? "" : "c" + System.nanoTime() + "@example.com";
        // The personal routes take the password as CryptoHelper.encode then Encryptor.encrypt; the
        // enterprise register and login take plain "abc123".
        String password = Encryptor.encrypt(CryptoHelper.encode("abc123", null));
        if (type == 1) {
            // The code is requested first because lastCode returns the code the server last issued
            // for that target.
            post("route", "userCenter/account/verifyCodeSend", "telephone", account, "is_user", "1");
            post("route", "userCenter/account/userRegister", "telephone", account, "password", password,
                    "verifyCode", AppDriver.server.lastCode(account), "isNewClient", "true", "num", "");
        } else {
            post("route", "userCenter/account/sendEmail", "email", email, "is_user", "1");
            post("route", "userCenter/account/companyRegister", "account", account, "password", "abc123",
                    "verifyCode", AppDriver.server.lastCode(email), "email", email, "num", "");
        }
        // A further code is sent to the account before login3, and lastCode(account) reads it as
        // perCode.
        post("route", "userCenter/account/sendEmail3", "account", account, "is_user", "1");
        Map<?, ?> login = post("route", "userCenter/account/login3", "account", account,
                "password", type == 1 ? password : "abc123", "perCode", AppDriver.server.lastCode(account),
                "clientId", "3", "serviceId", "", "isNewClient", String.valueOf(type == 1));
        userId = (String) login.get("user_id");
        String token = (String) login.get("access_token");
        // Gson yields a Double, so the value is read through Number.
        long time = ((Number) login.get("time")).longValue();
        PrefsHelper prefs = prefs();
        // Clearing drops any session an earlier test stored.
        prefs.clear();
        prefs.put("UserLoginUserId", userId);
        prefs.put("AccessToken", token);
        // UserLoginToken is encrypt(token + time), the same value sent as tokenLogin when buying
        // storage.
        prefs.put("UserLoginToken", Encryptor.encrypt(token + time));
        prefs.put("UserLoginTime", time);
        prefs.put("UserLoginAccount", account);
        // The plain password is stored, which the password-change test compares afterwards.
        prefs.put("UserLoginPsw", "abc123");
        if (storage) {
            post("route", "storageManagement/storage/appBuyStorage", "userId", userId, "tokenLogin",
                    Encryptor.encrypt(token + time), "time", String.valueOf(time), "clientId", "3", "storageId", "1");
            // Buying creates an order; marking the account's last order paid grants the storage,
            // and the assertion requires the server to find that order.
            assertTrue(AppDriver.server.markOrderPaid(AppDriver.server.lastOrderId(account)));
        }
        if (verified) {
            AppDriver.server.markVerified(account);
        }
    }
}
