package unnamed;

/**
 * Receives the result of CosUploader.startUpload on the main thread.
 */
public interface UploadListener {
    void onSuccess();

    void onProgress(long current, long total);

    void onError(String message);
}
