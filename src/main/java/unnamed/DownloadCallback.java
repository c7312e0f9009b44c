package unnamed;

/**
 * Receives the events of an upload (DownloadItem) on the main thread; onFinish gets the server's
 * reply to the final evidence call. A task keeps one listener per tag.
 */
public abstract class DownloadCallback<T> {
    public final Object tag;

    public DownloadCallback(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(DownloadTask task);

    public abstract void onProgress(DownloadTask task);

    public abstract void onError(DownloadTask task);

    public abstract void onFinish(T result, DownloadTask task);

    public abstract void onRemove(DownloadTask task);
}
