package com.velnorel.qzl;

import android.content.Context;

import com.velnorel.qzl.bean.LoginBean;

import okhttp3.FormBody;
import okhttp3.Request;
import unnamed.ApiClient3;
import unnamed.ApiConfig;
import unnamed.CryptoHelper;
import unnamed.Encryptor;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;

/**
 * Test support: registers a new phone account on the server replacement, logs it in with the
 * app's own client, and stores the session keys the way the login screen does.
 */
public class LoggedInSession {
    static int counter;

    /** Logs a new account in and stores its session; returns the account (phone number). */
    public static String login(Context context) {
        String phone = "139" + String.format("%08d", (System.currentTimeMillis() / 10 + counter++) % 100000000);
        String password = Encryptor.encrypt(CryptoHelper.encode("abc12345", null));
        post("route", "userCenter/account/verifyCodeSend", "telephone", phone, "is_user", "1");
        post("route", "userCenter/account/userRegister", "telephone", phone, "password", password,
                "verifyCode", AppDriver.server.lastCode(phone), "isNewClient", "true", "num", "");
        post("route", "userCenter/account/verifyCodeSend2", "telephone", phone, "is_user", "1");
        LoginBean bean = post("route", "userCenter/account/login3", "account", phone, "password", password,
                "perCode", AppDriver.server.lastCode(phone), "clientId", "3", "serviceId", "", "isNewClient", "true");
        PrefsHelper prefs = new PrefsHelper(context, "UserLoginInfo");
        prefs.put("UserLoginUserId", bean.user_id);
        prefs.put("AccessToken", bean.access_token);
        prefs.put("UserLoginToken", Encryptor.encrypt(bean.access_token + bean.time));
        prefs.put("UserType", bean.type);
        prefs.put("UserLoginTime", bean.time);
        prefs.put("UserLoginAccount", phone);
        prefs.put("UserLoginPsw", "abc12345");
        return phone;
    }

    static LoginBean post(String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php").post(form.build()).build();
        final LoginBean[] got = new LoginBean[1];
        ApiClient3.reply(request, new HttpCallback<LoginBean>() {
            @Override
            public void success(LoginBean bean) {
                got[0] = bean;
            }

            @Override
            public void error(int code, String msg) {
                throw new AssertionError(fields[1] + ": " + code + " " + msg);
            }
        }).run();
        return got[0];
    }
}
