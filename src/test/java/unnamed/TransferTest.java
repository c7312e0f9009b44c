/*
 * Exercises the transfer layer against a StubServer started fresh for each test, with the base
 * URL, HTTP client and download folder set up before every test. Downloads and uploads run on the
 * thread pools of TaskUtils and TaskUtil, so the tests block a pool's thread to catch a task in
 * WAITING. They poll with await, which also runs main-thread callbacks, and drain a pool with
 * awaitIdle before reading fields its thread sets last.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velnorel.qzl.bean.DownloadExtra;
import com.velnorel.qzl.bean.UploadBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

/** The transfer layer against the server replacement: resumed downloads, queued uploads, file hashes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0);
        // Set before ApiConfig.init() runs, so the stub server's address is in place when the
        // configuration is set up.
        System.setProperty("qzl.base.url", server.getBaseUrl());
        ApiConfig.init();
        app = RuntimeEnvironment.getApplication();
        HttpClientConfig.getInstance().init(app);
        TaskUtils.getInstance().setFolder(new File(app.getFilesDir(), "download").getPath());
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so it is stopped after every test.
        server.stop();
    }

    @Test
    public void pausedDownloadResumesWithRangeAndRestartFetchesAll() throws Exception {
        // A fixed seed gives the same 200,000 bytes on every run.
        byte[] data = new byte[200_000];
        new Random(7).nextBytes(data);
        // The file is first uploaded to the stub server; the returned address is then the download
        // source, and the upload's callback does nothing.
        String url = CosUploader.upload(CosUploader.newCall("report.bin", write("report.bin", data), (c, t) -> { }));
        List<String> events = new ArrayList<>();
        // Only error, finish and remove are recorded, so the list shows exactly which end events
        // fired and in what order.
        DownloadListener listener = new DownloadListener("test") {
            public void onStart(DownloadTask t) { }
            public void onProgress(DownloadTask t) { }
            public void onError(DownloadTask t) { events.add("error"); }
            public void onFinish(File file, DownloadTask t) { events.add("finish " + file.getName()); }
            public void onRemove(DownloadTask t) { events.add("remove"); }
        };
        TaskWrapper task = TaskUtils.request(url, RequestFactory.create(url))
                .extra(new DownloadExtra("u1", "download-evidence-file")).save().register(listener);
        DownloadTask p = task.downloadTask;
        // The pool's one thread is busy, so the download waits in the queue when it is paused.
        CountDownLatch busy = hold(TaskUtils.getInstance().getThreadPool());
        task.start();
        // start() only queues the task while the pool's thread is held, so it is still WAITING
        // here.
        assertEquals(DownloadTask.WAITING, p.status);
        task.pause();
        busy.countDown();
        awaitIdle(TaskUtils.getInstance().getThreadPool());
        // Paused before it ever ran, the task stays at PAUSE with no bytes, and the saved copy in
        // DownloadCenter agrees.
        assertEquals(DownloadTask.PAUSE, p.status);
        assertEquals(0, p.currentSize);
        assertEquals(DownloadTask.PAUSE, DownloadCenter.getInstance().getAll().get(0).status);

        // The bytes saved before the pause are zeros here, so fetching them again would show.
        int half = data.length / 2;
        new File(p.filePath).getParentFile().mkdirs();
        Files.write(new File(p.filePath).toPath(), new byte[half]);
        // With half = 100,000, the resumed request must ask for bytes from 100,000 onward and
        // append them after the zeros.
        p.currentSize = half;
        task.start();
        await(() -> p.status == DownloadTask.FINISH);
        byte[] got = Files.readAllBytes(new File(p.filePath).toPath());
        // The first half still being zeros proves the saved bytes were kept rather than fetched
        // again; the second half must match the source.
        assertArrayEquals(new byte[half], Arrays.copyOf(got, half));
        assertArrayEquals(Arrays.copyOfRange(data, half, data.length), Arrays.copyOfRange(got, half, got.length));
        assertEquals(1f, p.fraction, 0f);
        // The status is set on the pool's thread before onFinish is posted to the main thread.
        await(() -> !events.isEmpty());
        // Exactly one finish event and no error or remove for the whole resumed download.
        assertEquals(Arrays.asList("finish report.bin"), events);
        assertEquals(1, DownloadCenter.getInstance().getFinished().size());

        // Unlike start(), restart() discards the saved bytes, so the whole file now equals the
        // source, zeros included.
        task.restart();
        await(() -> p.status == DownloadTask.FINISH);
        assertArrayEquals(data, Files.readAllBytes(new File(p.filePath).toPath()));

        // remove(true) also deletes the file on disk, and the task leaves DownloadCenter.
        task.remove(true);
        assertTrue(!new File(p.filePath).exists() && DownloadCenter.getInstance().getAll().isEmpty());

        // The preview address of evidence filed by hash only is "": the task ends in error, not LOADING.
        TaskWrapper dead = TaskUtils.request("", RequestFactory.create("")).save().register(listener);
        dead.start();
        await(() -> dead.downloadTask.status == DownloadTask.ERROR);
        awaitIdle(TaskUtils.getInstance().getThreadPool()); // the pool's thread sets the exception after the status
        assertTrue(dead.downloadTask.exception instanceof IllegalArgumentException);
        await(() -> events.contains("error"));
        // The error must be the last event, after the finish from the first download.
        assertEquals("error", events.get(events.size() - 1));
    }

    @Test
    public void uploadTaskIsKeptAcrossRestartAndEndsInTheEvidenceCall() throws Exception {
        File file = write("scene.mp3", "sound".getBytes(StandardCharsets.UTF_8));
        UploadBean bean = new UploadBean();
        bean.userId = "u1";
        bean.fileName = file.getName();
        bean.filePath = file.getPath();
        bean.taskType = "upload-scene-sound";
        bean.route = "evidencePreservation/evidence/appUploadFile";
        // The UploadBean rides along as the task's extra and is saved with it.
        TaskUtil.createUploadTask(file.getPath()).setExtra(bean).save();

        restartUploadManager();
        List<DownloadItem> waiting = TaskUtil.getTaskList(TaskManager.getInstance().getAllTasks());
        assertEquals(1, waiting.size());
        DownloadItem task = waiting.get(0);
        // Read back from storage after the restart, the task is NONE and its extra keeps the task
        // type.
        assertEquals(DownloadTask.NONE, task.progress.status);
        assertEquals("upload-scene-sound", ((UploadBean) task.progress.extra).taskType);

        CountDownLatch busy = hold(TaskUtil.getInstance().getThreadPool()); // the upload waits in the queue
        task.start();
        assertEquals(DownloadTask.WAITING, task.progress.status);
        busy.countDown();
        // The upload reaches ERROR because the evidence call, made without a session, is refused.
        await(() -> task.progress.status == DownloadTask.ERROR);
        awaitIdle(TaskUtil.getInstance().getThreadPool()); // the exception and the saved status follow
        // The file reached the store; the evidence call without a session was refused.
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(server.getBaseUrl() + "files/scene.mp3"));
        assertNotNull(task.progress.exception);
        // The ERROR status was also written to storage, as the reloaded unfinished list shows.
        assertEquals(DownloadTask.ERROR, TaskManager.getInstance().getUnfinished().get(0).status);

        task.remove();
        assertTrue(TaskManager.getInstance().getAllTasks().isEmpty());
    }

    @Test
    public void fileHashIsLowercaseSha256Hex() throws IOException {
        // The well-known SHA-256 digest of "abc", in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                FileHashUtil.getFileHash(write("abc.txt", "abc".getBytes(StandardCharsets.UTF_8)), FileHashUtil.HashType.SHA256));
        // A missing file gives an empty string rather than an exception.
        assertEquals("", FileHashUtil.getFileHash(new File(app.getFilesDir(), "missing"), FileHashUtil.HashType.SHA256));
    }

    @Test
    public void aSmallRangeOfBytesSendsThatRangeAlone() throws IOException {
        okio.Buffer sent = new okio.Buffer();
        // Offset 2 and count 3 over "0123456789" select the characters at indices 2, 3 and 4, so
        // only "234" is written.
        AppRequestBody.createRange("text/plain", "0123456789".getBytes(StandardCharsets.UTF_8), 2, 3).getBody().writeTo(sent);
        assertEquals("234", sent.readUtf8());
    }

    private File write(String name, byte[] bytes) throws IOException {
        // Written to the cache directory, away from the download folder under the files directory.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] fetch(String url) throws IOException {
        // Uses the app's own client, so the file is fetched the way the app would fetch it.
        try (okhttp3.Response r = HttpClientConfig.getInstance().getClient()
                .newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** A new process would make a new manager, which reads the tasks back from SQLite. */
    private static void restartUploadManager() throws Exception {
        // Only the static field named instance is set to null by reflection; the SQLite rows are
        // left alone.
        Field instance = TaskUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds with an AssertionError, so a stuck task fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            // Robolectric runs posted main-thread work only when the looper is idled, so listener
            // callbacks would never arrive without this.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Keeps the pool's one thread busy until the latch is counted down. */
    private static CountDownLatch hold(ThreadPoolManager pool) {
        CountDownLatch busy = new CountDownLatch(1);
        // The blocking job takes the one thread, so anything submitted after it waits in the queue
        // until the latch is counted down.
        pool.getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        return busy;
    }

    private static void awaitIdle(ThreadPoolManager pool) throws Exception {
        // Both checks are needed: an empty queue alone would miss a task that is still running.
        await(() -> pool.getExecutor().getActiveCount() == 0 && pool.getExecutor().getQueue().isEmpty());
    }
}
