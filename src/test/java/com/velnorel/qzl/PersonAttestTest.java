/*
 * Drives PersonAttestActivity through personal real-name verification against the local server
 * that AppDriver starts once for the class, with each test using its own fixed phone account. The
 * screen is opened with an isAuthentication extra: "4" gives the editable form with a commit
 * button, and "2", once the server marks the account verified, gives a read-only view. Album,
 * camera and liveness answers are fed in by calling onActivityResult directly: 20041 and 20051 for
 * the front and back album picks, 20042 for the camera, and 0 for liveness, which reads its face
 * from the liveness folder. The last test calls LivenessManager.fetchProducts directly against a
 * one-off HTTP server and the local server.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velnorel.qzl.ui.activity.PersonAttestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import unnamed.ApiConfig;
import unnamed.LivenessCallback;
import unnamed.LivenessConfig;
import unnamed.LivenessManager;
import unnamed.SenseTimePaths;

/** Personal real-name authentication: ID card photos, liveness stand-in, face comparison; the liveness credential at start. */
@RunWith(RobolectricTestRunner.class)
public class PersonAttestTest {

    /**
     * Runs once before any test, so every screen and direct request in this class reaches the same
     * server and the codes and accounts it keeps.
     */
    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void grant() {
        // Granted before each test, so the screens find camera and storage permissions already
        // held when the album or camera options are tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // one storage root for the whole run, as on a device (Robolectric makes one per test)
        ShadowEnvironment.setExternalStorageDirectory(new File(SenseTimePaths.baseDir).getParentFile().toPath());
    }

    /**
     * The status extra picks the screen's mode; the tests use "4" for the form and "2" for the
     * verified view.
     */
    static Intent open(String status) {
        return new Intent(RuntimeEnvironment.getApplication(), PersonAttestActivity.class).putExtra("isAuthentication", status);
    }

    /** Picks a file as the album would hand it back for the given side ("img_personAttest_front"/"_reverse"). */
    static void pickFromAlbum(AppDriver app, String side, int requestCode, File file) {
        // Opens the picture options for the side, then chooses the album entry from them.
        app.click(side);
        app.click("相册选择");
        ((PersonAttestActivity) app.current()).onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Gives the screen a moment to read the file and check its size before the next step.
        app.settle(300);
    }

