/*
 * Assembles a framework Dialog from a layout and window settings that Builder collects through
 * chained setters. show() builds and displays it, and hands the SYDialog back so callers can
 * dismiss it later. The build listener runs after the content view is set and before the window is
 * sized and shown, so it can fill views from the layout.
 */
package com.velnorel.qzl.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog built from a layout: Builder sets its size (share of the screen width, height in
 * pixels), dim, gravity, cancel behaviour and animation, and a listener fills its views.
 */
public class SYDialog implements IDialog {

    public final Dialog dialog;

    public SYDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        public final Context context;
        public int layoutRes;
        /**
         * A share of the screen width from 0 to 1. The default of 0, or any value at or below 0,
         * leaves the width as wrap content.
         */
        public float screenWidthP;
        /**
         * Height in pixels, or a WindowManager.LayoutParams constant such as WRAP_CONTENT.
         */
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        /**
         * How dark the area behind the dialog is, from 0 to 1.
         */
        public float dimAmount = 0.5f;
        public int gravity = Gravity.CENTER;
        public boolean cancelable = true;
        public boolean cancelableOutSide = true;
        /**
         * A value of 0 keeps the window's default animation.
         */
        public int animStyle;
        public IDialog.OnBuildListener buildListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setScreenWidthP(float screenWidthP) {
            this.screenWidthP = screenWidthP;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWindowBackgroundP(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            this.cancelableOutSide = cancelableOutSide;
            return this;
        }

        public Builder setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public Builder setBuildChildListener(IDialog.OnBuildListener buildListener) {
            this.buildListener = buildListener;
            return this;
        }

        public SYDialog show() {
            Dialog dialog = new Dialog(context);
            // This must come before setContentView, or the framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the layout root's own size attributes are dropped and
            // the window parameters below decide the size. layoutRes must be set, since the
            // default of 0 is not a layout.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOutSide);
            SYDialog syDialog = new SYDialog(dialog);
            if (buildListener != null) {
                // The fragment manager is passed only when the context is a FragmentActivity,
                // otherwise null.
                buildListener.onBuildChildView(syDialog, view, layoutRes, context instanceof FragmentActivity
                        ? ((FragmentActivity) context).getSupportFragmentManager() : null);
            }
            Window window = dialog.getWindow();
            // A solid white background replaces the theme's default window background.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams params = window.getAttributes();
            // For example, 0.8 on a 1080 px wide screen gives (int)(1080 × 0.8) = 864 px.
            params.width = screenWidthP > 0
                    ? (int) (context.getResources().getDisplayMetrics().widthPixels * screenWidthP)
                    : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = height;
            params.gravity = gravity;
            params.dimAmount = dimAmount;
            window.setAttributes(params);
            // Without FLAG_DIM_BEHIND, dimAmount has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
            // Shown last, after the view and the window parameters are in place.
            dialog.show();
            return syDialog;
        }
    }
}
