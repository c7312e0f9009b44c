/*
 * Logs each download event: start, progress, finish and remove at debug level, errors at warning
 * level with the task's exception attached. Each line begins with the event name and then the
 * task's tag, so one task's lines can be followed through the log.
 */
package unnamed;

import android.util.Log;

import java.io.File;

/**
 * A download listener that writes each event to the log (one per task, under a fixed tag).
 */
public class LogDownloadListener extends DownloadListener {
    private static final String TAG = "LogDownloadListener";

    public LogDownloadListener() {
        super(TAG);
    }

    @Override
    public void onStart(DownloadTask task) {
        Log.d(TAG, "start " + task.tag);
    }

    @Override
    public void onProgress(DownloadTask task) {
        // Sizes appear as current over total, for example "512/1024" for half of a 1024-unit
        // download.
        Log.d(TAG, "progress " + task.tag + " status " + task.status + " " + task.currentSize + "/" + task.totalSize);
    }

    @Override
    public void onError(DownloadTask task) {
        Log.w(TAG, "error " + task.tag, task.exception);
    }

    @Override
    public void onFinish(File file, DownloadTask task) {
        Log.d(TAG, "finish " + task.tag + " -> " + file);
    }

    @Override
    public void onRemove(DownloadTask task) {
        Log.d(TAG, "remove " + task.tag);
    }
}
