/*
 * Drives the app from the home menu to the web page list, opens a URL and starts capture, then
 * checks the outcome against the server replacement, which `AppDriver.server()` starts once for
 * the class. `waitWithClock` wraps `AppDriver.waitFor` so that each poll first moves the main
 * looper's clock on by 500 ms. `openList` is the entry step both tests share. The first test
 * serves a page from a local JDK `HttpServer`, captures it, reads the evidence back through
 * `EvidenceOwner` and downloads its file. The second test points at a closed port, makes two
 * routes fail for one tap each, and then makes a final attempt.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.WebPageActivity;
import com.velnorel.qzl.ui.activity.WebPageListActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.WebPageDao;

/** Capturing a web page ("网页存证") from the home menu, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WebPageCaptureTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Waits while the main looper's clock runs on (the screens post their polls and timers ahead). */
    public static boolean waitWithClock(AppDriver app, Callable<Boolean> condition, long millis) {
        // Each poll idles the main looper for 500 ms of simulated time before checking, so work
        // the screens posted with a delay gets to run during the wait; without it a condition that
        // depends on such work could never become true.
        return app.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.call();
        }, millis);
    }

    /** Opens the web page list from the home menu and closes the usage notice. */
    private static void openList(AppDriver app) {
        app.click("ll_main_webPage");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof WebPageListActivity, 5000));
        // Waits until the notice's confirm button can be found before clicking it.
        assertTrue(app.describe(), app.waitFor(() -> app.find("确定") != null, 5000));
        app.click("确定");
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void addedPageIsCapturedAndListedForItsUser() throws Exception {
        // a page served on this machine
        byte[] html = "<html><body>新闻 news</body></html>".getBytes(StandardCharsets.UTF_8);
        HttpServer site = AppDriver.serve("/news", html);
        // The URL uses the port the local server actually bound.
        String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/news";
        // The owner is used twice later: to query the evidence list over the API, and for the user
        // id whose stored pages are checked at the end.
        EvidenceOwner owner = new EvidenceOwner();
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        openList(app);
        app.type("et_webPageList_url", url);
        app.click("打开网页");
        assertTrue(app.describe(), app.current() instanceof WebPageActivity);
        app.click("开始取证");
        // Capture counts as done only when the last toast shows the success text within 15000 ms
        // of polling.
        assertTrue(app.describe(), waitWithClock(app, () -> "恭喜您，网页抓取成功！".equals(app.lastToast()), 15000));
        // The site stops right after capture, so the later download of `file_yj` cannot reach the
        // live page and must return the stored copy.
        site.stop(0);
        // the evidence keeps the fetched page as its file
        Map<?, ?> row = (Map<?, ?>) ((List<?>) owner.call(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("route", "evidenceManagement/evidence/getEvidenceList")).get("data")).get(0);
        // The first row of `getEvidenceList`'s data is the captured page; its name is the host of
        // the URL, here 127.0.0.1.
        assertEquals("127.0.0.1", row.get("name"));
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url((String) row.get("file_yj")).build()).execute()) {
            // Byte-for-byte equality shows that the stored file is exactly the served HTML.
            assertArrayEquals(html, file.body().bytes());
        }
        // The first back leaves the page screen and the second leaves the list, which ends on the
        // main screen.
        app.click("返回");
        app.click("返回");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));

        openList(app);
        // Each added URL is listed under its own text, so clicking that text reopens its page
        // screen.
        app.click(url);
        assertTrue(app.describe(), app.texts().contains(url) && app.current() instanceof WebPageActivity);
        app.click("返回");

        // another user of the device keeps a list of their own
        new EvidenceOwner();
        app.type("et_webPageList_url", url);
        app.click("打开网页");
        app.click("返回");
        WebPageListActivity list = (WebPageListActivity) app.current();
        // The list holds only the page added under the second owner, although the first owner's
        // page is stored on the same device.
        assertEquals(1, list.pageList.size());
        app.click("清空");
        assertEquals(0, list.pageList.size());
        // Clearing empties the shown list, yet the DAO still finds one page for the first owner's
        // id, so the clear affects only the current user.
        assertEquals(1, new WebPageDao(list).queryPagesByUserId(owner.user.userId).size());
    }

    @Test
    public void addressTheServerCannotFetchEndsInFailure() throws Exception {
        SignedInUser.create("15000000102", true);
        // a port on this machine where nothing listens
        int closed;
        // Binding port 0 yields a free port, and closing the socket at once leaves a port where
        // nothing listens, so the server's fetch of this address must fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        openList(app);
        app.type("et_webPageList_url", "http://127.0.0.1:" + closed + "/nothing");
        app.click("打开网页");
        // Each `failsAt` call runs one tap while the named route fails and must report that it
        // did: the first attempt fails at task creation, the second at the status poll.
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/createUserTask", () -> app.click("开始取证")));
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/getTaskStatus", () -> app.click("开始取证")));
        app.click("开始取证");
        // The third tap passes both routes, and the fetch of the closed port fails, which shows
        // the failure toast.
        assertTrue(app.describe(), waitWithClock(app, () -> "网页抓取失败！".equals(app.lastToast()), 15000));
        // After the failure the page screen stays open.
        assertEquals(WebPageActivity.class, app.current().getClass());
    }
}
