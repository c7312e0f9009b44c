package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.EvidenceDetailBean;
import com.velnorel.qzl.bean.EvidenceListBean;
import com.velnorel.qzl.bean.UnUploadBean;
import com.velnorel.qzl.ui.activity.CameraActivity;
import com.velnorel.qzl.ui.activity.CameraCaptureActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.PhoneRecordActivity;
import com.velnorel.qzl.ui.activity.RecordActivity;
import com.velnorel.qzl.ui.activity.TransferListActivity;
import com.velnorel.qzl.ui.activity.UnUploadActivity;
import com.velnorel.qzl.ui.service.RecordService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.ApiConfig;
import unnamed.AppDirs;
import unnamed.HttpCallback;
import unnamed.LoadingDialog;
import unnamed.TaskUtil;

/**
 * The recording and upload jobs through their screens against the server replacement: scene
 * sound, call sound, camera and screen video, the retry of not-uploaded evidence, and the upload
 * list. The microphone, camera and screen are the host's: the test writes what they would record.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    private final AppDriver app = new AppDriver();
    private SignedInUser user;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void sceneSoundIsRefusedWithoutStorage() throws Exception {
        home("13911000002", false);
        recordScene();
        tap("上传录音");
        assertEquals("流量不足，请前去流量管理购买。", app.lastToast());
        assertTrue(app.current() instanceof RecordActivity);
    }

    /** Starting and stopping scene sound when the user refuses or a server call fails: the reason shows, nothing hangs. */
    @Test
    public void sceneSoundStartAndStopShowWhatFailed() throws Exception {
        home("13911000008", true);
        app.click("ll_main_record");
        clickWhenShown("确定");
        app.click("我知道了");
        refused(Manifest.permission.RECORD_AUDIO, () -> tap("开始录音"));
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/createUserTask", () -> tap("开始录音")));
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/getServerTime", () -> tap("开始录音")));
        tap("开始录音");
        assertTrue(app.waitFor(() -> app.texts().contains("停止录音"), 10000));
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/getServerTime", () -> tap("停止录音")));
        tap("停止录音"); // still recording: the next stop ends it
        assertTrue(app.waitFor(() -> app.texts().contains("上传录音"), 10000));
    }

    /** Scene sound: refused without network, then queued; its failed upload is continued from the upload list. */
    @Test
    public void sceneSoundIsFiledWithItsHashAfterNoNetworkAndAFailedUpload() throws Exception {
        home("13911000003", true);
        File file = recordScene();
        ConnectivityManager cm = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap("上传录音");
        assertEquals("无网络服务,请前去开启。", app.lastToast());
        assertTrue(app.current() instanceof RecordActivity);

        // The network is back, but the server cannot be reached: the queued upload fails.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closed + "/");
        try {
            clickAndContinue("上传录音");
            assertTrue(app.current() instanceof TransferListActivity);
            assertTrue(app.waitFor(() -> app.texts().stream().anyMatch(t -> t.startsWith("上传错误")), 20000));
            assertTrue(!inDoneList(file.getName()));
        } finally {
            pointAt(AppDriver.server.getBaseUrl());
        }
        app.click("img_itemDownloadList_more");
        app.click("重新上传");
        assertTrue(app.waitFor(() -> inDoneList(file.getName()), 60000));
        assertEquals(sha256(file), serverHash(file.getName()));
    }

    @Test
    public void callSoundIsUploadedAndFiled() throws Exception {
        home("13911000004", true);
        app.start(PhoneRecordActivity.class, null);
        app.click("我知道了");
        app.click("开始录音");
        app.click("确定");
        assertTrue(app.waitFor(() -> app.texts().contains("停止录音"), 10000));
        tick(2);
        tap("停止录音");
        assertTrue(app.waitFor(() -> app.texts().contains("上传录音"), 10000));
        File file = ((PhoneRecordActivity) app.current()).recordFile;
        assertTrue(file.getName().endsWith(".wav"));
        clickAndContinue("上传录音");
        assertTrue(app.waitFor(() -> app.current() instanceof MainActivity, 20000));
        assertEquals("存证成功", app.lastToast());
        assertEquals(sha256(file), serverHash(file.getName()));
    }

    @Test
    public void cameraVideoIsQueuedAndFiled() throws Exception {
        home("13911000005", true);
        app.click("ll_main_video");
        clickWhenShown("确定");
        app.click("我知道了");
        refused(Manifest.permission.CAMERA, () -> app.click("ll_camera_videoScreen"));
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/createUserTask", () -> app.click("ll_camera_videoScreen")));
        app.click("ll_camera_videoScreen");
        assertTrue(app.waitFor(() -> app.current() instanceof CameraActivity, 10000));
        app.click("点击开始录像");
        CameraActivity camera = (CameraActivity) app.current();
        File file = new File(camera.cameraView.videoPath);
        Files.write(file.toPath(), "camera frames".getBytes("UTF-8")); // what the camera records
        app.click("点击结束录像");
        assertTrue(app.waitFor(() -> app.current() instanceof CameraCaptureActivity && app.texts().contains(file.getName()), 10000));
        uploadUntilDone("上传录像", file);
        assertEquals(sha256(file), serverHash(file.getName()));
    }

    @Test
    public void screenVideoIsQueuedAndFiled() throws Exception {
        // a recording service that is destroyed lets its recorder go
        ServiceController<RecordService> idle = Robolectric.buildService(RecordService.class).create();
        MediaRecorder recorder = idle.get().mediaRecorder;
        idle.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // The host binds the app's service and, on consent, hands over a projection token.
        Application a = RuntimeEnvironment.getApplication();
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(a).setComponentNameAndServiceForBindService(new ComponentName(a, RecordService.class), service.onBind(null));
        // Like a device for the app's target SDK (28), which needs no projection callback.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        try {
            recordScreen(service);
        } finally {
            Compatibility.clearOverrides();
        }
    }

    private void recordScreen(RecordService service) throws Exception {
        home("13911000006", true);
        app.click("ll_main_screen");
        clickWhenShown("确定");
        app.click("我知道了");
        Runnable start = () -> {
            app.click("ll_screen_videoScreen");
            app.find("同意").performClick();
        };
        refused(Manifest.permission.RECORD_AUDIO, start);
        assertTrue(app.describe(), app.failsAt("evidencePreservation/evidence/createUserTask", start));
        ShadowActivity screen = shadowOf(app.current());
        // the user declines the capture, then allows it
        screen.receiveResult(askConsent(start).intent, Activity.RESULT_CANCELED, null);
        assertNull(LoadingDialog.getInstance().dialog);
        screen.receiveResult(askConsent(start).intent, Activity.RESULT_OK, projectionGrant());
        app.settle(200);
        assertTrue(service.isRecording());
        File file = new File(service.getOutputPath());
        Files.write(file.toPath(), "screen frames".getBytes("UTF-8")); // what the screen recorder writes
        tick(2);
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.matches("00:00:0[2-9]"))); // at least the ticked time
        tap("停止录屏");
        assertTrue(app.waitFor(() -> app.texts().contains("上传录屏"), 10000));
        uploadUntilDone("上传录屏", file);
        assertEquals(sha256(file), serverHash(file.getName()));
    }

    @Test
    public void notUploadedItemIsRetriedAndItsRowGoes() throws Exception {
        home("13911000007", true);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "call_retry.wav");
        Files.write(file.toPath(), "call sound".getBytes("UTF-8"));
        UnUploadBean item = new UnUploadBean();
        item.filePath = file.getPath();
        item.fileName = file.getName();
        item.fileHash = sha256(file);
        item.startTime = "2024-05-01 10:00:00";
        item.stopTime = "2024-05-01 10:01:00";
        item.taskType = "upload-telephone-sound";
        item.userId = user.userId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnUploadActivity.class)
                .putExtra("unUploadList", new ArrayList<>(Collections.singletonList(item)));
        app.start(UnUploadActivity.class, intent);
        assertTrue(app.texts().contains("电话录音"));
        app.click("img_itemUnUploadDetail_more");
        app.click("上传");
        app.click("继续");
        assertTrue(app.waitFor(() -> app.current() instanceof MainActivity, 20000));
        assertEquals(sha256(file), serverHash(file.getName()));
    }

    /** Starts the screen capture and waits for the consent the screen then asks of the system. */
    private ShadowActivity.IntentForResult askConsent(Runnable start) throws Exception {
        start.run();
        ShadowActivity screen = shadowOf(app.current());
        long end = System.currentTimeMillis() + 10000;
        while (screen.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowActivity.IntentForResult consent = screen.getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(101, consent.requestCode);
        return consent;
    }

    /** The step asks for the permission and the user refuses it: the screen says so and no loading stays. */
    private void refused(String permission, Runnable step) {
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).denyPermissions(permission);
        step.run();
        app.refuse();
        assertEquals("权限被拒绝，请开启", app.lastToast());
        assertNull(LoadingDialog.getInstance().dialog);
        shadowOf(a).grantPermissions(permission);
    }

    /** A signed-in user on the home screen (which fetches the user's storage). */
    private void home(String phone, boolean storage) {
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        user = SignedInUser.create(phone, storage);
        AppDriver.server.markVerified(phone);
        BaseActivity.freeStorage = -1; // until the home screen's answer on the storage left, which the capture screens check
        app.start(MainActivity.class, null);
        assertTrue(app.waitFor(() -> BaseActivity.freeStorage >= 0, 5000));
        assertEquals(storage, BaseActivity.freeStorage > 0);
    }

    /** Records about three seconds of scene sound from the home screen; returns the file. */
    private File recordScene() {
        app.click("ll_main_record");
        clickWhenShown("确定");
        app.click("我知道了");
        app.click("开始录音");
        assertTrue(app.waitFor(() -> app.texts().contains("停止录音"), 10000));
        tick(3);
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.matches("00:00:0[3-9]"))); // at least the ticked time
        tap("停止录音");
        assertTrue(app.waitFor(() -> app.texts().contains("上传录音"), 10000));
        File file = ((RecordActivity) app.current()).recordFile;
        assertTrue(file.getPath().startsWith(AppDirs.RECORD_DIR) && file.getName().endsWith(".mp3"));
        assertTrue(app.texts().contains(file.getName()));
        return file;
    }

    /**
     * Uploads through the button and its dialog, then waits for the row under 已上传. The upload
     * pool's one thread is held until the transfer list shows the row, as on a slower network: a
     * row bound after its upload has ended does not hear of the end.
     */
    private void uploadUntilDone(String button, File file) {
        CountDownLatch hold = new CountDownLatch(1);
        TaskUtil.getInstance().getThreadPool().getExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            clickAndContinue(button);
            assertTrue(app.waitFor(() -> app.current() instanceof TransferListActivity && app.texts().contains(file.getName()), 10000));
        } finally {
            hold.countDown();
        }
        assertTrue(app.waitFor(() -> inDoneList(file.getName()), 60000));
    }

    /** Taps the upload button and confirms the upload over a non-Wi-Fi network. */
    private void clickAndContinue(String button) {
        tap(button);
        app.click("继续");
    }

    /** A click on what a reply from the server brings up (a screen's notice dialog). */
    private void clickWhenShown(String text) {
        assertTrue(text, app.waitFor(() -> app.find(text) != null, 10000));
        app.click(text);
    }

    /** A tap on the screen's button, after its 500 ms guard against double taps. */
    private void tap(String button) {
        app.settle(500);
        app.click(button);
    }

    private void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean inDoneList(String name) {
        List<String> texts = app.texts();
        return texts.indexOf(name) > texts.indexOf("已上传") && texts.indexOf("已上传") >= 0;
    }

    private static void pointAt(String baseUrl) {
        System.setProperty("qzl.base.url", baseUrl);
        ApiConfig.init();
    }

    /** The consent result of the screen-capture dialog, carrying a projection token. */
    private static Intent projectionGrant() throws Exception {
        String name = "android.media.projection.IMediaProjection";
        Class<?> type = Class.forName(name);
        Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            return m.getName().equals("asBinder") ? token : r == boolean.class ? false : r == int.class ? 0 : null;
        });
        token.attachInterface((IInterface) projection, name);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The hash the server keeps for the user's evidence of this file name. */
    private String serverHash(String name) {
        final Object[] got = new Object[2];
        SignedInUser.send(new HttpCallback<EvidenceListBean>() {
            public void success(EvidenceListBean b) { got[0] = b.data.isEmpty() ? "none" : b.data.get(0).id; }
            public void error(int code, String msg) { got[0] = msg; }
        }, "route", "evidenceManagement/evidence/getEvidenceList", "userId", user.userId, "tokenLogin", user.token,
                "time", user.time, "name", name, "draw", 1, "start", 0, "length", 10);
        app.waitFor(() -> got[0] != null, 10000);
        SignedInUser.send(new HttpCallback<EvidenceDetailBean>() {
            public void success(EvidenceDetailBean b) { got[1] = b.list.name + " " + b.list.hash; }
            public void error(int code, String msg) { got[1] = msg; }
        }, "route", "evidenceManagement/evidence/getEvidenceDetail", "userId", user.userId, "tokenLogin", user.token,
                "time", user.time, "evidenceId", got[0]);
        app.waitFor(() -> got[1] != null, 10000);
        String detail = (String) got[1];
        assertTrue(detail, detail.startsWith(name + " "));
        return detail.substring(name.length() + 1);
    }

    private static String sha256(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        return String.format("%064x", new BigInteger(1, digest));
    }
}
