/*
 * Runs screen-recording evidence capture by binding to RecordService, which does the recording and
 * sends elapsed-time ticks to the time label. Starting from idle, a tap on the record panel shows
 * an agreement, then requests storage and audio permission, creates a server task for an evidence
 * id, fetches server time as the start time and asks the user for capture consent. Tapping the
 * button while recording fetches server time as the stop time, stops the service, shows the file
 * card, posts the file's SHA-256 hash and saves an upload task that carries the metadata. Tapping
 * it again checks the file, free storage and network, then starts that task and opens the transfer
 * list.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.CreateUserTaskBean;
import com.velnorel.qzl.bean.TimeBean;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.ui.service.RecordService;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AgreementDialog;
import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.DownloadItem;
import unnamed.FileHashUtil;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;
import unnamed.TaskUtil;
import unnamed.TimeApiClient;
import unnamed.TimeFormatter;
import unnamed.ToastUtils;
import unnamed.TranscribeHintDialog;

// 录屏存证
public class ScreenCaptureActivity extends BaseActivity {

    private LinearLayout videoScreenLayout;
    private LinearLayout videoInfoLayout;

    private TextView videoTimeText;

    private Button screenButton;


    /**
     * Duration of the finished file as read by FileUtil; it is shown formatted on the file card
     * and sent in the upload info.
     */
    private int duration;

    private MediaProjectionManager projectionManager;

    private RecordService recordService;

    /**
     * Path of the last finished recording, set in uploadRecording. While it is null the button's
     * upload branch does nothing. It is cleared after the upload starts or the file is deleted.
     */
    private String videoPath;

    /**
     * Static, so every instance shares it. It holds the server time fetched just before capture
     * consent is requested, and it is copied into the upload info. It stays "0" until that fetch
     * succeeds.
     */
    private static String startTime = "0";

    /**
     * Server time fetched when the user stops recording; it is set before uploadRecording reads
     * it.
     */
    private String stopTime = "0";


    /**
     * SHA-256 of the recorded file, computed in uploadVideoHash. uploadRecording reuses it and
     * hashes the file again only when it is empty.
     */
    private String fileHash = null;

    /**
     * Static and shared by all instances. It is set from the createUserTask response and sent with
     * both the hash post and the upload info.
     */
    private static String evidenceId;  // 存证id

    private AgreementDialog agreementDialog;  // 录屏须知

    private ImageView fileTypeIcon;  // 文件类型图标

    private TextView fileNameText;  // 文件名称

    private TextView fileStateText;   // 文件状态

    private TextView fileTimeText;   // 文件日期

    private ImageView moreIcon;    // 文件更多功能

    private LinearLayout optInfoLayout;  // 操作说明


    /**
     * Saved but not started in uploadRecording; resetRecordingState starts it once the user
     * confirms the upload.
     */
    private DownloadItem<Object> uploadTask;   // 上传任务


    /**
     * On connect, keeps the service, routes its tick strings to the time label and sets fixed
     * video parameters. If the service is already recording, it restores the stop button. It then
     * shows the usage dialog.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RecordService.LocalBinder binder = (RecordService.LocalBinder) iBinder;
            recordService = binder.getService();
            recordService.setTickListener(time -> setVideoTime(time));
            // Fixed parameters that do not depend on the display metrics read above.
            recordService.setVideoParams(1080, 1920, 380);

            // 绑定时如果在录屏中
            if (recordService.isRecording()) {
                screenButton.setText("停止录制");
                screenButton.setVisibility(View.VISIBLE);
            }

            // Confirming and dismissing the usage dialog take the same path: showRecordHint, then
            // close the dialog.
            showUsageDialog(
                    dialog -> onRecordHintConfirm(dialog),
                    dialog -> onRecordHintDismiss(dialog)
            );
        }

        // Does nothing; recordService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

        private void setVideoTime(String time) {
            videoTimeText.setText(time);
        }

        private void onRecordHintConfirm(IDialog dialog) {
            showRecordHint();
            dialog.dismiss();
        }

        private void onRecordHintDismiss(IDialog dialog) {
            showRecordHint();
            dialog.dismiss();
        }
    };


    @Override
    public int getLayoutId() {
        // projectionManager is set here, alongside supplying the layout. It is used later to
        // create the consent intent and to turn the consent result into a MediaProjection.
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        return R.layout.activity_screen_capture;
    }


    @Override
    public void initView(View view) {
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        // Binding delivers the serviceConnection callbacks. The startService call below also makes
        // this a started service, so unbinding in onDestroy does not by itself stop it.
        bindService(new Intent(this, RecordService.class), serviceConnection, BIND_AUTO_CREATE);
        setTitle("录屏存证", false);
        videoScreenLayout = findView(R.id.ll_screen_videoScreen);
        videoInfoLayout = findView(R.id.ll_screen_videoInfo);
        videoTimeText = findView(R.id.tv_screen_videoTime);
        screenButton = findView(R.id.btn_screen_button);
        fileTypeIcon = findView(R.id.img_showFile_fileType);  // 文件图标
        fileNameText = findView(R.id.tv_showFile_name);  // 文件名称
        fileStateText = findView(R.id.tv_showFile_state);
        fileTimeText = findView(R.id.tv_showFile_time);
        moreIcon = findView(R.id.img_showFile_more);  // 更多叹号图标
        optInfoLayout = findView(R.id.tv_opt_info);
        // Hidden at start; it gets a click listener, but widgetClick has no case for its id, so
        // clicks fall to default.
        optInfoLayout.setVisibility(View.GONE);
        startService(new Intent(getApplicationContext(), RecordService.class));
    }

    @Override
    public void initData() {

    }


    @Override
    public void initListeners() {
        videoScreenLayout.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        optInfoLayout.setOnClickListener(this);
    }


    @SuppressLint("CheckResult")
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // Only when the service is bound and idle: shows the agreement page, and agreeing
            // closes it and starts the permission chain.
            case R.id.ll_screen_videoScreen:
                if (recordService != null && !recordService.isRecording()) {
                    agreementDialog = new AgreementDialog(ScreenCaptureActivity.this, "http://agreement.example/app/agree/operation.html", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            agreementDialog.dismiss();
                            checkAndRequestPermissions();
                        }
                    });
                    agreementDialog.show();
                }
                break;
            case R.id.btn_screen_button:
                // 结束并上传
                if (recordService != null && recordService.isRecording()) {
                    TimeApiClient.getInstance(this).getServerTime(new HttpCallback<TimeBean>() {
                        @Override
                        public void success(TimeBean data) {
                            stopTime = data.server_time;
                            uploadRecording();
                        }

                        @Override
                        public void error(int code, String msg) {
                            showToast(msg);
                        }
                    });
                } else {
                    // Upload path, reached only after uploadRecording has set videoPath.
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        if (!file.exists()) {
                            showToast("文件错误，重新录制");
                            return;
                        }
                        long remainingFlow = getFreeStorage();
                        // Needs free storage of at least 2 MiB plus the file size; for example, a
                        // 10,485,760-byte file needs 12,582,912 bytes free.
                        if (remainingFlow < 1024 * 1024 * 2 + file.length()) {
                            showToast("流量不足，请前去流量管理购买。");
                            return;
                        }
                        int connectionType = CommonUtil.getNetworkType(activity);
                        // Type 0 blocks with a no-network message; any type other than 1 asks the
                        // user to confirm a non-WiFi upload; type 1 proceeds directly.
                        if (connectionType == 0) {
                            showToast("无网络服务,请前去开启。");
                            return;
                        } else if (connectionType != 1) {
                            DialogUtil.createDefaultDialog(activity, "提示", "当前网络非WiFi状态,是否继续上传？", "继续", dialog -> onUploadConfirmed(dialog), "取消", IDialog::dismiss);
                        } else {
                            resetRecordingState();
                        }
                    }
                }
                break;

            case R.id.img_showFile_more:
                // The play/delete menu is anchored to the file card view.
                showFileMenu(findView(R.id.view_showFile));
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void checkAndRequestPermissions() {
        // Returns before showing loading if a recording is already running.
        if (recordService.isRecording()) return;
        showLoading();
        // Loading stays visible through the whole permission, task and consent chain; each failure
        // branch or onActivityResult dismisses it.
        permissionHelper.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        ).subscribe(granted -> handlePermissionResult(granted));
    }


    /**
     * 生成类型获取到的视频文件展示在列表
     */

    private void uploadRecording() {
        // Stops the service first, then reads the output path from it.
        recordService.stopRecording();

        // The UI switches from the recording panel to the file card, and the button now means
        // upload.
        isScreenRecording = false;
        screenButton.setText("上传录屏");
        videoInfoLayout.setVisibility(View.VISIBLE);
        videoScreenLayout.setVisibility(View.GONE);
        videoPath = recordService.getOutputPath();
        File videoFile = new File(videoPath);
        String fileName = videoFile.getName();

        ToastUtils.show(videoFile.length() + "   -----");
        fileTypeIcon.setImageResource(R.drawable.im_video);  // 显示传输文件的图片
        fileNameText.setText(fileName);  // 显示传输文件名称
        duration = FileUtil.getDuration(videoPath);
        String tempStr = "时长:" + TimeFormatter.format(duration) + "  " + CommonUtil.formatFileSize(videoFile.length());
        fileStateText.setText(tempStr);
        // Shows the file's last-modified date only; the pattern keeps a trailing space.
        fileTimeText.setText(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(videoFile.lastModified())));

        // The hash is computed synchronously here, so fileHash is already set when the info below
        // reads it; only the server post is asynchronous.
        uploadVideoHash();

        UploadBean info = new UploadBean();

        info.userId = getUserId();
        info.fileName = videoFile.getName();
        // Falls back to hashing the file again only if uploadVideoHash left fileHash empty.
        info.fileHash = CommonUtil.isEmpty(fileHash) ? FileHashUtil.getFileHash(videoFile, FileHashUtil.HashType.SHA256) : fileHash;
        info.filePath = videoPath;
        info.startTime = startTime;
        info.stopTime = stopTime;
        info.taskType = "upload-screen-video";
        info.tokenLogin = getLoginToken();
        info.time = getLoginTime() + "";
        info.isSource = "2";
        info.evidenceId = evidenceId;
        info.clientName = "3";
        info.longitude = getLongitude() + "";
        info.latitude = getLatitude() + "";
        info.duration = duration;
        info.route = "evidencePreservation/evidence/appUploadFile";


        // The task is created, given the info and saved, but it is not started here.
        DownloadItem<Object> transfer = TaskUtil.createUploadTask(videoPath);
        transfer.setExtra(info);
        transfer.save();
        uploadTask = transfer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 101, which handlePermissionResult issues; recording starts only
        // when the user granted capture.
        if (requestCode != 101) return;
        dismissLoading();
        if (resultCode != RESULT_OK) return;
        // Turns the granted consent into a MediaProjection for the service before starting. If
        // startRecording returns false, the UI stays idle and shows an error.
        recordService.setMediaProjection(projectionManager.getMediaProjection(resultCode, data));
        if (!recordService.startRecording()) {
            showToast("文件错误，重新录制");
            return;
        }
        screenButton.setVisibility(View.VISIBLE);
        isScreenRecording = true;
        screenButton.setText("停止录屏");
        // Resets the label; ticks from the service update it after this.
        videoTimeText.setText("00:00:00");
    }

    /**
     * Order matters: first create the server task to get evidenceId, then fetch server time as
     * startTime, and only then ask for capture consent. A failure at any step stops the chain
     * with its message.
     */
    private void handlePermissionResult(Boolean granted) throws Exception {
        if (!granted) {
            dismissLoading();
            showToast("权限被拒绝，请开启");
            return;
        }

        // Request body: the user's credentials plus fixed client 3, service 1, and a task id equal
        // to the upload info's taskType.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", getUserId());  // 获取用户id
        hashMap.put("tokenLogin", getLoginToken());   // 获取登录认证信息
        hashMap.put("time", getLoginTime());

        hashMap.put("clientId", 3);
        hashMap.put("serviceId", 1);
        hashMap.put("taskId", "upload-screen-video");
        hashMap.put("route", "evidencePreservation/evidence/createUserTask");

        ApiClient3.getInstance(activity).post(hashMap, new HttpCallback<CreateUserTaskBean>() {
            @Override
            public void success(CreateUserTaskBean data) {
                // Requires non-null data, a non-null list and a non-empty evidence_id; anything
                // else ends the chain with "处理失败".
                if (data != null && !(data.list == null) && !CommonUtil.isEmpty(data.list.evidence_id)) {
                    evidenceId = data.list.evidence_id;
                    TimeApiClient.getInstance(activity).getServerTime(new HttpCallback<TimeBean>() {
                        @Override
                        public void success(TimeBean bean) {
                            startTime = bean.server_time;
                            Intent intent = projectionManager.createScreenCaptureIntent();
                            // Request code 101 is the only one onActivityResult handles.
                            startActivityForResult(intent, 101);
                        }

                        @Override
                        public void error(int errorCode, String msg) {
                            dismissLoading();
                            showToast(msg);
                        }
                    });
                    // Skips the failure toast below; loading stays until onActivityResult
                    // dismisses it.
                    return;
                }
                dismissLoading();
                showToast("处理失败");
            }

            @Override
            public void error(int errorCode, String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service outlives this screen; it keeps no listener of it.
        if (recordService != null) {
            recordService.setTickListener(null);
        }
        // The service stays alive after unbinding because it was also started.
        unbindService(serviceConnection);
    }


    /**
     * Attach-list popup with two items: position 0 plays the file and position 1 asks before
     * deleting it.
     */
    private void showFileMenu(View view) {
        new XPopup.Builder(activity)
                .hasShadowBg(false)
                .atView(view)
                .asAttachList(new String[]{" 播放       ", " 删除       "}, new int[]{},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                switch (position) {
                                    case 0:
                                        FileUtil.openFile(videoPath, activity);
                                        break;
                                    case 1:
                                        DialogUtil.createDefaultDialog(activity, "提示", "确认删除此录屏吗？", "确定", new IDialog.OnClickListener() {
                                            @Override
                                            public void onClick(IDialog dialog) {
                                                // Deletes the file if it exists and restores the
                                                // idle UI, as resetRecordingState does, but starts
                                                // no upload.
                                                File file = new File(videoPath);
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                videoPath = null;
                                                videoInfoLayout.setVisibility(View.GONE);
                                                videoScreenLayout.setVisibility(View.VISIBLE);
                                                screenButton.setVisibility(View.GONE);
                                                videoTimeText.setText("开始录屏");
                                                dialog.dismiss();
                                            }
                                        }, "取消", new IDialog.OnClickListener() {
                                            @Override
                                            public void onClick(IDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        break;
                                }
                            }
                        }).show();
    }


    /**
     * 录屏存证说明提示
     */
    private void showRecordHint() {
        // The flag lives in the "HintSHow" preferences under "ScreenCapture", defaulting to false.
        // The hint shows only while the flag is false and no recording is running, and the helper
        // is passed to the dialog along with the text.
        PrefsHelper helper = new PrefsHelper(activity, "HintSHow");
        boolean hintDisabled = (boolean) helper.get("ScreenCapture", false);

        if (!hintDisabled && !recordService.isRecording()) {
            TranscribeHintDialog.create().show(activity, "录屏过程中如遇来电、锁屏、电量过低等情况，可能造成录制中断，请在录屏操作前及时调整手机设置，确保录制成功。", 0, helper);
        }
    }

    /**
     * Confirm handler for the non-WiFi prompt; cancelling only closes the dialog.
     */
    private void onUploadConfirmed(IDialog dialog) {
        resetRecordingState();
        dialog.dismiss();
    }


    /**
     * Starts the saved upload task if there is one and opens the transfer list with FragmentFlag
     * 0. It then clears videoPath and returns the screen to its idle layout.
     */
    private void resetRecordingState() {
        DownloadItem<Object> task = this.uploadTask;
        if (task != null) {
            task.start();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("FragmentFlag", 0);
        openActivityWithBundle(TransferListActivity.class, bundle);
        videoPath = null;
        videoInfoLayout.setVisibility(View.GONE);
        videoScreenLayout.setVisibility(View.VISIBLE);
        screenButton.setVisibility(View.GONE);
        videoTimeText.setText("开始录屏");
    }


    /**
     * 音频视频生成hash去传服务器
     */
    private void uploadVideoHash() {
        // Hashes the whole file on the calling thread, then posts the hash with evidenceId.
        // Neither callback reads the response, so the upload setup continues whatever the server
        // answers.
        File file = new File(videoPath);
        fileHash = FileHashUtil.getFileHash(file, FileHashUtil.HashType.SHA256);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("hash", fileHash);
        hashMap.put("evidence_id", evidenceId);
        hashMap.put("route", "evidencePreservation/evidence/saveStopVideoHash");

        ApiClient3.getInstance(this).post(hashMap, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {

            }

            @Override
            public void error(int errorCode, String msg) {

            }
        });
    }
}
