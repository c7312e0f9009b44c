package unnamed;

import java.io.Serializable;

/**
 * The progress record of one transfer (a download of TaskUtils or an upload of TaskUtil): what the
 * transfer lists show and what DownloadCenter / TaskManager keep in SQLite.
 * status: 0 none (never started), 1 waiting, 2 running, 3 paused, 4 error, 5 finished.
 */
public class DownloadTask {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public volatile int status = NONE;
    /** Creation time in milliseconds; the lists are ordered by it. */
    public long date = System.currentTimeMillis();
    public Serializable extra;
    public Throwable exception;
}
