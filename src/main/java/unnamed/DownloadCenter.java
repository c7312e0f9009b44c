/*
 * Singleton holding the transfer records under the kind "download"; getAll and getFinished differ
 * only in the status filter they pass to TransferTable.query, the second asking for FINISH.
 */
package unnamed;

import java.util.List;

/**
 * The saved download records (TaskUtils' tasks), oldest first.
 */
public class DownloadCenter extends TransferTable {
    private static final DownloadCenter instance = new DownloadCenter();

    private DownloadCenter() {
        super("download");
    }

    public static DownloadCenter getInstance() {
        return instance;
    }

    public List<DownloadTask> getAll() {
        return query(null, 0);
    }

    public List<DownloadTask> getFinished() {
        return query("=", DownloadTask.FINISH);
    }
}
