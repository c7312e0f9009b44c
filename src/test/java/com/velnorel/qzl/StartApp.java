package com.velnorel.qzl;

import com.velnorel.qzl.ui.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the server replacement, launches the launcher activity
 * with the real BaseApplication, runs the steps given in -Dqzl.steps, and prints the screen
 * reached, its texts and the last toast; the screen is drawn into target/screen.png (and
 * target/NAME.png for each shot step).
 *
 * Steps, separated by ';': click:TEXT-OR-ID, type:ID=TEXT, code:ID=ACCOUNT (types the code the
 * server sent to ACCOUNT), wait:MILLIS, back, shot:NAME, open:NAME (starts the activity NAME of
 * com.velnorel.qzl.ui.activity by its component, on top of the current screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    public static int toasts;

    @BeforeClass
    public static void startServer() {
        // before the application starts, so its setting points at the server
        AppDriver.server();
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        // the user allows what the app asks for
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        String[] permissions = application.getPackageManager().getPackageInfo(application.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        org.robolectric.Shadows.shadowOf(application).grantPermissions(permissions);
        File target = new File(System.getProperty("basedir", "."), "target");
        app.start(WelcomeActivity.class, null);
        System.out.println("server: " + AppDriver.server.getBaseUrl());
        print(app, "start");
        String steps = System.getProperty("qzl.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            switch (verb) {
                case "click":
                    app.click(arg);
                    break;
                case "type":
                    app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "code":
                    app.type(arg.substring(0, arg.indexOf('=')), AppDriver.server.lastCode(arg.substring(arg.indexOf('=') + 1)));
                    break;
                case "wait":
                    app.settle(Long.parseLong(arg));
                    break;
                case "back":
                    app.back();
                    break;
                case "open":
                    // what the system does when a screen is started by its component
                    app.start(Class.forName("com.velnorel.qzl.ui.activity." + arg).asSubclass(android.app.Activity.class), null);
                    break;
                case "shot":
                    app.screenshot(new File(target, arg + ".png"));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            app.settle(500);
            print(app, step);
        }
        app.screenshot(new File(target, "screen.png"));
        System.out.println("screenshot: " + new File(target, "screen.png").getAbsolutePath());
    }

    public static void print(AppDriver app, String step) {
        System.out.println("== " + step);
        System.out.println("screen: " + (app.current() == null ? "(closed)" : app.current().getClass().getSimpleName()));
        System.out.println("texts: " + app.texts());
        int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
        System.out.println("toast: " + (shown > toasts ? app.lastToast() : ""));
        toasts = shown;
    }
}
