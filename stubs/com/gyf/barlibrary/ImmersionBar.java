package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Replacement for the ImmersionBar status-bar helper (not served by any registry): draws the
 * activity under a transparent status bar, pads the given title bar by the status bar's height so
 * its content stays below it, switches the status bar icons dark, and lets the window resize for
 * the soft keyboard. Only the members the app calls.
 */
public class ImmersionBar {

    private final Activity activity;
    private final Fragment fragment;
    private int titleBarId;
    private boolean darkFont;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    /** The fragment form works on the fragment's window; the title bar is looked up in its view. */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity(), fragment);
    }

    /** The view with this id gets the status bar's height added to its top padding. */
    public ImmersionBar titleBar(int viewId) {
        titleBarId = viewId;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** The status bar is always transparent; this call changes nothing. */
    public ImmersionBar transparentStatusBar() {
        return this;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (titleBarId != 0) {
            View bar = fragment != null && fragment.getView() != null
                    ? fragment.getView().findViewById(titleBarId) : activity.findViewById(titleBarId);
            // The tag marks a bar already padded, so a second init does not pad it twice.
            if (bar != null && bar.getTag(titleBarId) == null) {
                bar.setTag(titleBarId, Boolean.TRUE);
                int top = statusBarHeight();
                bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop() + top,
                        bar.getPaddingRight(), bar.getPaddingBottom());
                if (bar.getLayoutParams() != null && bar.getLayoutParams().height > 0) {
                    bar.getLayoutParams().height += top;
                }
            }
        }
    }

    /** Nothing is held between calls, so there is nothing to release. */
    public void destroy() {
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
