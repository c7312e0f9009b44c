/*
 * A singleton over the transfer table named "upload". Its three queries differ only in the status
 * filter passed to TransferTable.query.
 */
package unnamed;

import java.util.List;

/**
 * The saved upload records (TaskUtil's tasks), oldest first.
 */
public class TaskManager extends TransferTable {
    private static final TaskManager instance = new TaskManager();

    private TaskManager() {
        super("upload");
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public List<DownloadTask> getAllTasks() {
        return query(null, 0);
    }

    public List<DownloadTask> getFinished() {
        return query("=", DownloadTask.FINISH);
    }

    public List<DownloadTask> getUnfinished() {
        // Returns every record whose status is anything other than FINISH.
        return query("!=", DownloadTask.FINISH);
    }
}
