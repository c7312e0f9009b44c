/*
 * Queues dialog builders and shows them one at a time through a single shared instance.
 * requestShow adds a wrapper and shows it at once only when nothing is showing. Callers must call
 * over() when a dialog closes. Without that call the showing flag stays true and every queued
 * dialog waits.
 */
package com.velnorel.qzl.ui.widget.dialog.manager;

import com.velnorel.qzl.ui.widget.dialog.SYDialog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DialogsManager {
    private volatile boolean showing = false;
    private ConcurrentLinkedQueue<DialogWrapper> dialogQueue;

    private synchronized void checkAndDispatch() {
        if (!showing) {
            next();
        }
    }

    public static DialogsManager getInstance() {
        return DialogHolder.instance;
    }

    /**
     * A wrapper whose builder is null is dropped and showing stays false, so the next requestShow
     * or over() call dispatches again.
     */
    private synchronized void next() {
        DialogWrapper wrapper = dialogQueue.poll();
        if (wrapper == null) {
            return;
        }
        SYDialog.Builder dialog = wrapper.getDialog();
        if (dialog != null){
            showing = true;
            dialog.show();
        }
    }

    public synchronized void over() {
        showing = false;
        next();
    }

    public synchronized boolean requestShow(DialogWrapper wrapper) {
        boolean offer = dialogQueue.offer(wrapper);
        checkAndDispatch();
        return offer;
    }

    /**
     * The static holder builds the instance once, when getInstance first touches it, so no locking
     * is needed for creation.
     */
    public static class DialogHolder{
        private static DialogsManager instance = new DialogsManager();

        private DialogHolder() {}
    }

    private DialogsManager() {
        dialogQueue = new ConcurrentLinkedQueue<>();
    }
}
