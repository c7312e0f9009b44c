package unnamed;

import java.io.File;

/**
 * The callback of a file request FileRequest.execute: the body is saved as folder/fileName. Called
 * on the main thread: onStart when the request starts, downloadProgress with the progress,
 * onSuccess with the saved file, onError when it failed.
 */
public abstract class FileCallback {
    public final String folder;
    public final String fileName;

    public FileCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    /** The request failed; the response holds the exception. */
    public void onError(RequestResult<File> response) {
    }

    /** The file was saved; the response holds it. */
    public abstract void onSuccess(RequestResult<File> response);

    public void downloadProgress(DownloadTask progress) {
    }

    public void onStart(TransferRequest<File, ? extends TransferRequest> request) {
    }
}
