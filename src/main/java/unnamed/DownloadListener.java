package unnamed;

import java.io.File;

/**
 * Receives the events of a download (TaskWrapper) on the main thread. A task keeps one listener
 * per tag: registering another listener with an equal tag replaces the first.
 */
public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(DownloadTask task);

    public abstract void onProgress(DownloadTask task);

    public abstract void onError(DownloadTask task);

    public abstract void onFinish(File file, DownloadTask task);

    public abstract void onRemove(DownloadTask task);
}
