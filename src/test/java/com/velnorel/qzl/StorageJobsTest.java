/*
 * Drives the storage screens, which are the flow tab, the plan list, payment, the WeChat reply
 * entry and the order history, against the local server. Each test registers a fresh account with
 * plain OkHttp posts and writes its session into the preferences, then opens MainActivity on the
 * flow tab with a parentId extra. Orders are marked paid only on the server through markOrderPaid;
 * the tests check that nothing on the client side credits storage. The session kept in a field
 * lets the last test post orders directly.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.PayActivity;
import com.velnorel.qzl.ui.activity.PurchaseDetailsActivity;
import com.velnorel.qzl.ui.activity.PurchaseListActivity;
import com.velnorel.qzl.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.CryptoHelper;
import unnamed.Encryptor;
import unnamed.PrefsHelper;
import unnamed.TimeFormatter;

/** Storage jobs through the screens: overview and plans, paying, the WeChat reply, the order history. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    /**
     * Starts from nanoTime modulo one million and goes up by one for each login in this class, so
     * each test gets a new number.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /**
     * Kept so tests can look up the last order this account made.
     */
    private String phone;
    /**
     * Kept so direct posts can prove the session with the same token the app uses.
     */
    private LoginBean session;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /**
     * Posts alternating keys and values as a form and returns the body text; the call runs on the
     * test thread until the server answers.
     */
    private static String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(AppDriver.server.getBaseUrl() + path).post(form.build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return r.body().string();
        }
    }

    /** Registers a new personal account on the server and stores its session as the login screen does. */
    private void login() throws Exception {
        // For example, 4322 formats as "00004322", giving the number 13900004322.
        phone = "139" + String.format("%08d", NEXT.incrementAndGet());
        String pwd = Encryptor.encrypt(CryptoHelper.encode("abc123", null));
        // The code sent here is read back from the server to register right after.
        post("user/index.php", "route", "userCenter/account/verifyCodeSend", "telephone", phone, "is_user", "1");
        post("user/index.php", "route", "userCenter/account/userRegister", "telephone", phone, "password", pwd,
                "verifyCode", AppDriver.server.lastCode(phone), "isNewClient", "true", "num", "");
        // The login route on api/index.php takes no route field, and its JSON answer is read as a
        // LoginBean.
        LoginBean bean = session = new Gson().fromJson(post("api/index.php", "account", phone, "password", pwd, "isNewClient", "true"), LoginBean.class);
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication(), "UserLoginInfo");
        prefs.put("UserLoginUserId", bean.user_id);
        prefs.put("AccessToken", bean.access_token);
        // The token is built the same way the later direct posts build it: encrypt(access_token +
        // time).
        prefs.put("UserLoginToken", Encryptor.encrypt(bean.access_token + bean.time));
        prefs.put("UserLoginTime", bean.time);
        prefs.put("UserLoginAccount", phone);
    }

    private AppDriver flowTab(int parentId) throws Exception {
        login();
        AppDriver app = new AppDriver();
        // The tests use parentId 0 for a main account and 12 for a sub-account, which may not buy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("parentId", parentId);
        app.start(MainActivity.class, intent);
        tap(app, "流量");
        // The tab counts as loaded once both the ￥10.00 price and the order-history entry are
        // found.
        assertTrue(app.describe(), app.waitFor(() -> app.find("￥10.00") != null && app.find("流量交易资产") != null, 5000));
        return app;
    }

    /** A user's tap; the screens drop a second tap within 500 ms of the last one. */
    private static void tap(AppDriver app, String text) {
        // A short pause before each click, so two taps in a row are not dropped.
        app.settle(300);
        app.click(text);
    }

    /**
     * Checks the screen's texts as AppDriver collects them.
     */
    private static boolean shows(AppDriver app, String text) {
        return app.texts().contains(text);
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void overviewShowsStoragePlansHotlineAndAssets() throws Exception {
        AppDriver app = flowTab(0);
        // A new account has no storage yet, so both the total and the used space show 0B, next to
        // today's date.
        assertTrue(app.describe(), shows(app, "1G存储空间(一年)") && shows(app, "/0B") && shows(app, "0B")
                && shows(app, TimeFormatter.formatDate(System.currentTimeMillis())));
        Application context = RuntimeEnvironment.getApplication();
        // Granted before the tap, so the hotline click starts the call activity that the test then
        // inspects.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        app.find("tv_flow_tel").performClick();
        Intent call = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        app.settle(300);
        // The history entry opens PurchaseListActivity.
        tap(app, "流量交易资产");
        assertTrue(app.describe(), app.current() instanceof PurchaseListActivity);
    }

    @Test
    public void subAccountCannotBuy() throws Exception {
        AppDriver app = flowTab(12);
        tap(app, "1G存储空间(一年)");
        // The sub-account is refused with the main-account-only text and stays on MainActivity.
        assertTrue(app.describe(), shows(app, "仅主账户可进行流量充值操作"));
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void alipayEndsUnpaidUntilTheServerMarksTheOrderPaid() throws Exception {
        AppDriver app = flowTab(0);
        tap(app, "5G存储空间(一年)");
        // The 5G plan costs ￥45.00 on the pay screen.
        assertTrue(app.describe(), app.current() instanceof PayActivity && shows(app, "￥45.00"));
        tap(app, "立即支付");
        // Paying without choosing a method is refused first.
        assertEquals("请选择支付方式", app.lastToast());
        tap(app, "支付宝支付");
        tap(app, "立即支付");
        // The payment ends as cancelled and the pay screen stays open, yet the server already
        // holds an order.
        assertTrue(app.describe(), app.waitFor(() -> "用户中途取消".equals(app.lastToast()), 5000));
        assertTrue(app.current() instanceof PayActivity);
        String order = AppDriver.server.lastOrderId(phone);
        assertNotNull(order);
        app.back();
        tap(app, "首页");
        // Leaving and coming back to the tab reloads it; the total stays 0B while the order is
        // unpaid.
        tap(app, "流量");
        assertTrue(app.describe(), app.waitFor(() -> shows(app, "/0B"), 3000));

        // the payment provider's confirmation, as only a test may give it
        assertTrue(AppDriver.server.markOrderPaid(order));
        tap(app, "首页");
        tap(app, "流量");
        // Once the server marks the order paid, the reloaded tab shows the 5G total as 5.00GB.
        assertTrue(app.describe(), app.waitFor(() -> shows(app, "/5.00GB"), 3000));
        tap(app, "流量交易资产");
        assertTrue(app.describe(), app.waitFor(() -> shows(app, "订单号:" + order), 5000));
        tap(app, "订单号:" + order);
        assertTrue(app.describe(), app.current() instanceof PurchaseDetailsActivity);
        // The detail screen shows the paid state, the order number and its amount.
        assertTrue(app.describe(), shows(app, "支付成功") && shows(app, order) && shows(app, "￥45.00"));
    }

    @Test
    public void wechatWithoutTheAppEndsUnpaidAndItsReplyDecides() throws Exception {
        AppDriver app = flowTab(0);
        tap(app, "1G存储空间(一年)");
        tap(app, "微信支付");
        tap(app, "立即支付");
        // Without a WeChat client the request stops before any order is made.
        assertEquals("请您先安装微信客户端！", app.lastToast());
        assertNull(AppDriver.server.lastOrderId(phone));

        wechatReplies(app, -2);
        // A reply with errCode -2 is shown as cancelled and leaves the pay screen open.
        assertEquals("支付已取消", app.lastToast());
        assertTrue(app.describe(), app.current() instanceof PayActivity);
        wechatReplies(app, 0);
        assertEquals("支付成功", app.lastToast());
        // A reply with errCode 0 is shown as success and returns to MainActivity.
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 3000));
        // the reply alone credits nothing: no order was paid on the server
        assertTrue(app.describe(), shows(app, "/0B"));
    }

    /** WeChat answers the pay request the way its SDK sends a reply to the app's WXPayEntryActivity. */
    private static void wechatReplies(AppDriver app, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response fields go into the bundle as the SDK's own toBundle lays them out.
        resp.toBundle(bundle);
        // The reply also carries the SDK's token key, which WXPayEntryActivity expects alongside
        // the response.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.velnorel.qzl";
        args.targetClassName = "com.velnorel.qzl.wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=stub";
        // The SDK's send starts the named activity with the bundle.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Waits up to 3 s for the entry screen to finish; the result is not checked here, the
        // callers check the toast.
        app.waitFor(() -> !(app.current() instanceof WXPayEntryActivity), 3000);
    }

    @Test
    public void orderHistoryDeletesAnOrder() throws Exception {
        AppDriver app = flowTab(0);
        tap(app, "1G存储空间(一年)");
        tap(app, "支付宝支付");
        tap(app, "立即支付");
        // Choosing Alipay creates an order on the server even though the payment does not finish.
        assertTrue(app.waitFor(() -> AppDriver.server.lastOrderId(phone) != null, 3000));
        app.back();
        tap(app, "流量交易资产");
        final String id = AppDriver.server.lastOrderId(phone);
        assertTrue(app.describe(), app.waitFor(() -> shows(app, "订单号:" + id), 5000));
        tap(app, "订单号:" + id);
        // An unpaid order shows the unpaid state in its details.
        assertTrue(app.describe(), shows(app, "未支付"));
        app.back();
        View row = app.find("订单号:" + id);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        app.settle(200);
        tap(app, "确定");
        // Confirming deletes the order on the server, and its row leaves the list.
        assertTrue(app.describe(), app.waitFor(() -> "删除成功".equals(app.lastToast()), 5000));
        assertTrue(app.describe(), !shows(app, "订单号:" + id));
    }

    @Test
    public void orderHistoryAsksAgainForAPageThatFailed() throws Exception {
        AppDriver app = flowTab(0);
        // Eleven direct orders, one more than the ten the first page of the list holds.
        for (int i = 0; i < 11; i++) {
            post("user/index.php", "route", "storageManagement/storage/appBuyStorage", "storageId", "1", "userId", session.user_id,
                    "tokenLogin", Encryptor.encrypt(session.access_token + session.time), "time", String.valueOf(session.time));
        }
        tap(app, "流量交易资产");
        PurchaseListActivity list = (PurchaseListActivity) app.current();
        // The first page loads exactly ten orders.
        assertTrue(app.describe(), app.waitFor(() -> list.orderList.size() == 10, 5000));
        assertTrue(app.describe(), app.failsAt("storageManagement/storage/getOrderList", () -> {
            // Scrolling to position 10, past the first page, asks for the next page while the
            // order-list route fails inside failsAt.
            list.recyclerView.scrollToPosition(10);
            app.settle(800);
        }));
        // Tapping the load-failed entry asks for the page again, and the eleventh order then
        // arrives.
        tap(app, "加载失败，点击重试");
        assertTrue(app.describe(), app.waitFor(() -> list.orderList.size() == 11, 5000));
    }
}
