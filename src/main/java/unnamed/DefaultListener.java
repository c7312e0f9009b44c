/*
 * Logs each upload event of a task at debug level, and errors at warning level with the task's
 * exception; it keeps no state and changes nothing.
 */
package unnamed;

import android.util.Log;

/**
 * An upload listener that writes each event to the log (one per task, under a fixed tag).
 */
public class DefaultListener<T> extends DownloadCallback<T> {
    private static final String TAG = "DefaultListener";

    public DefaultListener() {
        // All instances share the same tag, so a task holding one listener per tag keeps only one
        // of these.
        super(TAG);
    }

    @Override
    public void onStart(DownloadTask task) {
        Log.d(TAG, "start " + task.tag);
    }

    @Override
    public void onProgress(DownloadTask task) {
        Log.d(TAG, "progress " + task.tag + " status " + task.status + " " + task.currentSize + "/" + task.totalSize);
    }

    @Override
    public void onError(DownloadTask task) {
        Log.w(TAG, "error " + task.tag, task.exception);
    }

    @Override
    public void onFinish(T result, DownloadTask task) {
        Log.d(TAG, "finish " + task.tag);
    }

    @Override
    public void onRemove(DownloadTask task) {
        Log.d(TAG, "remove " + task.tag);
    }
}
