/*
 * Starts the welcome screen under different stored states and checks where each launch leads. On a
 * first launch the agreement shows: agreeing moves to login, and disagreeing closes the app. With
 * the flag already set and a session present, the launch goes straight to the main screen. The
 * `"FirstGoIn"` preferences hold the `isFirst` flag, read with a default of true, so a missing key
 * counts as a first launch.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnorel.qzl.ui.activity.LoginActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome job: the agreement on first launch, and where the launch goes after it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /**
     * Opens the `FirstGoIn` preferences, where the `isFirst` flag is written and read back.
     */
    static SharedPreferences firstGoIn() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FirstGoIn", Context.MODE_PRIVATE);
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void firstLaunchAgreeStoresItAndOpensLogin() {
        AppDriver app = new AppDriver();
        app.start(WelcomeActivity.class, null);
        assertTrue(app.describe(), app.texts().contains("用户协议与隐私政策"));
        app.click("同意");
        // Agreeing must store false; if nothing were written, the true default would fail this
        // check.
        assertFalse(firstGoIn().getBoolean("isFirst", true));
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(app.stack.get(0).get().isFinishing()); // back leaves the app, not a blank welcome
    }

    @Test
    public void firstLaunchDisagreeCloses() {
        AppDriver app = new AppDriver();
        app.start(WelcomeActivity.class, null);
        app.click("不同意");
        // Disagreeing leaves no activity, and `isFirst` still reads true, so the agreement shows
        // again on the next launch.
        assertTrue(app.stack.isEmpty());
        assertTrue(firstGoIn().getBoolean("isFirst", true));
    }

    @Test
    public void secondLaunchWithSessionOpensMainWithoutAgreement() {
        // `commit` writes synchronously, so the flag is in place before the screen starts.
        firstGoIn().edit().putBoolean("isFirst", false).commit();
        // A stored session is the second condition for skipping straight to the main screen.
        SignedInUser.login(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        app.start(WelcomeActivity.class, null);
        assertFalse(app.texts().contains("用户协议与隐私政策"));
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