    /**
     * Writes the file into the app's cache folder under the given name and returns it.
     */
    static File photo(String name, int bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // With 0, a real 64x40 JPEG is written, small enough to pass the size check.
            if (bytes == 0) {
                Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                // Any other count writes that many zero bytes; for example, (1 << 20) + 1 is
                // 1048577 bytes, one byte over 1 MiB, which trips the size check.
                out.write(new byte[bytes]);
            }
        }
        return f;
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void cardsLivenessAndComparisonVerifyThePerson() throws Exception {
        // Registered but not verified and without storage, so the screen starts from the ID card
        // step.
        SignedInUser.create("13800140001", false);
        AppDriver app = new AppDriver();
        app.start(PersonAttestActivity.class, open("4"));
        pickFromAlbum(app, "img_personAttest_front", 20041, photo("front.jpg", 0));
        pickFromAlbum(app, "img_personAttest_reverse", 20051, photo("back.jpg", 0));
        // The first commit sends both card pictures; the name and ID fields only appear once that
        // step has passed, so the wait allows up to 10 s.
        app.click("btn_personAttest_commit");
        assertTrue(app.describe(), app.waitFor(() -> app.find("et_personAttest_name") != null, 10000));
        app.type("et_personAttest_name", "张三");
        app.type("et_personAttest_id", "11010519491231002X");
        // The second commit sends the typed name and ID number; success is shown by its text
        // within 10 s.
        app.click("btn_personAttest_commit");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("实名认证成功"), 10000));

        // once the server has verified the account, the screen only shows what it holds
        AppDriver.server.markVerified("13800140001");
        // A second driver opens a fresh screen, so nothing typed on the first one carries over.
        AppDriver again = new AppDriver();
        again.start(PersonAttestActivity.class, open("2"));
        assertTrue(again.describe(), again.waitFor(() -> again.texts().contains("张三"), 10000));
        assertTrue(again.texts().contains("11010519491231002X"));
        assertNotNull(again.find("img_personAttest_card1"));
        // In this mode the commit button is gone, so find returns null.
        assertEquals(null, again.find("btn_personAttest_commit"));
    }

    @Test
    public void pictureOverOneMegabyteOrNoneFromTheCameraIsRefused() throws Exception {
        SignedInUser.create("13800140002", false);
        AppDriver app = new AppDriver();
        app.start(PersonAttestActivity.class, open("4"));
        // The oversized file is refused at once with the size toast, and the front stays without a
        // picture.
        pickFromAlbum(app, "img_personAttest_front", 20041, photo("big.jpg", (1 << 20) + 1));
        assertEquals("图片超过1M", app.lastToast());
        app.click("img_personAttest_front");
        app.click("拍照");
        ((PersonAttestActivity) app.current()).onActivityResult(20042, Activity.RESULT_CANCELED, null);
        pickFromAlbum(app, "img_personAttest_reverse", 20051, photo("back.jpg", 0));
        app.click("btn_personAttest_commit");
        // With only the back picked, commit is refused with the choose-a-picture toast, and the
        // screen stays on the card step.
        assertEquals("请选择图片", app.lastToast());
        assertNotNull(app.find("img_personAttest_front"));
    }

    @Test
    public void failedComparisonShowsFailureAndAgain() throws Exception {
        SignedInUser.create("13800140003", false);
        AppDriver app = new AppDriver();
        app.start(PersonAttestActivity.class, open("4"));
        // the liveness screen hands back a face, but this account has no ID card on the server
        File face = photo("face.jpg", 0);
        // Created under the storage root fixed in grant, so the activity reads the same folder the
        // test writes.
        File dir = new File(SenseTimePaths.livenessDir);
        dir.mkdirs();
        // The face is moved to 0.jpg in the liveness folder, where the screen looks after a
        // liveness result; the assert makes sure the move happened.
        assertTrue(face.renameTo(new File(dir, "0.jpg")));
        ((PersonAttestActivity) app.current()).onActivityResult(0, Activity.RESULT_OK, null);
        // The comparison fails because this account never uploaded ID cards.
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("实名认证失败"), 10000));
        assertFalse(app.texts().contains("实名认证成功"));
        app.click("btn_personAttest_again");
        // The retry button brings the ID card layout back into view.
        assertEquals(View.VISIBLE, app.find("ll_personAttest_idCard").getVisibility());
    }

    @Test
    public void livenessCredentialComesFromTheServerAtStart() throws Exception {
        // BaseApplication asked the server at start; the product values are filled after onSuccess
        assertTrue(new AppDriver().waitFor(() -> LivenessConfig.extraProduct2061 != null, 10000));
        // The application's start-up fetch filled both extra values with non-empty strings.
        assertTrue(LivenessConfig.primaryExtraValue.length() > 0 && LivenessConfig.secondaryExtraValue.length() > 0);
        assertNotNull(LivenessConfig.product1985);
        assertNotNull(LivenessConfig.product1882);
        assertNotNull(LivenessConfig.product2061);
        assertNotNull(LivenessConfig.extraProduct1882);

        // got[0] holds the success message and got[1] the error message, so each wait below can
        // watch its own slot.
        final String[] got = new String[2];
        LivenessCallback record = new LivenessCallback() {
            public void onSuccess(String message) { got[0] = message; }
            public void onError(String message) { got[1] = message; }
        };
        // a reply without the key cannot be used
        byte[] keyless = "{\"state\":0,\"msg\":\"ok\",\"data\":{\"apiKey\":\"\",\"apiSecret\":\"s\"}}".getBytes(StandardCharsets.UTF_8);
        // A one-off JDK HttpServer on a local port answers every path with the keyless body; it is
        // stopped once the error has arrived.
        HttpServer server = AppDriver.serve("/", keyless);
        // The reply has an empty apiKey, so fetchProducts reports the error asserted below instead
        // of success.
        LivenessManager.getInstance().fetchProducts("http://127.0.0.1:" + server.getAddress().getPort() + "/liveness/checkUser", record);
        assertTrue(new AppDriver().waitFor(() -> got[1] != null, 10000));
        server.stop(0);
        assertEquals("未获取产品信息，请联系服务人员！", got[1]);
        // Cleared so that the wait at the end sees only the error from the missing path, not this
        // one.
        got[1] = null;
        // The local server's real route answers with products, and the success message carries the
        // primary extra value.
        LivenessManager.getInstance().fetchProducts(ApiConfig.BASE_URL + "liveness/checkUser", record);
        assertTrue(new AppDriver().waitFor(() -> got[0] != null, 10000));
        assertTrue(got[0].contains(LivenessConfig.primaryExtraValue));
        // A path the server does not know ends in the server-error message rather than the
        // missing-key one.
        LivenessManager.getInstance().fetchProducts(ApiConfig.BASE_URL + "liveness/missing", record);
        assertTrue(new AppDriver().waitFor(() -> got[1] != null, 10000));
        assertEquals("服务器异常", got[1]);
    }
}
