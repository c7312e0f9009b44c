/*
 * Creates a logged-in phone account for tests through the app's own ApiClient3, in this order:
 * send a code, register with it, send a second code, then log in with that second code. Each step
 * waits for its reply, and later steps read the codes the server kept through
 * AppDriver.server.lastCode. The login answer is written into the "UserLoginInfo" preferences
 * under the keys the app reads, so screens started afterwards find a session. When asked, the
 * account is also marked verified and given a paid storage order. post and send are also used
 * directly by other tests to call server routes.
 */
package com.velnorel.qzl;

import android.content.Context;

import com.velnorel.qzl.bean.LoginBean;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CryptoHelper;
import unnamed.Encryptor;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;

/**
 * Test set-up: registers a phone account on the server replacement, logs it in and keeps the
 * session where the login screen keeps it; optionally verifies it and pays for 1G of storage.
 */
public class SignedInUser {
    /**
     * Taken from the login answer; later requests use the same three values to prove the session.
     */
    public String userId;
    /**
     * Derived as Encryptor.encrypt(access_token + time), not the server's raw token.
     */
    public String token;
    public long time;

    /**
     * Shared across calls and tests; it is added to the time, so two logins within the same 10 ms
     * still get different numbers.
     */
    public static int counter;

    /** Logs a new phone account in and keeps its session; returns its number. */
    public static String login(Context context) {
        // Takes the time in tens of milliseconds plus the counter, keeps the last eight digits and
        // puts "139" in front; for example, 123456789012 gives 56789012 and the number
        // 13956789012.
        String phone = "139" + String.format("%08d", (System.currentTimeMillis() / 10 + counter++) % 100000000);
        create(phone, false);
        return phone;
    }

    public static SignedInUser create(String phone, boolean verifiedWithStorage) {
        SignedInUser u = new SignedInUser();
        // The password is encoded and encrypted as the app does before sending it; the plain
        // abc123 is kept in the preferences below.
        String password = Encryptor.encrypt(CryptoHelper.encode("abc123", null));
        // The first code is only for registering; lastCode reads it from the server just after.
        post("route", "userCenter/account/verifyCodeSend", "telephone", phone, "is_user", 1);
        post("route", "userCenter/account/userRegister", "telephone", phone, "password", password,
                "verifyCode", AppDriver.server.lastCode(phone), "isNewClient", true, "num", "");
        // A second code is requested, because login3 takes its own perCode.
        post("route", "userCenter/account/verifyCodeSend2", "telephone", phone, "is_user", 1);
        final LoginBean[] bean = new LoginBean[1];
        send(new HttpCallback<LoginBean>() {
            public void success(LoginBean b) { bean[0] = b; }
            // An error reply aborts set-up with the server's message.
            public void error(int code, String msg) { throw new IllegalStateException(msg); }
        }, "route", "userCenter/account/login3", "account", phone, "password", password,
                "perCode", AppDriver.server.lastCode(phone), "clientId", 3, "serviceId", "", "isNewClient", true);
        // Waits up to 10 s for the login answer, which is then read from bean[0].
        new AppDriver().waitFor(() -> bean[0] != null, 10000);
        LoginBean login = bean[0];
        u.userId = login.user_id;
        u.time = login.time;
        u.token = Encryptor.encrypt(login.access_token + login.time);
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication(), "UserLoginInfo");
        prefs.put("UserLoginUserId", u.userId);
        prefs.put("UserLoginToken", u.token);
        prefs.put("UserLoginTime", u.time);
        // The account type comes from the login answer, not from the caller.
        prefs.put("UserType", login.type);
        prefs.put("UserLoginAccount", phone);
        prefs.put("AccessToken", login.access_token);
        // The plain password is stored alongside the session, in the same preference file.
        prefs.put("UserLoginPsw", "abc123");
        if (verifiedWithStorage) {
            // Verified first, then storage plan "1" is ordered, and the order just made is marked
            // paid on the server.
            AppDriver.server.markVerified(phone);
            post("route", "storageManagement/storage/appBuyStorage", "storageId", "1",
                    "userId", u.userId, "tokenLogin", u.token, "time", u.time);
            AppDriver.server.markOrderPaid(AppDriver.server.lastOrderId(phone));
        }
        return u;
    }

    /** Posts a form through the app's client and waits for the reply; fails on an error reply. */
    public static ApiResponse2 post(Object... keyValues) {
        // Holds either the parsed response or an error string of the form "code message", so one
        // slot tells both cases apart.
        final Object[] got = new Object[1];
        send(new HttpCallback<ApiResponse2>() {
            public void success(ApiResponse2 bean) { got[0] = bean; }
            public void error(int code, String msg) { got[0] = code + " " + msg; }
        }, keyValues);
        // If no reply comes within 10 s, got[0] stays null and the check below throws.
        new AppDriver().waitFor(() -> got[0] != null, 10000);
        if (!(got[0] instanceof ApiResponse2)) {
            // keyValues[1] is the route when the call starts with "route", so the message names
            // the failed route.
            throw new IllegalStateException(keyValues[1] + ": " + got[0]);
        }
        return (ApiResponse2) got[0];
    }

    /**
     * Sends the form without waiting; the callback decides what happens to the reply.
     */
    public static void send(HttpCallback<?> callback, Object... keyValues) {
        Map<String, Object> form = new HashMap<>();
        // Reads alternate keys and values, so keyValues needs an even length and a String at every
        // even index; a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.put((String) keyValues[i], keyValues[i + 1]);
        }
        ApiClient3.getInstance(RuntimeEnvironment.getApplication()).request(form, callback);
    }
}
