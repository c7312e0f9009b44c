/*
 * Runs a single download. start queues the shared runner on TaskUtils' executor. run then moves
 * the record from WAITING to LOADING and streams the response through fetch into the file. pause,
 * restart and remove change the status that fetch checks between reads. The DownloadTask record is
 * written through DownloadCenter after each change of state and about every 300 ms during a
 * transfer, and listener events are posted to the main thread. Status checks and changes in start,
 * pause and the head of run hold the object's lock, while the transfer itself runs without it.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One download of TaskUtils: a GET of the URL into TaskUtils' folder, run on its thread pool.
 * A paused or failed download goes on from the bytes already saved ("Range: bytes=N-").
 * downloadTask is its progress record, saved in DownloadCenter on every change of state.
 */
public class TaskWrapper {
    /**
     * All listener callbacks go through this main-looper handler, so listeners run on the main
     * thread even though run works on a pool thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final DownloadTask downloadTask;
    /**
     * Keyed by the listener's tag in insertion order: registering a second listener with the same
     * tag replaces the first, and events reach listeners in registration order.
     */
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /**
     * One Runnable for the life of the task, so pause hands the executor the same object that
     * start queued.
     */
    private final Runnable runner = this::run;
    /**
     * Set by remove; once true, save no longer writes, so a pool thread still finishing cannot put
     * back the record that remove deleted.
     */
    private volatile boolean removed;

    TaskWrapper(String tag, TransferRequest<?, ?> request) {
        downloadTask = new DownloadTask();
        downloadTask.tag = tag;
        downloadTask.url = request.url;
        // The folder is read when the task is made, so TaskUtils.setFolder has to be called before
        // the first request for a tag.
        downloadTask.folder = TaskUtils.getInstance().getFolder();
        downloadTask.fileName = fileNameOf(request.url);
        downloadTask.filePath = new File(downloadTask.folder, downloadTask.fileName).getPath();
    }

    TaskWrapper(DownloadTask record) {
        downloadTask = record;
    }

    public TaskWrapper extra(Serializable extra) {
        downloadTask.extra = extra;
        return this;
    }

    public TaskWrapper save() {
        if (!removed) DownloadCenter.getInstance().replace(downloadTask);
        return this;
    }

    public TaskWrapper register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(Object tag) {
        listeners.remove(tag);
    }

    /** Queues the download; a finished one whose file is still there reports its file again. */
    public synchronized void start() {
        int status = downloadTask.status;
        // Already queued or running: returning here keeps the runner from being queued twice.
        if (status == DownloadTask.WAITING || status == DownloadTask.LOADING) return;
        if (status == DownloadTask.FINISH) {
            File file = new File(downloadTask.filePath);
            // A finished task whose file still exists is only reported again; if the file is gone,
            // reset sets the status to NONE and the task downloads anew.
            if (file.isFile()) {
                MAIN.post(() -> each(l -> l.onFinish(file, downloadTask)));
                return;
            }
            reset();
        }
        downloadTask.status = DownloadTask.WAITING;
        downloadTask.exception = null;
        save();
        post(false);
        TaskUtils.getInstance().getThreadPool().getExecutor().execute(runner);
    }

    public synchronized void pause() {
        int status = downloadTask.status;
        if (status != DownloadTask.WAITING && status != DownloadTask.LOADING) return;
        // Asks the executor to drop runner if it has not started. If it has, either run sees a
        // status other than WAITING and returns, or fetch sees PAUSE at its next read and returns
        // false.
        TaskUtils.getInstance().getThreadPool().getExecutor().remove(runner);
        downloadTask.status = DownloadTask.PAUSE;
        save();
        post(false);
    }

    /** Deletes what was saved and downloads from the start. */
    public void restart() {
        pause();
        new File(downloadTask.filePath).delete();
        // reset clears currentSize, so fetch begins at byte 0 with no Range header.
        reset();
        start();
    }

    /** Stops the download and forgets it; deleteFile also deletes the saved file. */
    public TaskWrapper remove(boolean deleteFile) {
        pause();
        // Set before the record is deleted, so later saves from a running transfer skip the write.
        removed = true;
        if (deleteFile && downloadTask.filePath != null) new File(downloadTask.filePath).delete();
        DownloadCenter.getInstance().delete(downloadTask.tag);
        TaskUtils.getInstance().removeTask(downloadTask.tag);
        MAIN.post(() -> each(l -> l.onRemove(downloadTask)));
        return this;
    }

