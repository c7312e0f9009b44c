/*
 * Drives the evidence-upload screen under Robolectric against the server that AppDriver.server()
 * starts once per class. A content provider registered under the "media" authority feeds file
 * lists to the pickers. Each test writes real files under external storage with files(), which
 * also lists their paths in MediaStore.TABLES. It then signs in a fresh user, opens the file-type
 * chooser with openUpload, and checks texts, toasts, the current screen and the evidence list read
 * back with evidenceOnServer. setUp empties the tables and registers the provider again before
 * every test, and closeScreens closes all screens after each.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;

import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.ui.activity.EvidenceUploadActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.TransferListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.ApiClient3;
import unnamed.ApiConfig;

/** Filing local files as evidence ("文件存证"): the pickers, removing picks, both upload branches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FileEvidenceTest {

    /** The device's media store: each table answers the paths the test put in it. */
    public static class MediaStore extends ContentProvider {
        /**
         * Keyed by the URI path a query asks for, e.g. "/external/file". It is static so that
         * files() and the provider instance Robolectric creates share one map, and setUp clears it
         * so one test's files never show up in another.
         */
        static final Map<String, List<String>> TABLES = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection; only column 0 is filled with the
            // path and every other column stays null, so a picker finds the path in the first
            // projected column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A path with no table yields an empty cursor, not null.
            for (String path : TABLES.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] row = new Object[projection.length];
                row[0] = path;
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The provider only answers queries; inserts, deletes and updates change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set by openUpload and read by evidenceOnServer, so evidenceOnServer must run after
     * openUpload.
     */
    private SignedInUser user;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void setUp() {
        MediaStore.TABLES.clear();
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // Granting storage access up front keeps permission prompts out of the picker flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes files on the device, listed in the given media table. */
    private static void files(String table, String folder, String... names) throws Exception {
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            // For example, files("/external/file", "Documents", "a.pdf") writes Documents/a.pdf
            // under external storage; an empty folder puts the file at the storage root.
            File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file's bytes differ by name, so no two test files have equal content.
                out.write(("content of " + name).getBytes("UTF-8"));
            }
            paths.add(file.getPath());
        }
        // Appends rather than replaces, so repeated calls for one table add up.
        MediaStore.TABLES.computeIfAbsent(table, k -> new ArrayList<>()).addAll(paths);
    }

    /** Taps the row of a list (the file browser, the dialog of picks) that shows the text. */
    private static void tapRow(AppDriver app, String text) {
        // The found view may be a child inside the row's layout, not the row itself.
        View row = app.find(text);
        // Climbs to the list's direct child, because performItemClick and getPositionForView take
        // the list's own row view.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Lets the item listener and any dialog update finish before the next step.
        app.settle(300);
    }

    private AppDriver openUpload(String phone) {
        // The user is created before MainActivity starts so that the screen opens with a session.
        user = SignedInUser.create(phone, true);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class, null);
        app.click("ll_main_file");
        // The describe() text serves as the failure message; the notice must appear within 5
        // seconds of tapping ll_main_file.
        assertTrue(app.describe(), app.waitFor(() -> app.find("确定") != null, 5000));
        assertTrue(app.describe(), app.current() instanceof EvidenceUploadActivity);
        app.click("确定"); // the usage notice
        app.click("点击选择文件");
        return app;
    }

    /** The evidence list the server holds for the user, as its JSON text. */
    private String evidenceOnServer() throws Exception {
        // Same form fields the app sends (route, userId, tokenLogin, time), sent through
        // ApiClient3.client so the request uses that client's setup.
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php").post(new FormBody.Builder()
                .add("route", "evidenceManagement/evidence/getEvidenceList").add("userId", user.userId)
                .add("tokenLogin", user.token).add("time", String.valueOf(user.time)).build()).build();
        try (Response response = ApiClient3.client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void pickedDocumentsAreUploadedWithTheOriginalFiles() throws Exception {
        files("/external/file", "Documents", "a.pdf", "b.doc", "c.docx");
        AppDriver app = openUpload("15000000201");
        app.click("文档");
        app.waitFor(() -> app.find("a.pdf") != null, 5000);
        app.click("a.pdf");
        app.click("b.doc");
        app.click("c.docx");
        app.click("确认");
        // Three confirmed picks give the summary "共3个".
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("共3个"), 5000));
        app.click("tv_showFile_more");
        // Removing b.doc from the dialog of picks must bring the summary down to "共2个".
        tapRow(app, "b.doc");
        app.click("关闭");
        assertTrue(app.describe(), app.texts().contains("共2个"));

        app.click("上传原文件");
        // Kept as a runnable because the same upload is tried twice: once inside failsAt, once
        // normally.
        Runnable upload = () -> {
            app.click("上传存证");
            // "继续" is answered only when the prompt is shown.
            if (app.find("继续") != null) {
                app.click("继续"); // not on Wi-Fi
            }
        };
        // failsAt must return true for this runnable with the storage route named; the upload is
        // then repeated.
        assertTrue(app.describe(), app.failsAt("userCenter/account/getUserStorage", upload));
        upload.run();
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof TransferListActivity, 10000));
        // Uploads finish after the screen changes, so the server list is polled for up to 15
        // seconds until both kept files appear.
        assertTrue(app.waitFor(() -> evidenceOnServer().contains("a.pdf") && evidenceOnServer().contains("c.docx"), 15000));
        // The pick removed earlier must not reach the server.
        assertTrue(!evidenceOnServer().contains("b.doc"));
    }

    @Test
    public void hashOnlyFilingReportsAndClosesTheScreen() throws Exception {
        // The table key is not one the other tests use; the file is written at the root of
        // external storage and found through the "所有文件" browser.
        files("none", "", "note.pdf");
        AppDriver app = openUpload("15000000202");
        app.click("所有文件");
        // The browser row shows an empty box before the name; once one file is selected the
        // confirm button reads "确定(1)".
        tapRow(app, "[  ] note.pdf");
        app.click("确定(1)");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("note.pdf"), 5000));
        app.click("上传存证");
        if (app.find("继续") != null) {
            app.click("继续");
        }
        assertTrue(app.describe(), app.waitFor(() -> "存证成功".equals(app.lastToast()), 10000));
        // Waits with WebPageCaptureTest.waitWithClock rather than waitFor while the screen closes
        // back to MainActivity.
        assertTrue(app.describe(), WebPageCaptureTest.waitWithClock(app, () -> app.current() instanceof MainActivity, 5000));
        String list = evidenceOnServer();
        // The whole list text is the failure message.
        assertTrue(list, list.contains("note.pdf") && list.contains("\"is_source\":1"));
    }

    @Test
    public void pickerRefusesTenthFileUnsupportedSuffixAndChineseName() throws Exception {
        // Twelve files in DCIM/Camera, so the album shows as "Camera (12)": nine plain jpgs plus
        // three used for refusals.
        files("/external/images/media", "DCIM/Camera",
                "p0.jpg", "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg", "p6.jpg", "p7.jpg", "p8.jpg",
                "scan.tif", "scan.JPG", "照片.jpg");
        AppDriver app = openUpload("15000000203");
        app.click("图片");
        app.click("Camera (12)");
        app.click("照片.jpg");
        assertEquals("文件名不能包含中文字符", app.lastToast());
        app.click("scan.tif");
        assertEquals("文件格式不支持：.tif", app.lastToast());
        // scan.JPG counts as the first pick, so p0 to p7 bring the count to nine and p8, the
        // tenth, is refused with the toast below.
        app.click("scan.JPG"); // the case of a suffix does not matter
        for (int i = 0; i < 9; i++) {
            app.click("p" + i + ".jpg");
        }
        assertEquals("最大选择不能超过9个", app.lastToast());
        // with the storage used up, two quick taps on 确认 are refused once
        BaseActivity picker = (BaseActivity) app.current();
        // Saved so the real free storage can be restored after the zero-storage check.
        long free = picker.getFreeStorage();
        picker.setFreeStorage(0);
        int shown = ShadowToast.shownToastCount();
        View confirm = app.find("确认");
        confirm.performClick();
        confirm.performClick();
        // Two back-to-back taps give exactly one more toast, because the second tap falls inside
        // the 500 ms guard.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        picker.setFreeStorage(free);
        app.settle(510); // the screen's guard refuses a tap until more than 500 ms have passed
        app.click("确认");
        // All nine picks are confirmed once the storage is restored.
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("共9个"), 5000));
        app.click("tv_showFile_more");
        // The dialog of picks must list scan.JPG, proving the upper-case suffix was accepted.
        assertTrue(app.describe(), app.texts().contains("scan.JPG"));
    }
}
