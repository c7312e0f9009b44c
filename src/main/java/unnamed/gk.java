package unnamed;

import java.io.File;

/**
 * The callback of a file request dl.e (name as the callers write it): the body is saved as
 * folder/fileName. Called on the main thread: e when the request starts, d with the progress,
 * c with the saved file, b when it failed.
 */
public abstract class gk {
    public final String folder;
    public final String fileName;

    public gk(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    /** The request failed; the response holds the exception. */
    public void b(cl<File> response) {
    }

    /** The file was saved; the response holds it. */
    public abstract void c(cl<File> response);

    public void d(DownloadTask progress) {
    }

    public void e(il<File, ? extends il> request) {
    }
}
