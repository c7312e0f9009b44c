/*
 * Listens for every global layout pass and works out keyboard visibility from how far the window's
 * visible frame falls short of the display height. The result goes to public fields and to an
 * optional listener. The static helper hides the soft input for whichever view has focus.
 */
package com.velnorel.qzl.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Layout that detects whether the soft keyboard is shown.
 */
public class KeyboardLayout extends FrameLayout {
    public KeyboardListener keyboardListener;
    /**
     * Keeps the last height seen while the keyboard was shown; a hidden keyboard does not reset
     * it.
     */
    public int keyboardHeight = 0;
    public boolean keyboardShowing;
    public int previousKeyboardHeight;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener is registered for the lifetime of the view and is never removed here.
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean show, int keyboardHeight);
    }

    public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Caches the display height; zero means it has not been read yet.
         */
        public int screenHeight = 0;

        public final int getScreenHeight() {
            if (screenHeight > 0) {
                return screenHeight;
            }
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            screenHeight = wm.getDefaultDisplay().getHeight();
            return screenHeight;
        }

        @Override
        public void onGlobalLayout() {
            // The context is cast to Activity, so this layout only works when it is inflated with
            // an activity context.
            Rect visibleFrame = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = getScreenHeight();
            int keyboardHeight = screenHeight - visibleFrame.bottom;
            boolean show;
            // Example: with a screen of 1920 and visibleFrame.bottom of 1100, the gap is 820, which is over
            // 384, so the keyboard counts as shown. A small gap such as a navigation bar stays
            // under the fifth.
            if (Math.abs(keyboardHeight) > screenHeight / 5) {
                // > Screen height/5
                show = true;
                // Only the field is updated here; in the hidden case the field keeps the earlier
                // shown height.
                KeyboardLayout.this.keyboardHeight = keyboardHeight;
            } else {
                show = false;
            }
            keyboardShowing = show;
            if (keyboardListener != null) {
                // The listener receives the local gap, not the field, so when hidden it gets the
                // small raw gap rather than the stored height.
                keyboardListener.onKeyboardStateChanged(keyboardShowing, keyboardHeight);
            }
            // previousKeyboardHeight mirrors the field after each pass, so it equals
            // keyboardHeight when read outside this method.
            previousKeyboardHeight = KeyboardLayout.this.keyboardHeight;
        }
    }


    /**
     * hide soft input
     *
     * @param activity {@link Activity}
     */
    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
