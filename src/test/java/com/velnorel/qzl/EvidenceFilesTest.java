/*
 * Covers downloading evidence files and viewing them, with a fresh EvidenceOwner filing evidence
 * on the test server in each test and EvidenceListTest.openList bringing up its list. A download
 * goes through the row menu's "下载" entry and a choice in the alert dialog that follows, then lands
 * on TransferListActivity, whose download rows show a progress text that state reads by file name.
 * Saved names are the evidence id with a prefix and an extension, such as "zs-" + id + ".pdf" for
 * the certificate, under AppDirs.DOWNLOAD_DIR. Storage permissions are granted before each test
 * and every screen is closed after it.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velnorel.qzl.bean.EvidenceListBean;
import com.velnorel.qzl.ui.activity.AudioPlayActivity;
import com.velnorel.qzl.ui.activity.ImageActivity;
import com.velnorel.qzl.ui.activity.PDFActivity;
import com.velnorel.qzl.ui.activity.TransferListActivity;
import com.velnorel.qzl.ui.activity.VideoPlayActivity;
import com.velnorel.qzl.ui.fragment.EvidenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.AppDirs;
import unnamed.AudioPlayer;
import unnamed.DownloadCenter;
import unnamed.LoadingDialog;
import unnamed.TaskUtils;

/** Downloading evidence files, the download tab of the transfer list, and the file viewers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class EvidenceFilesTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void grantStorage() {
        // Granted before every test because the downloads write their files to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Menu "下载" of the row, then the given choice of the download dialog. */
    static void download(AppDriver app, String row, String choice) {
        EvidenceOwner.openRowMenu(app, row);
        app.click("下载");
        // The latest alert dialog is the choice dialog the "下载" tap just opened; its items are
        // matched by exact text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        int index = Arrays.asList(shown.getItems()).indexOf(choice);
        // The assertion message lists the offered items, so a missing choice shows what was there
        // instead.
        assertTrue(Arrays.toString(shown.getItems()), index >= 0);
        shown.clickOnItem(index);
        // The pause gives the chosen item time to start the download and open the transfer list.
        app.settle(500);
    }

    static String state(AppDriver app, String fileName) {
        // Walks up from the view showing the file name until an ancestor holds the progress text,
        // so the name can sit at any depth inside the row.
        View row = app.find(fileName);
        while (app.find(row, "tv_itemDownloadList_progress") == null) {
            row = (View) row.getParent();
        }
        return ((TextView) app.find(row, "tv_itemDownloadList_progress")).getText().toString().trim();
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void downloadTheCertificateThenOpenAndDeleteItInTheDownloadTab() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        String id = owner.file("contract.txt", "signed".getBytes());
        AppDriver app = new AppDriver();
        EvidenceFragment list = EvidenceListTest.openList(app);
        // The row is read before the download so that its file_zs URL can be fetched straight from
        // the server for comparison.
        EvidenceListBean.Data row = list.adapter.getData().get(0);
        EvidenceOwner.openRowMenu(app, "contract.txt");
        app.click("下载");
        // This first opening only checks the four choices and their order and is then dismissed;
        // download() opens the dialog afresh.
        assertEquals(Arrays.asList("证据包", "原文件", "电子证书", "预览文件"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        download(app, "contract.txt", "电子证书");

        assertTrue(app.describe(), app.current() instanceof TransferListActivity);
        String name = "zs-" + id + ".pdf";
        assertTrue(app.describe(), app.waitFor(() -> "下载完成".equals(state(app, name)), 5000));
        File saved = new File(AppDirs.DOWNLOAD_DIR, name);
        // The saved file must match byte for byte what the file_zs URL serves.
        assertArrayEquals(fetch(row.file_zs), Files.readAllBytes(saved.toPath()));

        // The row now lives in the download list, where openRowMenu falls back to the download
        // row's "more" icon.
        EvidenceOwner.openRowMenu(app, name);
        app.click("预览");
        assertTrue(app.describe(), app.current() instanceof PDFActivity);
        assertEquals(1, ((PDFActivity) app.current()).pdfView.getPageCount());
        app.back();

        EvidenceOwner.openRowMenu(app, name);
        // After confirming, the file is gone from disk; going back and reopening the "下载列表" tab
        // shows that the row is gone too.
        app.click("删除");
        app.click("确定");
        assertFalse(saved.exists());
        app.back();
        app.click("img_evidence_transferList");
        app.click("下载列表");
        assertFalse(app.describe(), app.texts().contains(name));
    }

    @Test
    public void aDownloadLeftRunningEndsWithoutItsClosedScreen() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        owner.file("later.txt", "later".getBytes());
        AppDriver app = new AppDriver();
        EvidenceListTest.openList(app);
        CountDownLatch hold = new CountDownLatch(1); // a slow network: the download waits
        // Parks a task on the shared task pool that waits on the latch, holding one of its threads
        // until countDown.
        TaskUtils.getInstance().getThreadPool().getExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        download(app, "later.txt", "电子证书");
        assertTrue(app.describe(), app.current() instanceof TransferListActivity);
        // The transfer list is closed before the latch is released, so the download finishes while
        // none of its screens is open.
        app.back();
        hold.countDown();
        assertTrue(app.waitFor(() -> DownloadCenter.getInstance().getFinished().size() == 1, 5000));
        app.settle(300);
        // String.valueOf turns a missing toast into "null", so the check holds whether no toast
        // came or a different one did.
        assertFalse(app.lastToast(), String.valueOf(app.lastToast()).startsWith("下载完成"));
    }

    static byte[] fetch(String url) throws Exception {
        // A fresh client fetches the URL directly; try-with-resources closes the response once its
        // body has been read in full.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndOffersToDownloadAgain() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        String id = owner.file("gone.txt", "soon gone".getBytes());
        AppDriver app = new AppDriver();
        EvidenceListTest.openList(app);
        // Deleting after the list has loaded leaves the row on screen while the server no longer
        // has the file.
        owner.delete(id);
        download(app, "gone.txt", "证据包");
        // The evidence package keeps the original extension: gone.txt is saved as "bc-" + id +
        // ".txt".
        String name = "bc-" + id + ".txt";
        assertTrue(app.describe(), app.waitFor(() -> state(app, name).startsWith("下载错误"), 5000));
        EvidenceOwner.openRowMenu(app, name);
        // A retry against the deleted evidence fails again, and no file is left behind in the
        // download dir.
        app.click("重新下载");
        assertTrue(app.describe(), app.waitFor(() -> state(app, name).startsWith("下载错误"), 5000));
        assertFalse(new File(AppDirs.DOWNLOAD_DIR, name).exists());
    }

    @Test
    public void theCertificateIsDownloadedOnceThenOpenedFromTheDevice() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        String id = owner.file("deed.txt", "deed".getBytes());
        AppDriver app = new AppDriver();
        EvidenceListTest.openList(app);
        EvidenceOwner.openRowMenu(app, "deed.txt");
        app.click("查看电子证书");
        assertTrue(app.describe(), app.current() instanceof PDFActivity);
        assertTrue(app.waitFor(() -> ((PDFActivity) app.current()).pdfView.getPageCount() == 1, 5000));
        app.back();

        owner.delete(id); // the server no longer has the certificate
        EvidenceOwner.openRowMenu(app, "deed.txt");
        app.click("查看电子证书");
        // The second opening still shows one page, under a shorter wait, and leaves no loading
        // dialog, although the server copy has been deleted.
        assertTrue(app.describe(), app.waitFor(() -> ((PDFActivity) app.current()).pdfView.getPageCount() == 1, 3000));
        assertEquals(null, LoadingDialog.getInstance().dialog);
    }

    /**
     * Native graphics mode makes the screenshot below really draw the image view, which the load
     * check depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewOpensImagesAudioAndVideo() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        // The photo uses real JPEG bytes from PersonAttestTest.photo; the other three carry only
        // short headers, and EvidenceOwner.file picks their upload type from the extension.
        owner.file("photo.jpg", Files.readAllBytes(PersonAttestTest.photo("photo.jpg", 0).toPath()));
        owner.file("anim.gif", "GIF89a".getBytes());
        owner.file("rec.mp3", "ID3".getBytes());
        owner.file("clip.mp4", "mp4".getBytes());
        AppDriver app = new AppDriver();
        EvidenceFragment list = EvidenceListTest.openList(app);

        EvidenceOwner.openRowMenu(app, "photo.jpg");
        app.click("预览");
        assertTrue(app.describe(), app.current() instanceof ImageActivity && app.texts().contains("photo.jpg"));
        ImageActivity image = (ImageActivity) app.current();
        // the view loads its picture when it is drawn, and reports it loaded on a later draw
        assertTrue(app.describe(), app.waitFor(() -> {
            app.screenshot(new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png"));
            return image.imageView.isImageLoaded();
        }, 5000));
        app.back();

        EvidenceOwner.openRowMenu(app, "anim.gif");
        app.click("预览");
        ImageActivity gif = (ImageActivity) app.current();
        assertEquals(View.VISIBLE, gif.gifView.getVisibility());
        assertTrue(app.waitFor(() -> gif.gifView.getDrawable() != null, 5000));
        app.back();

        // Rows are newest first, so with files filed as photo, gif, mp3, mp4 the list runs
        // clip.mp4 (0), rec.mp3 (1), anim.gif (2), photo.jpg (3).
        String audioUrl = list.adapter.getData().get(1).file_yj;
        // Registers a 65000 ms duration for this URL with ShadowMediaPlayer so the player can
        // prepare it; 65000 ms is 65 s and shows as "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(65000, 0));
        EvidenceOwner.openRowMenu(app, "rec.mp3");
        app.click("预览");
        AudioPlayActivity audio = (AudioPlayActivity) app.current();
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("01:05") && AudioPlayer.getInstance().isPlaying(), 3000));
        // The play button toggles: this tap pauses, the later one resumes.
        app.click("img_audio_play");
        assertTrue(AudioPlayer.getInstance().isPaused());
        // The seek drag is replayed by hand, start tracking, progress 30000, stop tracking, after
        // which both the time text "00:30" and the player position follow.
        audio.onStartTrackingTouch(audio.seekBar);
        audio.seekBar.setProgress(30000);
        audio.onStopTrackingTouch(audio.seekBar);
        app.settle(200);
        assertTrue(app.describe(), app.texts().contains("00:30"));
        assertEquals(30000, AudioPlayer.getInstance().getCurrentPosition());
        app.click("img_audio_play");
        assertTrue(AudioPlayer.getInstance().isPlaying());
        app.back();
        assertTrue(AudioPlayer.getInstance().listeners.isEmpty()); // the player holds no closed screen

        String videoUrl = list.adapter.getData().get(0).file_yj;
        EvidenceOwner.openRowMenu(app, "clip.mp4");
        app.click("预览");
        assertTrue(app.describe(), app.current() instanceof VideoPlayActivity && app.texts().contains("clip.mp4"));
        // ShadowVideoView records the path it was given and its playback state, which is START
        // once the clip screen opens.
        ShadowVideoView video = shadowOf((android.widget.VideoView) app.current().findViewById(R.id.video_view));
        assertEquals(videoUrl, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
