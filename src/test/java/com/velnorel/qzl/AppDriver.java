package com.velnorel.qzl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import server.StubServer;
import unnamed.ApiConfig;
import unnamed.LoadingDialog;
import unnamed.PermissionHelper;

/**
 * Drives the app in Robolectric as a user would: starts the server replacement once, follows the
 * activities the screens start, delivers results to the screen that asked, clicks and types by the
 * text or id a user sees, and reports what the screen shows.
 */
public class AppDriver {
    public static StubServer server;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Integer> requestCodes = new ArrayList<>();
    public final List<Intent> intents = new ArrayList<>();
    public long lastClick;
    public long tick = System.currentTimeMillis();

    /** The drivers of the running test, whose screens closeAll() closes when it ends. */
    static final List<AppDriver> drivers = new ArrayList<>();

    public AppDriver() {
        drivers.add(this);
    }

    /**
     * Closes the screens and dialogs the test left open, top first. Work they started that runs on
     * (a code countdown, a late answer) then finds no window, so the next test's set-up draws none.
     */
    public static void closeAll() {
        for (AppDriver app : drivers) {
            for (int i = app.stack.size() - 1; i >= 0; i--) {
                app.stack.get(i).close();
            }
        }
        drivers.clear();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** Starts the server replacement (once) and points the app's setting at it. */
    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // each Robolectric sandbox has its own server; the setting follows the one in use
        System.setProperty("qzl.base.url", server.getBaseUrl());
        ApiConfig.init();
        return server;
    }

    /**
     * Points the app at a relay to the server replacement that answers HTTP 500 to the route, as
     * a server failing it would; close() stops it and points the app back.
     */
    static AutoCloseable failing(String route) throws IOException {
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (new String(body, StandardCharsets.UTF_8).contains("route=" + route.replace("/", "%2F"))) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            HttpURLConnection forward = (HttpURLConnection) new URL(server.getBaseUrl()
                    + exchange.getRequestURI().toString().substring(1)).openConnection();
            forward.setRequestMethod(exchange.getRequestMethod());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null) {
                forward.setRequestProperty("Content-Type", type);
            }
            if (body.length > 0) {
                forward.setDoOutput(true);
                forward.getOutputStream().write(body);
            }
            byte[] answer = forward.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(forward.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        relay.start();
        System.setProperty("qzl.base.url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
        ApiConfig.init();
        return () -> {
            relay.stop(0);
            server();
        };
    }

    /** Runs the step while the server fails the route; true when its message then shows and no loading stays. */
    public boolean failsAt(String route, Runnable step) throws Exception {
        ShadowToast.reset();
        try (AutoCloseable relay = failing(route)) {
            step.run();
            if (!waitFor(() -> String.valueOf(lastToast()).startsWith("HTTP 500"), 5000)) {
                return false;
            }
        }
        return LoadingDialog.getInstance().dialog == null;
    }

    /** Serves the bytes at the path from a small web server on this machine; the caller stops it. */
    public static HttpServer serve(String path, byte[] body) throws IOException {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        return site;
    }

    /** The user refuses the permissions that the top screen asks for now. */
    public void refuse() {
        PermissionHelper.RequestFragment asking = (PermissionHelper.RequestFragment) ((FragmentActivity) current())
                .getSupportFragmentManager().findFragmentByTag(PermissionHelper.TAG);
        asking.onRequestPermissionsResult(asking.nextCode - 1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        settle(200);
    }

    public <T extends Activity> T start(Class<T> target, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), target);
        }
        ActivityController<T> controller = Robolectric.buildActivity(target, intent).setup();
        stack.add(controller);
        requestCodes.add(-1);
        intents.add(intent);
        settle(200);
        return controller.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for about the given time, following started and finished screens. */
    @SuppressWarnings("unchecked")
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        boolean changed;
        do {
            changed = false;
            // the screens' clock moves as the real one does, so delayed messages and timers run
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - tick)));
            tick = now;
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (forResult != null) {
                    next = forResult.intent;
                }
                if (next != null && next.getComponent() != null) {
                    try {
                        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                        stack.add(Robolectric.buildActivity(cls, next).setup());
                        requestCodes.add(forResult != null ? forResult.requestCode : -1);
                        intents.add(next);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    changed = true;
                    continue;
                }
                if (top.isFinishing() || top.isDestroyed()) {
                    int i = stack.size() - 1;
                    ActivityController<? extends Activity> done = stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    Intent started = intents.remove(i);
                    if (!top.isDestroyed()) {
                        done.pause().stop().destroy();
                    }
                    Activity below = current();
                    if (below != null && !below.isFinishing()) {
                        if (requestCode >= 0) {
                            shadowOf(below).receiveResult(started, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                        }
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                    continue;
                }
            }
            sleep(10);
        } while (changed || System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds or the time is up; returns whether it held. */
    public boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
        }
        return false;
    }

    /** The roots a user sees, top first: a showing popup, a showing dialog, the top screen. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            roots.add(popup.getContentView().getRootView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        Activity top = current();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    /** Finds a shown view by its text, or by its id's name. */
    public View find(String textOrId) {
        for (View root : roots()) {
            View found = find(root, textOrId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public View find(View view, String textOrId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && textOrId.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view.getId() != View.NO_ID && textOrId.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    public void click(String textOrId) {
        View view = find(textOrId);
        if (view == null) {
            throw new IllegalStateException("nothing shown as '" + textOrId + "' on " + describe());
        }
        // a clickable parent takes the click where the text itself is not clickable
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // the screens ignore a second click within 500 ms
        long wait = lastClick + 510 - System.currentTimeMillis();
        if (wait > 0) {
            settle(wait);
        }
        lastClick = System.currentTimeMillis();
        // an entry of a list takes the click through its list
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle(300);
                return;
            }
        }
        if (!target.performClick() && target != view) {
            view.performClick();
        }
        settle(300);
    }

    /**
     * Taps the button that asks the server for a code, waits until the server has sent the account
     * a new one and returns it.
     */
    public String askCode(String button, String account) {
        String before = server.lastCode(account);
        click(button);
        // a new code of the same six digits ends the wait only at its time limit, and is right too
        waitFor(() -> !Objects.equals(before, server.lastCode(account)), 5000);
        return server.lastCode(account);
    }

    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no input '" + id + "' on " + describe());
        }
        ((EditText) view).setText(text);
        settle(50);
    }

    public void back() {
        Activity top = current();
        if (top != null) {
            top.onBackPressed();
        }
        settle(300);
    }

    /** The texts a user sees, top root first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    public void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public String describe() {
        Activity top = current();
        return (top == null ? "(no screen)" : top.getClass().getSimpleName()) + " " + texts();
    }

    /** Draws the top screen (and a showing dialog over it) into a PNG file. */
    public void screenshot(File file) throws Exception {
        Activity top = current();
        if (top == null) {
            return;
        }
        View decor = top.getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
