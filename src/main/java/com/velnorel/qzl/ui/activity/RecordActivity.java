/*
 * Records on-site audio as evidence and queues the file for upload. With no file held, a tap on
 * the record button gets permissions, asks the server to create a task that returns an evidence
 * id, fetches the server time as the start time and then starts the shared RecordManager. A second
 * tap fetches the stop time and stops the recorder. Its result listener shows the file, reports
 * the file's SHA-256 hash and saves an upload task. The next tap checks quota and network, starts
 * that task and resets the screen, so each static value must be set before the result arrives.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.barlibrary.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.CreateUserTaskBean;
import com.velnorel.qzl.bean.TimeBean;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.AppDirs;
import unnamed.CommonUtil;
import unnamed.CosUploader;
import unnamed.DownloadItem;
import unnamed.FileHashUtil;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;
import unnamed.TaskUtil;
import unnamed.TimeApiClient;
import unnamed.TimeFormatter;
import unnamed.TranscribeHintDialog;

public class RecordActivity extends BaseActivity {
    public LinearLayout recordInfoLayout;

    public LinearLayout startRecordLayout;


    public TextView timeView;


    public TextView hintView;

    public Button recordButton;

    /**
     * 显示文件相关
     */

    public ImageView fileTypeIcon;

    public TextView fileNameView;

    public TextView fileStateView;

    public TextView fileTimeView;

    public ImageView moreButton;

    public LottieAnimationView leftAnimation;

    public LottieAnimationView rightAnimation;

    /**
     * RecordManager singleton taken in initData; listeners are attached in initListeners and
     * cleared in onDestroy because the singleton outlives the screen.
     */
    public RecordManager recordManager;

    /**
     * Null until the recorder delivers a file. While it is non-null the record button uploads
     * instead of starting or stopping; finishUploadAndReset and the delete action set it back to
     * null.
     */
    public File recordFile = null;

    /**
     * Value from FileUtil.getDuration for the finished file, used for the displayed length and
     * sent with the upload.
     */
    public int duration;

    /**
     * Upload task saved by the result listener and started only in finishUploadAndReset; it stays
     * null until a recording has finished.
     */
    public DownloadItem<Object> uploadTask;

    /**
     * 提示信息
     */
    public String noticeText = "注意事项：\n" +
            "1.由于录音效果受手机硬件以及现场环境影响，请在开始录音前，调整录音距离，确保存证效果的有效性。\n" +
            "2.录音开启后，请勿关闭应用，否则将导致录音存证失败。";

    /**
     * SHA-256 hash set by reportStopHash when the result arrives; the result listener reuses it
     * rather than hashing the file a second time.
     */
    public String fileHash = null;

    /**
     * Server time string set just before recording starts; it is "0" until then. Being static, it
     * is shared by every instance of this screen.
     */
    public static String startTime = "0";

    /**
     * Server time string set just before the recorder is stopped, so it is ready when the result
     * listener copies it into the upload.
     */
    public static String stopTime = "0";

    /**
     * Evidence id from the createUserTask response, sent both with the stop-hash report and in the
     * upload.
     */
    public static String evidenceId;

    @Override
    public void onDestroy() {
        // The recorder outlives this screen; it keeps no listener of it.
        recordManager.setRecordResultListener(null);
        recordManager.setOnCountTimer(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initListeners() {
        // Clicks go to this activity, whose widgetClick handles the record button and the more
        // icon by id.
        findView(R.id.ll_record_startRecord).setOnClickListener(this);
        recordButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Fires after recordManager.stop() produces a file: it switches the screen to file mode,
        // reports the hash, then builds the upload task.
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                recordFile = result;
                recordButton.setText("上传录音");
                recordInfoLayout.setVisibility(View.VISIBLE);
                startRecordLayout.setVisibility(View.GONE);
                String fileName = recordFile.getName();

                fileTypeIcon.setImageResource(R.drawable.im_music);

                fileNameView.setText(fileName);

                // Read from the file itself, so the shown length reflects what was actually
                // written rather than the on-screen counter.
                duration = FileUtil.getDuration(recordFile.getPath());

                String fileState = "时长:" + TimeFormatter.format(duration)
                        + "  " + CommonUtil.formatFileSize(recordFile.length());
                fileStateView.setText(fileState);

                // Only the day part of the file's last-modified time is shown.
                String time = new SimpleDateFormat("yyyy-MM-dd ")
                        .format(new Date(recordFile.lastModified()));
                fileTimeView.setText(time);

                // 调用上报接口，上报停止时的Hash
                reportStopHash();

                // 创建上传任务
                UploadBean uploadBean = new UploadBean();

                uploadBean.userId = getUserId();

                uploadBean.fileName =recordFile.getName();

                // reportStopHash has just set fileHash, so normally no second hash is computed;
                // the file is hashed here only if that value is empty.
                uploadBean.fileHash = CommonUtil.isEmpty(fileHash) ?
                        FileHashUtil.getFileHash(recordFile, FileHashUtil.HashType.SHA256)
                        : fileHash;
                uploadBean.filePath =recordFile.getAbsolutePath();

                // Both times come from the server, not the device clock; the start and stop
                // callbacks set them before this listener can run.
                uploadBean.startTime = startTime;

                uploadBean.stopTime = stopTime;

                uploadBean.taskType = "upload-scene-sound";

                uploadBean.tokenLogin = getLoginToken();

                uploadBean.time = getLoginTime()+"";

                uploadBean.isSource = "2";

                uploadBean.evidenceId = evidenceId;

                uploadBean.clientName = "3";

                uploadBean.longitude = getLongitude()+"";

                uploadBean.latitude = getLatitude()+"";

                uploadBean.duration = duration;

                uploadBean.route = "evidencePreservation/evidence/appUploadFile";

                // The task is saved now but not started; the upload begins only when the user taps
                // the button again.
                DownloadItem uploadTask = TaskUtil.createUploadTask(recordFile.getAbsolutePath());
                uploadTask.setExtra(uploadBean);
                uploadTask.save();
                // The local variable above shadows the field, so it is copied here for
                // finishUploadAndReset to find.
                RecordActivity.this.uploadTask = uploadTask;
            }
        });

        // Each counter tick from the recorder updates the time label.
        recordManager.setOnCountTimer(time -> setTimeText(time));
    }

    @Override
    public void initView(View view) {
        setTitle("现场录音",false);

        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();

        recordInfoLayout = findView(R.id.ll_record_recordInfo);
        startRecordLayout = findView(R.id.ll_record_startRecord);
        timeView = findView(R.id.tv_record_time);
        hintView = findView(R.id.tv_record_hint);
        recordButton = findView(R.id.btn_record_button);
        fileTypeIcon = findView(R.id.img_showFile_fileType);
        fileNameView = findView(R.id.tv_showFile_name);
        fileStateView = findView(R.id.tv_showFile_state);
        fileTimeView = findView(R.id.tv_showFile_time);
        moreButton = findView(R.id.img_showFile_more);
        leftAnimation = findView(R.id.lav_record_left);
        rightAnimation = findView(R.id.lav_record_right);
    }

    @Override
    public void initData() {
        // The recorder is fetched and configured once per instance: files go to the app's record
        // directory in MP3 format.
        if (recordManager == null) {
            recordManager = RecordManager.getInstance();
            // 设置录音文件的目录
            recordManager.changeRecordDir(AppDirs.RECORD_DIR);
            // 设置录音文件格式
            recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        }

        // 若正在录音，恢复录音按钮的文字
        if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
            // The singleton may still be recording from an earlier visit, so the button is put
            // back into its stop label.
            recordButton.setText("停止录音");
        }

        hintView.setText(noticeText);

        CosUploader.create(activity);

        // Both dialog buttons take the same path: the recording hint is shown and the dialog
        // closes.
        showUsageDialog(dialog ->
                onHintConfirm(dialog), dialog ->
                onHintCancel(dialog));
    }

    /**
     * 点击事件
     *
     * @param view 被点击的控件
     */
    @SuppressLint("CheckResult")
    @Override
    public void widgetClick(View view) {
        // The record button has three modes chosen by recordFile and recorder state: start when no
        // file is held and the recorder is IDLE, stop when no file is held and it is in any other
        // state, and upload once a file exists.
        switch (view.getId()) {


            case R.id.btn_record_button: {
                if (recordFile == null) {
                    if (recordManager.getState() == RecordHelper.RecordState.IDLE) {
                        // The loading indicator is dismissed once recording has started, or when
                        // a step before it fails.
                        showLoading();
                        //请求读写权限和录音权限
                        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean consent) throws Exception {
                                        // Recording needs both permissions; on consent a task is
                                        // created first, and only a response with a non-empty
                                        // evidence_id leads on to fetching the start time.
                                        if (consent) {
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("userId", getUserId());
                                            params.put("tokenLogin", getLoginToken());
                                            params.put("time", getLoginTime());
                                            params.put("clientId", 3);
                                            params.put("serviceId", 1);
                                            params.put("taskId", "upload-scene-sound");
                                            params.put("route", "evidencePreservation/evidence/createUserTask");
                                            ApiClient3.getInstance(activity)
                                                    .request(params, new HttpCallback<CreateUserTaskBean>() {
                                                        @Override
                                                        public void success(CreateUserTaskBean result) {
                                                            if(result!=null){
                                                                CreateUserTaskBean.Data list = result.list;
                                                                if(list!=null){
                                                                    if(!CommonUtil.isEmpty(list.evidence_id)){
//                                                                        通知数据到达 执行录音
                                                                        evidenceId = result.list.evidence_id;
                                                                        TimeApiClient.getInstance(activity).getServerTime(new HttpCallback<TimeBean>() {
                                                                            @Override
                                                                            public void success(TimeBean result) {
                                                                                // startTime is assigned before start() so it always
                                                                                // precedes the real start; the label and both
                                                                                // animations switch to the recording look only after
                                                                                // the recorder is started.
                                                                                startTime = result.server_time;
                                                                                isSceneRecording = true;
                                                                                recordManager.start();
                                                                                recordButton.setText("停止录音");
                                                                                leftAnimation.setVisibility(View.VISIBLE);
                                                                                rightAnimation.setVisibility(View.VISIBLE);
                                                                                dismissLoading();
                                                                            }
                                                                            @Override
                                                                            public void error(int errCode, String errMsg) {
                                                                                dismissLoading();
                                                                                showToast(errMsg);
                                                                            }
                                                                        });
                                                                        // Returning here skips the failure toast below; a
                                                                        // null result, null list or empty evidence_id falls
                                                                        // through to it.
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                            dismissLoading();
                                                            showToast("处理失败");
                                                        }
                                                        @Override
                                                        public void error(int errCode, String errMsg) {
                                                            dismissLoading();
                                                            showToast(errMsg);
                                                        }
                                                    });
                                        } else {
                                            dismissLoading();
                                            showToast("权限被拒绝，请开启");
                                        }
                                    }
                                });
                    } else {
                        // Reached whenever no file is held and the recorder is not IDLE, such as
                        // while RECORDING.
                        stopRecording();
                    }
                } else {
                    // 跳转到上传进度条界面
                    if (!recordFile.exists()) {
                        showToast("文件错误，重新录制");
                        return;
                    }
                    // 剩余流量是否足以支撑文件上传
                    long remainFlow = getFreeStorage();
                    // The free quota must cover the file plus a 2 MiB margin (2097152 bytes): a
                    // 3,000,000-byte file needs at least 5,097,152 free.
                    if (remainFlow < recordFile.length() + 2097152L) {
                        showToast("流量不足，请前去流量管理购买。");
                        return;
                    }

                    // 获取网络连接状态
                    int networkType = CommonUtil.getNetworkType(activity);

                    // Type 0 is treated as no network and 1 uploads without asking; any other
                    // value asks first, as the dialog speaks of a non-WiFi connection.
                    if (networkType == 0) {
                        showToast("无网络服务,请前去开启。");
                        return;
                    } else if (networkType == 1) {
                        finishUploadAndReset();

                    } else {
                        DialogUtil.createDefaultDialog(activity, "提示",
                                "当前网络非WiFi状态,是否继续上传？", "继续",
                                dialog -> {
                                    finishUploadAndReset();
                                    dialog.dismiss();
                                }, "取消", dialog -> {
                                    dialog.dismiss();
                                });
                    }
                }
            }
            break;

            case R.id.img_showFile_more: {
                // The menu is anchored to the file row view rather than to the icon that was
                // tapped.
                showFileMenu(findView(R.id.view_showFile));
            }
        }
    }

    /**
     * 停止录制
     * */
    public final void stopRecording() {
        // stopTime is assigned before stop() is called, so it is already set when the result
        // listener builds the upload. The recorder stops only if the server time request succeeds;
        // otherwise its message is shown and the user can stop again.
        TimeApiClient.getInstance(this)
                .getServerTime(new HttpCallback<TimeBean>() {
                    @Override
                    public void success(TimeBean result) {
                        stopTime = result.server_time;
                        isSceneRecording = false;
                        recordManager.stop();
                    }
                    @Override
                    public void error(int errCode, String errMsg) {
                        showToast(errMsg);
                    }
                });
    }

    /*
     * 设置时间文本
     * */
    private void setTimeText(String time) {

        timeView.setText(time);
    }


    /*
     *  弹出文件操作菜单
     * */
    public final void showFileMenu(View view) {
        // Position 0 opens the recording with FileUtil; position 1 asks for confirmation, then
        // deletes the file and returns the screen to its start state.
        new XPopup.Builder(activity)
                .hasShadowBg(false)
                .atView(view)
                .asAttachList(new String[]{" 播放       ", " 删除       "},
                        new int[]{},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                switch (position) {

                                    case 0: {
                                        FileUtil.openFile(recordFile.getPath(),activity);
                                    }
                                    break;

                                    case 1: {
                                        DialogUtil.createDefaultDialog(activity, "提示",
                                                "确认删除此录音吗？", "确定",
                                                dialog -> {
                                                    // The file is deleted only if it is still set and on
                                                    // disk; the screen is reset either way.
                                                    if (recordFile != null && recordFile.exists()) {
                                                        recordFile.delete();
                                                    }
                                                    // Clearing recordFile sends the next record-button
                                                    // tap back into start mode, the same reset
                                                    // finishUploadAndReset does.
                                                    recordFile = null;
                                                    recordInfoLayout.setVisibility(View.GONE);
                                                    startRecordLayout.setVisibility(View.VISIBLE);
                                                    recordButton.setText("开始录音");
                                                    timeView.setText("00:00:00");
                                                    leftAnimation.setVisibility(View.GONE);
                                                    rightAnimation.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }, "取消", dialog -> {
                                                    dialog.dismiss();
                                                });
                                    }
                                    break;
                                }
                            }
                        })
                .show();
    }



    /*
     * 提示文字
     * */
    public final void showRecordHint() {

        // The hint is shown unless the SceneRecord flag in the HintSHow preferences is true or a
        // recording is already running; the prefs object is handed to the dialog with it.
        PrefsHelper prefs = new PrefsHelper(activity, "HintSHow");
        // The stored value is cast to Boolean, with false as the default when nothing has been
        // saved yet.
        Boolean hintDisabled = (Boolean) prefs.get("SceneRecord", false);
        if (!hintDisabled && recordManager.getState() != RecordHelper.RecordState.RECORDING) {


            TranscribeHintDialog.create().show(activity,
                    "现场录音过程中如遇来电、锁屏、电量过低等情况，可能造成录制中断，请在现场录音操作前及时调整手机设置，确保录制成功。"
                    , 2, prefs);
        }
    }


    /*
     * 完成上传
     * */
    public final void finishUploadAndReset() {
        // Starts the task saved by the result listener; if no recording has finished, uploadTask
        // is null and nothing is started.
        if (uploadTask != null) {
            uploadTask.start();
        }

        Bundle bundle = new Bundle();
        // FragmentFlag 0 is passed to TransferListActivity with the bundle.
        bundle.putInt("FragmentFlag", 0);
        openActivityWithBundle(TransferListActivity.class, bundle);

        // The reset leaves the screen ready for a new recording while the upload continues from
        // the saved task.
        recordFile = null;
        recordInfoLayout.setVisibility(View.GONE);
        startRecordLayout.setVisibility(View.VISIBLE);
        recordButton.setText("开始录音");
        timeView.setText("00:00:00");
        leftAnimation.setVisibility(View.GONE);
        rightAnimation.setVisibility(View.GONE);

    }


    
    /**
     * Hashes the finished file with SHA-256, keeps the hash in fileHash for the upload, and sends
     * it with evidenceId to the saveStopVideoHash route. Both callbacks are empty, so the report's
     * outcome neither changes the screen nor holds back the upload.
     */
    public final void reportStopHash() {
        // 计算Hash
        fileHash = FileHashUtil.getFileHash(recordFile, FileHashUtil.HashType.SHA256);
        // 调用上报接口，上报停止时的Hash
        Map<String, Object> params = new HashMap<>();
        params.put("hash", fileHash);
        params.put("evidence_id", evidenceId);
        params.put("route", "evidencePreservation/evidence/saveStopVideoHash");
        ApiClient3.getInstance(this).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 result) {
            }

            @Override
            public void error(int errCode, String errMsg) {

            }
        });
    }

    /**
     * 提示对话框
     * */

    private void onHintConfirm(IDialog dialog) {
        showRecordHint();
        dialog.dismiss();
    }

    private void onHintCancel(IDialog dialog) {
        showRecordHint();
        dialog.dismiss();
    }
}
