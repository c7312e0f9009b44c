/*
 * Runs one upload as a small state machine kept in progress.status. start and pause run under the
 * object's lock and move the record between NONE, WAITING, LOADING, PAUSE and ERROR; the pool
 * thread moves it from WAITING to LOADING and then to FINISH or ERROR. A pause during the run
 * cancels the live call or trips a status check, so the failure it causes is not counted as an
 * error. Progress and result events are posted to the main thread for every registered listener.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.bean.UploadCompletedBean;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * One upload of TaskUtil, tagged by the file path and run on its thread pool. It sends the file
 * with CosUploader, then files it as evidence with the route its UploadBean names (appUploadFile)
 * in a form post to ApiConfig.BASE_URL + "user/index.php"; the reply, as UploadCompletedBean,
 * goes to onFinish. progress is its record, saved in TaskManager on every change of state; a
 * paused upload sends the file again from the start.
 */
public class DownloadItem<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final DownloadTask progress;
    /**
     * Keyed by tag, so registering a second listener with an equal tag replaces the first;
     * callbacks follow registration order.
     */
    private final Map<Object, DownloadCallback<T>> listeners = new LinkedHashMap<>();
    /**
     * One Runnable instance is kept so that pause can remove the exact object start queued on the
     * executor.
     */
    private final Runnable runner = this::run;
    /**
     * Written by the pool thread and read by pause on another thread, which cancels whichever
     * request is live.
     */
    private volatile Call call;
    /**
     * Once set, save no longer writes, so a run that is still ending cannot store a record that
     * remove deleted.
     */
    private volatile boolean removed;

    DownloadItem(String path) {
        progress = new DownloadTask();
        progress.tag = path;
        progress.filePath = path;
        progress.fileName = new File(path).getName();
    }

    DownloadItem(DownloadTask record) {
        progress = record;
    }

    /** The task's UploadBean. */
    public DownloadItem<T> setExtra(Serializable extra) {
        progress.extra = extra;
        return this;
    }

    public DownloadItem<T> save() {
        if (!removed) TaskManager.getInstance().replace(progress);
        return this;
    }

    public DownloadItem<T> register(DownloadCallback<T> listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(Object tag) {
        listeners.remove(tag);
    }

    public synchronized void start() {
        int status = progress.status;
        // A finished upload is not started again here; restart first resets the status to NONE so
        // that this check lets it through.
        if (status == DownloadTask.WAITING || status == DownloadTask.LOADING || status == DownloadTask.FINISH) return;
        progress.status = DownloadTask.WAITING;
        progress.exception = null;
        save();
        post(false);
        TaskUtil.getInstance().getThreadPool().getExecutor().execute(runner);
    }

    public synchronized void pause() {
        int status = progress.status;
        if (status != DownloadTask.WAITING && status != DownloadTask.LOADING) return;
        // Drops a queued run before it begins; a run already under way sees the PAUSE status
        // instead.
        TaskUtil.getInstance().getThreadPool().getExecutor().remove(runner);
        progress.status = DownloadTask.PAUSE;
        Call running = call;
        if (running != null) running.cancel();
        save();
        post(false);
    }

    /** Uploads again from the start. */
    public void restart() {
        // pause cancels a live call first; a FINISH status survives pause, and the reset to NONE
        // is what lets start run again.
        pause();
        progress.status = DownloadTask.NONE;
        progress.currentSize = 0;
        progress.fraction = 0;
        start();
    }

    /** Stops the upload and forgets it; the file stays. */
    public DownloadItem<T> remove() {
        pause();
        removed = true;
        TaskManager.getInstance().delete(progress.tag);
        TaskUtil.getInstance().removeTask(progress.tag);
        MAIN.post(() -> each(l -> l.onRemove(progress)));
        return this;
    }

    @SuppressWarnings("unchecked")
    private void run() {
        synchronized (this) {
            // A pause or remove that lands between queuing and this point makes the run leave
            // without doing anything.
            if (progress.status != DownloadTask.WAITING) return;
            progress.status = DownloadTask.LOADING;
        }
        save();
        post(true);
        // extra must be an UploadBean set through setExtra before start.
        UploadBean bean = (UploadBean) progress.extra;
        try {
            call = CosUploader.newCall(bean.fileName, new File(progress.filePath), (current, total) -> {
                progress.currentSize = current;
                progress.totalSize = total;
                // For example, 512 of 2048 bytes gives 0.25; a total of 0 or less gives 0.
                progress.fraction = total > 0 ? (float) current / total : 0;
                save();
                post(false);
            });
            // Catches a pause that came before this call existed and could not cancel it; the
            // throw goes to the catch as a non-error.
            if (progress.status != DownloadTask.LOADING) throw new IOException("paused");
            CosUploader.upload(call);
            call = HttpClientConfig.getInstance().getClient().newCall(evidenceRequest(bean));
            if (progress.status != DownloadTask.LOADING) throw new IOException("paused");
            JsonObject reply = CosUploader.execute(call);
            UploadCompletedBean result = new Gson().fromJson(reply, UploadCompletedBean.class);
            // When the server returns no completion time, the local time is used instead; it is
            // copied into the bean so the saved record keeps it.
            if (result.completeTime == null || result.completeTime.isEmpty()) {
                result.completeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            }
            bean.completeTime = result.completeTime;
            progress.fraction = 1;
            progress.status = DownloadTask.FINISH;
            save();
            post(false);
            // Listeners of this item must take T as UploadCompletedBean, because the result is
            // cast unchecked.
            MAIN.post(() -> each(l -> l.onFinish((T) result, progress)));
        } catch (IOException e) {
            // A status other than LOADING means a pause caused the failure, so the status stays
            // PAUSE and no onError is sent.
            if (progress.status == DownloadTask.LOADING) {
                progress.status = DownloadTask.ERROR;
                progress.exception = e;
            }
            save();
            post(false);
            if (progress.status == DownloadTask.ERROR) MAIN.post(() -> each(l -> l.onError(progress)));
        } finally {
            // Cleared so that a later pause does not cancel a call that is already done.
            call = null;
        }
    }

    /** The app's evidence call for the uploaded file, with the fields of the direct upload screens. */
    private static Request evidenceRequest(UploadBean bean) {
        FormBody.Builder form = new FormBody.Builder();
        String[][] fields = {
                {"userId", bean.userId}, {"tokenLogin", bean.tokenLogin}, {"time", bean.time},
                {"type", bean.taskType}, {"is_source", bean.isSource}, {"evidence_id", bean.evidenceId},
                {"file_name", bean.fileName}, {"client_name", bean.clientName}, {"hash", bean.fileHash},
                {"longitude", bean.longitude}, {"latitude", bean.latitude},
                {"start_video_date", bean.startTime}, {"end_video_date", bean.stopTime},
                {"video_time", String.valueOf(bean.duration / 1000)}, {"route", bean.route}};
        for (String[] field : fields) {
            // Null fields are left out of the form, but an empty string is still sent.
            if (field[1] != null) form.add(field[0], field[1]);
        }
        return new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php").post(form.build()).build();
    }

    private void post(boolean started) {
        // onStart and onProgress share one main-thread message, so onStart always comes first.
        MAIN.post(() -> {
            if (started) each(l -> l.onStart(progress));
            each(l -> l.onProgress(progress));
        });
    }

    private interface Event<T> {
        void send(DownloadCallback<T> listener);
    }

    private void each(Event<T> event) {
        // Iterates a copy, so a listener may unregister itself inside its callback.
        for (DownloadCallback<T> listener : new ArrayList<>(listeners.values())) event.send(listener);
    }
}
