package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * The download manager: one TaskWrapper per tag (the file URL), saved into a folder, run on its
 * own thread pool. Downloads left waiting or running by an earlier run of the app are paused when
 * the manager starts.
 */
public class TaskUtils {
    private static TaskUtils instance;

    private final Map<String, TaskWrapper> tasks = new ConcurrentHashMap<>();
    private final ThreadPoolManager threadPool = new ThreadPoolManager();
    private String folder;

    private TaskUtils() {
        DownloadCenter.getInstance().pauseInterrupted();
    }

    public static synchronized TaskUtils getInstance() {
        if (instance == null) instance = new TaskUtils();
        return instance;
    }

    /** The task of this tag if there is one, else a new task for the request. */
    public static TaskWrapper request(String tag, TransferRequest<?, ?> request) {
        TaskUtils manager = getInstance();
        TaskWrapper task = manager.tasks.get(tag);
        if (task == null) {
            task = new TaskWrapper(tag, request);
            manager.tasks.put(tag, task);
        }
        return task;
    }

    /** The tasks of these records, reusing the live task of a tag. */
    public static List<TaskWrapper> restoreTasks(List<DownloadTask> records) {
        TaskUtils manager = getInstance();
        List<TaskWrapper> list = new ArrayList<>();
        for (DownloadTask record : records) {
            TaskWrapper task = manager.tasks.get(record.tag);
            if (task == null) {
                task = new TaskWrapper(record);
                manager.tasks.put(record.tag, task);
            }
            list.add(task);
        }
        return list;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public ThreadPoolManager getThreadPool() {
        return threadPool;
    }

    /** Stops and forgets every download; the saved files stay. */
    public void removeAll() {
        for (TaskWrapper task : restoreTasks(DownloadCenter.getInstance().getAll())) {
            task.remove(false);
        }
    }

    void removeTask(String tag) {
        tasks.remove(tag);
    }
}
