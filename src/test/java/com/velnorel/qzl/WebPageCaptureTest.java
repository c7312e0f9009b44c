package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.WebPageActivity;
import com.velnorel.qzl.ui.activity.WebPageListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Capturing a web page ("网页存证") from the home menu, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WebPageCaptureTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Waits while the main looper's clock runs on (the screens post their polls and timers ahead). */
    public static boolean waitWithClock(AppDriver app, Callable<Boolean> condition, long millis) {
        return app.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.call();
        }, millis);
    }

    /** Opens the web page list from the home menu and closes the usage notice. */
    private static void openList(AppDriver app) {
        app.click("ll_main_webPage");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof WebPageListActivity, 5000));
        assertTrue(app.describe(), app.waitFor(() -> app.find("确定") != null, 5000));
        app.click("确定");
    }

    @Test
    public void addedPageIsCapturedAndListedForItsUser() {
        SignedInUser.create("15000000101", true);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        openList(app);
        app.type("et_webPageList_url", "https://example.com/news");
        app.click("打开网页");
        assertTrue(app.describe(), app.current() instanceof WebPageActivity);
        app.click("开始取证");
        assertTrue(app.describe(), waitWithClock(app, () -> "恭喜您，网页抓取成功！".equals(app.lastToast()), 15000));
        app.click("返回");
        app.click("返回");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 5000));

        openList(app);
        app.click("https://example.com/news");
        assertTrue(app.describe(), app.texts().contains("https://example.com/news") && app.current() instanceof WebPageActivity);
        app.click("返回");
        app.click("清空");
        assertTrue(app.describe(), !app.texts().contains("https://example.com/news"));
    }

    @Test
    public void addressTheServerCannotFetchEndsInFailure() {
        SignedInUser.create("15000000102", true);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        openList(app);
        app.type("et_webPageList_url", "example.com");
        app.click("打开网页");
        app.click("开始取证");
        assertTrue(app.describe(), waitWithClock(app, () -> "网页抓取失败！".equals(app.lastToast()), 15000));
        assertEquals(WebPageActivity.class, app.current().getClass());
    }
}
