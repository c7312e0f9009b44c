package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload manager: one DownloadItem per file path, run on its own thread pool. Uploads left
 * waiting or running by an earlier run of the app are paused when the manager starts.
 */
public class TaskUtil {
    private static TaskUtil instance;

    private final Map<String, DownloadItem> tasks = new ConcurrentHashMap<>();
    private final ThreadPoolManager threadPool = new ThreadPoolManager();

    private TaskUtil() {
        TaskManager.getInstance().pauseInterrupted();
    }

    public static synchronized TaskUtil getInstance() {
        if (instance == null) instance = new TaskUtil();
        return instance;
    }

    /** The live upload of this file, or a new one when there is none or it has finished. */
    @SuppressWarnings("unchecked")
    public static <T> DownloadItem<T> createUploadTask(String path) {
        TaskUtil manager = getInstance();
        DownloadItem<T> task = manager.tasks.get(path);
        if (task == null || task.progress.status == DownloadTask.FINISH) {
            task = new DownloadItem<>(path);
            manager.tasks.put(path, task);
        }
        return task;
    }

    /** The tasks of these records, reusing the live task of a path. */
    @SuppressWarnings("unchecked")
    public static List<DownloadItem> restore(List<DownloadTask> records) {
        TaskUtil manager = getInstance();
        List<DownloadItem> list = new ArrayList<>();
        for (DownloadTask record : records) {
            DownloadItem task = manager.tasks.get(record.tag);
            if (task == null) {
                task = new DownloadItem(record);
                manager.tasks.put(record.tag, task);
            }
            list.add(task);
        }
        return list;
    }

    /** The tasks of the records that have not finished (the "not uploaded" ones). */
    public static List<DownloadItem> getTaskList(List<DownloadTask> records) {
        List<DownloadItem> list = new ArrayList<>();
        for (DownloadItem task : restore(records)) {
            if (task.progress.status != DownloadTask.FINISH) list.add(task);
        }
        return list;
    }

    public ThreadPoolManager getThreadPool() {
        return threadPool;
    }

    void removeTask(String tag) {
        tasks.remove(tag);
    }
}
