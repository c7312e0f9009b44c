/*
 * Records an evidence video and queues it for upload. Tapping the empty video area asks for
 * storage, camera and audio permissions, posts a createUserTask request and keeps the evidence_id
 * it returns, then opens CameraActivity with request code 2001. When that screen returns a path
 * and times, this screen shows the file's name, duration, size and date, and posts the file's
 * SHA-256 hash with the evidence id. It also saves an upload task carrying an UploadBean. The
 * upload button checks the file, the free amount and the network, then starts that task and opens
 * TransferListActivity; the "more" menu plays or deletes the recording.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.CosUploader;
import unnamed.DownloadItem;
import unnamed.FileHashUtil;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;
import unnamed.TaskUtil;
import unnamed.TimeFormatter;
import unnamed.TranscribeHintDialog;

public class CameraCaptureActivity extends BaseActivity {

    private String filePath;  //录像文件的存储地址
    private String startTime = "0";  //录像开始时间
    private String endTime = "0";  //录像结束时间
    private int duration;  //录像时长
    /**
     * Set only when the createUserTask reply holds a non-empty evidence_id, which is also the only
     * path that opens the camera; saveVideoHash and the upload bean both read it.
     */
    private String evidenceId;
    private LinearLayout llVideoScreen, llVideoInfo;
    private Button btnUpload;  //上传
    private ImageView imgFileType, imgFileMore;  //文件类型，“更多”
    private TextView tvFileName, tvFileState, tvFileTime;  //文件名称、状态、时间
    /**
     * Created and saved in onActivityResult and started only in openTransferList; it stays null
     * until a recording comes back, and openTransferList skips the start while it is null.
     */
    private DownloadItem<Object> uploadTask;
    /**
     * Filled by saveVideoHash; onActivityResult reuses it for the bean and hashes the file again
     * only if it is empty.
     */
    String fileHash = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_capture;
    }

    @Override
    public void initView(View view) {
        setTitle("录像存证", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        llVideoScreen = findView(R.id.ll_camera_videoScreen);
        llVideoInfo = findView(R.id.ll_camera_videoInfo);
        btnUpload = findView(R.id.btn_camera_upload);
        imgFileType = findView(R.id.img_showFile_fileType);
        tvFileName = findView(R.id.tv_showFile_name);
        tvFileState = findView(R.id.tv_showFile_state);
        tvFileTime = findView(R.id.tv_showFile_time);
        imgFileMore = findView(R.id.img_showFile_more);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled, and the only request code used
        // here is 2001, from the recording screen opened in widgetClick.
        if (resultCode == RESULT_OK && data != null)
            if (requestCode == 2001) {
                filePath = data.getStringExtra("path");
                // startTime and endTime replace their "0" defaults with whatever the recording
                // screen put in the extras.
                startTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                // Swaps the record prompt for the file card and enables upload; openTransferList
                // and the delete action undo these three steps.
                llVideoInfo.setVisibility(View.VISIBLE);
                llVideoScreen.setVisibility(View.GONE);
                btnUpload.setEnabled(true);
                File file = new File(filePath);
                String text = file.getName();
                imgFileType.setImageResource(R.drawable.im_video);
                tvFileName.setText(text);
                // The duration from FileUtil.getDuration is both formatted for display and sent in
                // the bean.
                duration = FileUtil.getDuration(filePath);
                text = "时长:" + TimeFormatter.format(duration) + "  " + CommonUtil.formatFileSize(file.length());
                tvFileState.setText(text);
                // Shows only the calendar day of the file's last-modified time; the pattern ends
                // in a space.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
                tvFileTime.setText(format.format(new Date(file.lastModified())));
                // Must run before the bean is built: it sets fileHash, which the bean reuses
                // instead of reading the file a second time.
                saveVideoHash();
                UploadBean bean = new UploadBean();
                bean.userId = getUserId();
                bean.fileName = file.getName();
                // Falls back to hashing the file here if saveVideoHash left fileHash empty.
                bean.fileHash = CommonUtil.isEmpty(fileHash) ? FileHashUtil.getFileHash(file, FileHashUtil.HashType.SHA256) : fileHash;
                bean.filePath = filePath;
                bean.startTime = startTime;
                bean.stopTime = endTime;
                // The task type matches the taskId sent to createUserTask, and evidenceId ties the
                // upload to the evidence record that call created.
                bean.taskType = "upload-camera-video";
                bean.tokenLogin = getLoginToken();
                // time, longitude and latitude are turned into strings by appending an empty
                // string.
                bean.time = getLoginTime() + "";
                bean.isSource = "2";
                bean.evidenceId = evidenceId;
                bean.clientName = "3";
                bean.longitude = getLongitude() + "";
                bean.latitude = getLatitude() + "";
                bean.duration = duration;
                bean.route = "evidencePreservation/evidence/appUploadFile";
                // The task is saved here but not started; openTransferList starts it when the user
                // taps upload.
                uploadTask = TaskUtil.createUploadTask(filePath);
                uploadTask.setExtra(bean);
                uploadTask.save();
            }
    }

    @Override
    public void initListeners() {
        llVideoScreen.setOnClickListener(this);
        imgFileMore.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // Both buttons of the usage dialog do the same thing: show the one-time recording hint and
        // close the dialog.
        showUsageDialog(dialog -> confirmRecordingHint(dialog), dialog -> acknowledgeRecordingHint(dialog));
        CosUploader.create(activity);
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.ll_camera_videoScreen:
                // The loading indicator is dismissed on every branch below: request success,
                // request error and denied permission.
                showLoading();
                permissionHelper.request(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA",
                        "android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // On a grant, a user task of type upload-camera-video is created on the
                        // server before any recording starts.
                        if (granted) {
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("userId", getUserId());
                            paramsMap.put("tokenLogin", getLoginToken());
                            paramsMap.put("time", getLoginTime());
                            paramsMap.put("clientId", 3);
                            paramsMap.put("serviceId", 1);
                            paramsMap.put("taskId", "upload-camera-video");
                            paramsMap.put("route", "evidencePreservation/evidence/createUserTask");
                            ApiClient3.getInstance(activity).post(paramsMap, new HttpCallback<CreateUserTaskBean>() {
                                @Override
                                public void success(CreateUserTaskBean data) {
                                    dismissLoading();
                                    // The camera opens only when the reply has a non-empty
                                    // evidence_id; any other reply shows a failure toast and
                                    // leaves evidenceId unchanged.
                                    if (data != null && data.list != null && !CommonUtil.isEmpty(data.list.evidence_id)) {
                                        evidenceId = data.list.evidence_id;
                                        openActivityForResult(CameraActivity.class, null, 2001);
                                    } else {
                                        showToast("处理失败");
                                    }
                                }

                                @Override
                                public void error(int code, String msg) {
                                    dismissLoading();
                                    showToast(msg);
                                }
                            });
                        } else {
                            dismissLoading();
                            showToast("权限被拒绝，请开启");
                        }
                    }
                });
                break;
            case R.id.btn_camera_upload:
                // Upload is refused if no recording is held, for example after the delete action
                // cleared filePath, or if the file is no longer on disk.
                if (CommonUtil.isEmpty(filePath)) {
                    showToast("文件错误，重新录制");
                    return;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    showToast("文件错误，重新录制");
                    return;
                }
                // 预留 2MB 的流量余量
                if (getFreeStorage() < file.length() + 2097152L) {
                    showToast("流量不足，请前去流量管理购买。");
                    return;
                }
                // A network type of 0 stops the upload and 1 uploads at once; any other value asks
                // first, with a dialog warning that the connection is not WiFi.
                int network = CommonUtil.getNetworkType(activity);
                if (network == 0) {
                    showToast("无网络服务,请前去开启。");
                    return;
                }
                if (network == 1) {
                    openTransferList();
                } else {
                    DialogUtil.createDefaultDialog(activity, "提示", "当前网络非WiFi状态,是否继续上传？", "继续", dialog -> openTransferListFromDialog(dialog), "取消", IDialog::dismiss);
                }
                break;
            case R.id.img_showFile_more:
                showFileMenu(findView(R.id.view_showFile));
                break;
        }
    }

    /**
     * Positive-button handler for the usage dialog; it does exactly what acknowledgeRecordingHint
     * does.
     */
    private void confirmRecordingHint(IDialog dialog) {
        showRecordingHint();
        dialog.dismiss();
    }

    private void acknowledgeRecordingHint(IDialog dialog) {
        showRecordingHint();
        dialog.dismiss();
    }

    /**
     * Continue handler of the non-WiFi dialog: starts the upload and opens the transfer list, then
     * closes the dialog.
     */
    private void openTransferListFromDialog(IDialog dialog) {
        openTransferList();
        dialog.dismiss();
    }

    /**
     * Shows the interruption warning only while the CameraCapture flag in the HintSHow prefs is
     * false, which is also the default when unset; the prefs helper is handed to the dialog
     * together with the text and the value 1.
     */
    public final void showRecordingHint() {
        PrefsHelper prefsHelper = new PrefsHelper(activity, "HintSHow");
        boolean isHintShow = (boolean) prefsHelper.get("CameraCapture", false);
        if (!isHintShow) {
            TranscribeHintDialog.create()
                    .show(activity, "录像过程中如遇来电、锁屏、电量过低等情况，可能造成录制中断，请在录像操作前及时调整手机设置，确保录制成功。", 1, prefsHelper);
        }
    }

    /*列表点击“更多”*/
    public final void showFileMenu(View view) {
        // The option positions matter: 0 plays the recording and 1 asks before deleting it.
        String[] fileOptions = new String[]{" 播放       ", " 删除       "};
        new XPopup.Builder(activity).hasShadowBg(false).atView(view).asAttachList(fileOptions, new int[]{}, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                switch (position) {
                    case 0:
                        FileUtil.openFile(filePath, activity);
                        break;
                    case 1:
                        DialogUtil.createDefaultDialog(activity, "提示", "确认删除此录像吗？", "确定",
                                new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        // 列表点击“更多”删除
                                        File file = new File(filePath);
                                        // Deletes the file only if it exists, then clears filePath
                                        // so the upload check rejects it, and puts back the record
                                        // prompt with upload disabled.
                                        if (file.exists())
                                            file.delete();
                                        filePath = null;
                                        llVideoInfo.setVisibility(View.GONE);
                                        llVideoScreen.setVisibility(View.VISIBLE);
                                        btnUpload.setEnabled(false);
                                        dialog.dismiss();
                                    }
                                }, "取消",
                                new IDialog.OnClickListener() {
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
     * Starts the saved upload task if there is one and opens TransferListActivity with
     * FragmentFlag 0. It then resets the screen to the record prompt with upload disabled until
     * the next recording.
     */
    public final void openTransferList() {
        if (uploadTask != null)
            uploadTask.start();
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentFlag", 0);
        openActivityWithBundle(TransferListActivity.class, bundle);
        llVideoInfo.setVisibility(View.GONE);
        llVideoScreen.setVisibility(View.VISIBLE);
        btnUpload.setEnabled(false);
    }

    /**
     * Hashes the file at filePath with SHA-256 on the caller's thread, keeps the result in
     * fileHash, and posts it with evidenceId to saveStopVideoHash. A successful reply is ignored;
     * an error only shows its message and does not stop onActivityResult from building the upload
     * task.
     */
    public final void saveVideoHash() {
        File sourceFile = new File(filePath);
        fileHash = FileHashUtil.getFileHash(sourceFile, FileHashUtil.HashType.SHA256);
        Map<String, Object> params = new HashMap<>();
        params.put("hash", fileHash);
        params.put("evidence_id", evidenceId);
        params.put("route", "evidencePreservation/evidence/saveStopVideoHash");
        ApiClient3.getInstance(this).post(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
            }

            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