    private void reset() {
        downloadTask.currentSize = 0;
        // -1 marks an unknown total, the same value fetch uses when the server sends no length.
        downloadTask.totalSize = -1;
        downloadTask.fraction = 0;
        downloadTask.status = DownloadTask.NONE;
    }

    private void run() {
        synchronized (this) {
            // Only a WAITING task goes on; a pause between execute and this point left PAUSE, and
            // the run ends here.
            if (downloadTask.status != DownloadTask.WAITING) return;
            downloadTask.status = DownloadTask.LOADING;
        }
        save();
        post(true);
        File file = new File(downloadTask.filePath);
        try {
            file.getParentFile().mkdirs();
            // The tick saves and posts progress about every 300 ms during the transfer.
            if (!fetch(downloadTask.url, file, downloadTask, () -> {
                save();
                post(false);
            })) {
                // fetch returned false, so the status is already PAUSE; this records the bytes
                // held so far.
                save();
                post(false);
                return;
            }
            downloadTask.status = DownloadTask.FINISH;
            save();
            post(false);
            MAIN.post(() -> each(l -> l.onFinish(file, downloadTask)));
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: an empty or malformed address, which can never be fetched
            if (downloadTask.status == DownloadTask.LOADING) {
                // Only a task still LOADING becomes ERROR; one paused while its stream failed
                // keeps PAUSE and gets no onError.
                downloadTask.status = DownloadTask.ERROR;
                downloadTask.exception = e;
            }
            save();
            post(false);
            if (downloadTask.status == DownloadTask.ERROR) MAIN.post(() -> each(l -> l.onError(downloadTask)));
        }
    }

    /**
     * GETs url into file, going on from progress.currentSize when the file holds that many bytes
     * and the server answers 206; tick runs about every 300 ms. Returns false when the progress
     * left the running state (paused) before the end.
     */
    static boolean fetch(String url, File file, DownloadTask progress, Runnable tick) throws IOException {
        // The resume point is the smaller of the recorded and the actual size. A record of 5000
        // with a file of 3000 gives 3000 and "Range: bytes=3000-"; no file gives 0 and no Range
        // header.
        long from = file.isFile() ? Math.min(progress.currentSize, file.length()) : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (from > 0) request.header("Range", "bytes=" + from + "-");
        try (Response response = HttpClientConfig.getInstance().getClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            // Any 2xx other than 206 means the whole body is coming, so writing restarts at 0.
            if (response.code() != 206) from = 0;
            long length = response.body().contentLength();
            // contentLength counts only the rest: from 3000 plus length 7000 gives a total of
            // 10000; an unknown length (-1) leaves the total -1.
            progress.totalSize = length < 0 ? -1 : from + length;
            progress.currentSize = from;
            try (InputStream in = response.body().byteStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Cuts off bytes past from, the whole file when writing restarts at 0.
                out.setLength(from);
                out.seek(from);
                byte[] buffer = new byte[8192];
                long last = System.nanoTime();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each write, so a pause from another thread ends the loop here
                    // and keeps the bytes written so far for a later resume.
                    if (progress.status != DownloadTask.LOADING) return false;
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                    if (System.nanoTime() - last >= 300_000_000L) {
                        last = System.nanoTime();
                        tick.run();
                    }
                }
            }
        }
        // The total becomes the bytes actually held, which also fills in a length the server never
        // sent.
        progress.totalSize = progress.currentSize;
        progress.fraction = 1;
        return true;
    }

    private static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A path ending in "/b.mp4" gives "b.mp4"; without a last segment the name is "download-"
        // and the hex of the URL's hashCode.
        return name == null || name.isEmpty() ? "download-" + Integer.toHexString(url.hashCode()) : name;
    }

    private void post(boolean started) {
        MAIN.post(() -> {
            if (started) each(l -> l.onStart(downloadTask));
            each(l -> l.onProgress(downloadTask));
        });
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private void each(Event event) {
        // Iterates a copy, so a listener may register or unregister during its callback.
        for (DownloadListener listener : new ArrayList<>(listeners.values())) event.send(listener);
    }
}
