/*
 * Holds an SYDialog.Builder so that building and showing the dialog can wait until the queue
 * reaches it.
 */
package com.velnorel.qzl.ui.widget.dialog.manager;

import com.velnorel.qzl.ui.widget.dialog.SYDialog;

/**
 * A dialog waiting in DialogsManager's queue.
 */
public class DialogWrapper {

    public final SYDialog.Builder dialog;

    public DialogWrapper(SYDialog.Builder dialog) {
        this.dialog = dialog;
    }

    public SYDialog.Builder getDialog() {
        return dialog;
    }
}
