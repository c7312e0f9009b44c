package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * A GET request for a file; made by RequestFactory.create. execute(FileCallback)
 * fetches the URL into the callback's folder and name on a new thread and reports on the main
 * thread; TaskUtils takes the same request for a queued, resumable download.
 */
public class FileRequest extends TransferRequest<File, FileRequest> {

    public FileRequest(String url) {
        super(url);
    }

    /** Executes the request, writing the body to the callback's file. */
    public void execute(FileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        new Thread(() -> {
            File folder = new File(callback.folder);
            folder.mkdirs();
            File file = new File(folder, callback.fileName);
            DownloadTask progress = new DownloadTask();
            progress.tag = tag == null ? url : String.valueOf(tag);
            progress.url = url;
            progress.folder = callback.folder;
            progress.fileName = callback.fileName;
            progress.filePath = file.getPath();
            progress.status = DownloadTask.LOADING;
            try {
                file.delete();
                TaskWrapper.fetch(url, file, progress, () -> main.post(() -> callback.downloadProgress(progress)));
                progress.status = DownloadTask.FINISH;
                main.post(() -> {
                    callback.downloadProgress(progress);
                    callback.onSuccess(new RequestResult<>(file, null));
                });
            } catch (IOException e) {
                progress.status = DownloadTask.ERROR;
                progress.exception = e;
                file.delete();
                main.post(() -> callback.onError(new RequestResult<File>(null, e)));
            }
        }).start();
    }
}
