/*
 * Exercises the API clients against a `StubServer` on a free port, started anew for each test. The
 * base URL goes in through the `qzl.base.url` system property, and `ApiConfig.init()` rereads it,
 * so `setUp` and `tearDown` call `init` after changing the property. Every request is
 * asynchronous: a callback fills a `Got` holder, and `await` idles the main looper until the
 * holder has a bean or an error code. The tests cover how the reply's state chooses success or
 * error, the -1 code on network failure, and the hash helpers that register, login and an
 * authenticated request must agree on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.bean.TimeBean;
import com.velnorel.qzl.bean.UpAppBean;
import com.velnorel.qzl.bean.UserInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** The form-post client's envelope rules and the password/token hashes, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClient3Test {
    private StubServer server;
    private Application app;

    /** What a callback received: the bean, or the error code and message. */
    static class Got {
        Object bean;
        Integer code;
        String msg;
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The property has to be set before `init` so that the clients use the stub's URL.
        System.setProperty("qzl.base.url", server.getBaseUrl());
        ApiConfig.init();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property and rerunning `init` keeps later tests from pointing at the
        // stopped stub.
        System.clearProperty("qzl.base.url");
        ApiConfig.init();
    }

    private static Got await(Got got) throws InterruptedException {
        // At most 500 rounds of idling plus 20 ms sleeps, about 10 s, ending early once a callback
        // set `bean` or `code`; if neither arrives, the holder comes back empty and the test's
        // assertions fail on it.
        for (int i = 0; i < 500 && got.bean == null && got.code == null; i++) {
            // Runs whatever the clients posted to the main looper, so a finished request can reach
            // its callback.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    private static Map<String, Object> form(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key and value, for example `form("route", "x", "type", "1")` gives
        // {route=x, type=1}; an odd count throws on `kv[i + 1]`, and a non-String key fails the
        // cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Requests with `ApiResponse2` as the bean type, for routes whose data the test only checks
     * for presence.
     */
    private Got post(Map<String, Object> fields) throws InterruptedException {
        final Got got = new Got();
        ApiClient3.getInstance(app).request(fields, new HttpCallback<ApiResponse2>() {
            public void success(ApiResponse2 b) { got.bean = b; }
            public void error(int c, String m) { got.code = c; got.msg = m; }
        });
        return await(got);
    }

    private Got login(String account, String password, String code) throws InterruptedException {
        final Got got = new Got();
        ApiClient3.getInstance(app).request(form("route", "userCenter/account/login3", "account", account,
                "password", password, "perCode", code, "clientId", 3, "serviceId", "", "isNewClient", true),
                new HttpCallback<LoginBean>() {
                    public void success(LoginBean b) { got.bean = b; }
                    public void error(int c, String m) { got.code = c; got.msg = m; }
                });
        return await(got);
    }

    @Test
    public void stateZeroParsesIntoTheCallbacksBeanAndUpdateCheckTakesStateOne() throws Exception {
        final Got time = new Got();
        TimeApiClient.getInstance(app).getServerTime(new HttpCallback<TimeBean>() {
            public void success(TimeBean b) { time.bean = b; }
            public void error(int c, String m) { time.code = c; }
        });
        assertNotNull(((TimeBean) await(time).bean).server_time);

        Got plain = post(form("route", "userCenter/account/isNewEdition", "edition_id", "1.0", "type", "1"));
        // Through the generic client a non-zero state goes to `error`, with the state as code and
        // the reply's message as text.
        assertEquals(Integer.valueOf(1), plain.code);
        assertEquals("已经是最新版本", plain.msg);

        final Got update = new Got();
        UpdateApiClient.getInstance(app).checkUpdate(new HttpCallback<UpAppBean>() {
            public void success(UpAppBean b) { update.bean = b; }
            public void error(int c, String m) { update.code = c; }
        });
        // The update client parses the same state-1 reply into `UpAppBean` and passes it to
        // `success`.
        assertEquals(1, ((UpAppBean) await(update).bean).getState());
    }

    @Test
    public void networkFailureGoesToErrorMinusOne() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("qzl.base.url", "http://127.0.0.1:" + port + "/");
        ApiConfig.init();
        Got got = post(form("route", "evidencePreservation/evidence/getServerTime"));
        // A failed connection reaches `error` with code -1 and no bean.
        assertEquals(Integer.valueOf(-1), got.code);
        assertNull(got.bean);
    }

    @Test
    public void hashedPasswordAndTokenAreWhatTheServerChecks() throws Exception {
        // Fixed inputs with their expected hex digests pin both helpers; `CryptoHelper` takes an
        // optional key, null for none.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryptor.encrypt("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoHelper.encode("abc", null));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                CryptoHelper.encode("The quick brown fox jumps over the lazy dog", "key"));

        String phone = "13800000001";
        // The password the server checks is the `Encryptor` digest of the keyless `CryptoHelper`
        // digest of the plain text.
        String password = Encryptor.encrypt(CryptoHelper.encode("abc123", null));
        assertNotNull(post(form("route", "userCenter/account/verifyCodeSend", "telephone", phone, "is_user", 1)).bean);
        assertNotNull(post(form("route", "userCenter/account/userRegister", "telephone", phone, "password", password,
                "verifyCode", server.lastCode(phone), "isNewClient", true, "num", "")).bean);
        assertNotNull(post(form("route", "userCenter/account/verifyCodeSend2", "telephone", phone, "is_user", 1)).bean);
        // The login code comes from `verifyCodeSend2` and serves both the wrong and the right
        // login attempt.
        String code = server.lastCode(phone);

        Got wrong = login(phone, Encryptor.encrypt(CryptoHelper.encode("abc124", null)), code);
        // A wrong password ends in `error` with state 2 and its message.
        assertEquals(Integer.valueOf(2), wrong.code);
        assertEquals("密码错误", wrong.msg);

        LoginBean bean = (LoginBean) login(phone, password, code).bean;
        final Got info = new Got();
        // `tokenLogin` is the `Encryptor` digest of `access_token` followed by `time`, both taken
        // from the login reply, and the same `time` is also sent as its own field.
        ApiClient3.getInstance(app).request(form("route", "userCenter/account/getUserInformation", "userId", bean.user_id,
                "tokenLogin", Encryptor.encrypt(bean.access_token + bean.time), "time", bean.time, "clientId", 3),
                new HttpCallback<UserInfoBean>() {
                    public void success(UserInfoBean b) { info.bean = b; }
                    public void error(int c, String m) { info.code = c; info.msg = m; }
                });
        // `info.msg` serves as the assertion message, so a failed request shows the server's error
        // text.
        assertTrue(info.msg, await(info).bean instanceof UserInfoBean);
    }
}
