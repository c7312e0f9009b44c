package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * Replacement for the update_app library's network hook (not served by any registry): the app
 * supplies the implementation; UpdateAppManager asks it for the version check and the package
 * download. Callbacks may come on any thread.
 */
public interface HttpManager {

    /** GET url with params as the query; the body goes to callBack.onResponse. */
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    /** POST params as a form to url; the body goes to callBack.onResponse. */
    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into the folder path as fileName, reporting progress and the saved file. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** progress is the fraction done, 0..1; total is the size in bytes (or -1 if unknown). */
        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);
    }
}
