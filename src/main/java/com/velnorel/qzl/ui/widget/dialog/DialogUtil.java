/*
 * Wraps a framework AlertDialog behind the IDialog interface, so button listeners can close the
 * dialog without holding the AlertDialog.
 */
package com.velnorel.qzl.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's plain prompt: a title, a message, an OK button and an optional cancel button, each
 * handing the dialog to its listener.
 */
public class DialogUtil {

    public static IDialog createDefaultDialog(Context context, String title, String msg,
                                              String okText, IDialog.OnClickListener ok) {
        // A null cancel text means no cancel button is added.
        return createDefaultDialog(context, title, msg, okText, ok, null, null);
    }

    public static IDialog createDefaultDialog(Context context, String title, String msg,
                                              String okText, final IDialog.OnClickListener ok,
                                              String cancelText, final IDialog.OnClickListener cancel) {
        // A one-element array, because the lambda must capture a final variable while the
        // AlertDialog is only created by show() further down.
        final AlertDialog[] alert = new AlertDialog[1];
        // alert[0] is filled by show() before any button can be pressed, so dismiss never sees
        // null.
        final IDialog dialog = () -> alert[0].dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, (d, which) -> {
                    if (ok != null) {
                        ok.onClick(dialog);
                    }
                });
        // Without cancel text there is no negative button, even if a cancel listener is given.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (d, which) -> {
                if (cancel != null) {
                    cancel.onClick(dialog);
                }
            });
        }
        alert[0] = builder.show();
        return dialog;
    }
}
