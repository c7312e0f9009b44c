package com.velnorel.qzl;

import static org.junit.Assert.assertTrue;

import com.velnorel.qzl.ui.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen of a logged-in account opens its four tabs against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void opensItsFourTabs() {
        String phone = SignedInUser.login(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        MainActivity main = app.start(MainActivity.class, null);
        String[] tabs = {"首页", "证据", "流量", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            app.settle(600); // the screen ignores a second tap within 500 ms
            app.click(tabs[i]);
            final int tab = i;
            assertTrue(tabs[i] + ": " + app.describe(), app.waitFor(() -> main.currentTab == tab && main.fragments.get(tab).isVisible(), 2000));
            System.out.println(tabs[i] + ": " + app.texts());
        }
        // the 我的 tab shows the account the server answered for this session
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains(phone), 3000));
    }
}
