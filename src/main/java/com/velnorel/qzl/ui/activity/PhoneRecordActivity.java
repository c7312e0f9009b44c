/*
 * Records a phone call as a WAV file and submits it as evidence in three button taps. The first
 * tap asks for storage and audio permissions and shows a confirmation dialog. It then creates a
 * server task, which gives the evidence id, and fetches the server time as the start date before
 * the recorder starts. The second tap fetches the end time and stops the recorder; its result
 * listener fills the file card and sends the file's SHA-256 hash. The third tap checks the file,
 * free space and network, uploads to object storage, then submits hash, dates, duration and
 * location, and closes on success.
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
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.OnRecordCountTimer;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppDirs;
import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.CosUploader;
import unnamed.FileHashUtil;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;
import unnamed.TimeApiClient;
import unnamed.TimeFormatter;
import unnamed.ToastUtils;
import unnamed.TranscribeHintDialog;
import unnamed.UploadListener;

/**
 * The role of the main button depends on recordFile and the recorder state, not on a flag of its
 * own. widgetClick reads both on each tap to choose start, stop or upload.
 */
public class PhoneRecordActivity extends BaseActivity {

    public LinearLayout recordInfoLayout, startRecordLayout;
    public TextView timeView, tipView;
    public Button recordButton;
    /**
     * Null means no finished recording is held, so the main button starts or stops recording.
     * onResult sets it, which switches the button to upload. The delete action in the file menu
     * sets it back to null.
     */
    public File recordFile = null;
    public ImageView fileTypeIcon, moreOperation;
    public TextView fileNameView, fileStateView, fileTimeView;

    /**
     * Set once from RecordManager.getInstance() in initData; initListeners dereferences it, so
     * initData must have run before listeners are attached.
     */
    public RecordManager recordManager;
    public CosUploader cosUploader;
    /**
     * Only ever set from FileUtil.getDuration. submitEvidence sends it divided by 1000 with
     * truncation, so 95400 becomes 95.
     */
    public int duration;

    // 开始时间、结束时间、证据ID
    public static String startVideoDate = "0";
    /**
     * Static, so these dates and evidenceId are shared by every instance of this screen and keep
     * their values after it closes. Each stays "0" until its server-time request succeeds, and
     * submitEvidence sends whatever value is current.
     */
    public static String endVideoDate = "0";
    /**
     * Null until createUserTask returns a non-empty evidence_id. saveStopVideoHash and
     * submitEvidence both send this value, so a recording is tied to the task created when it
     * started.
     */
    public static String evidenceId;

    public LottieAnimationView leftWave, rightWave;
    /**
     * Written into tipView by initData on every load.
     */
    public String hint = "注意事项：\n1.电话录音开启后，请勿关闭应用，否则将导致录像存证失败；\n2.电话录音存证上传前请确认账户流量，上传文件大于账户流量余额，则无法上传；";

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
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);
    }

    @Override
    public void initListeners() {
        findView(R.id.ll_record_startRecord).setOnClickListener(this);
        recordButton.setOnClickListener(this);
        moreOperation.setOnClickListener(this);

        // Fires once the recorder has finished writing the file, which happens only after
        // stopRecording got the server time. The listener moves the screen from the recording view
        // to the file card and relabels the button for upload.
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

                duration = FileUtil.getDuration(recordFile.getPath());
                // The state line joins the formatted duration and the human-readable file size,
                // separated by two spaces.
                String stateText = "时长:" + TimeFormatter.format(duration) + "  " + CommonUtil.formatFileSize(recordFile.length());
                fileStateView.setText(stateText);
                // Shows only the day the file was last modified, in the default locale, with a
                // trailing space from the pattern.
                fileTimeView.setText(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(recordFile.lastModified())));

                // Runs right after the file card is filled, so the hash describes the file just
                // produced and is paired with the evidenceId from the start step.
                saveStopVideoHash();
            }
        });

        // 录音回调
        recordManager.setOnCountTimer(new OnRecordCountTimer() {

            @Override
            public void onTick(String time) {
                // The recorder supplies an already formatted time string; it is shown as is, with
                // no parsing.
                timeView.setText(time);
            }
        });

    }

    @Override
    public void initView(View contentView) {
        setTitle("电话录音", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        recordInfoLayout = findView(R.id.ll_record_recordInfo);
        startRecordLayout = findView(R.id.ll_record_startRecord);
        timeView = findView(R.id.tv_record_time);
        tipView = findView(R.id.tv_record_hint);
        recordButton = findView(R.id.btn_record_button);

        fileTypeIcon = findView(R.id.img_showFile_fileType);
        fileNameView = findView(R.id.tv_showFile_name);
        fileStateView = findView(R.id.tv_showFile_state);
        fileTimeView = findView(R.id.tv_showFile_time);
        moreOperation = findView(R.id.img_showFile_more);

        leftWave = findView(R.id.lav_record_left);
        rightWave = findView(R.id.lav_record_right);
    }

    @Override
    public void initData() {
        // The null check applies the directory and WAV format only once per instance, so calling
        // initData again does not reconfigure the recorder.
        if (recordManager == null) {
            recordManager = RecordManager.getInstance();
            recordManager.changeRecordDir(AppDirs.RECORD_DIR);
            recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        }

        // The recorder can still be running when the screen is opened, so the label is set to stop
        // to match that state.
        if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
            recordButton.setText("停止录音");
        }
        tipView.setText(hint);

        cosUploader = CosUploader.create(activity);

        PrefsHelper prefsHelper = new PrefsHelper(activity, "HintSHow");
        // The hint dialog appears only while the stored "PhoneRecord" flag is false and nothing is
        // recording. The dialog receives prefsHelper.
        if (!(Boolean) prefsHelper.get("PhoneRecord", Boolean.FALSE)){
            if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {

            } else {
                TranscribeHintDialog.create().show(activity,"电话录音过程中如遇来电、锁屏、电量过低等情况，可能造成录制中断，请在电话录音操作前及时调整手机设置，确保录制成功。",3,prefsHelper);
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void widgetClick(View v) {
        // The button has three roles: with a finished file it uploads; with no file and an IDLE
        // recorder it starts the task-and-record chain; in any other recorder state it stops.
        switch (v.getId()) {
            case R.id.btn_record_button:
                // 录音判断
                if (recordFile != null) {
                    if (!recordFile.exists()) {
                        showToast("文件错误，重新录制");
                        return;
                    }

                    // Requires 2 MiB of headroom on top of the file size: a 3,000,000-byte file
                    // needs at least 2,097,152 + 3,000,000 = 5,097,152.
                    if (getFreeStorage() < 2 * 1024 * 1024 + recordFile.length()) {
                        showToast("流量不足，请前去流量管理购买。");
                        return;
                    }

                    int type = CommonUtil.getNetworkType(activity);
                    // Type 0 aborts with a toast and type 1 uploads at once. Any other type only
                    // opens a dialog, and the upload then runs solely from its continue button.
                    if (type == 0) {
                        showToast("无网络服务,请前去开启。");
                        return;
                    } else if (type != 1) {
                        DialogUtil.createDefaultDialog(activity, "提示", "当前网络非WiFi状态,是否继续上传？",
                                "继续", dialog -> {
                                    uploadFile();
                                    dialog.dismiss();
                                }, "取消", IDialog::dismiss);
                        return;
                    }
                    uploadFile();
                } else {
                    // 开始录音
                    if (recordManager.getState() == RecordHelper.RecordState.IDLE) {
                        // 申请存储与录音权限
                        permissionHelper
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            // Recording begins only after the user confirms this
                                            // dialog, createUserTask returns an evidence id and
                                            // the server time arrives. A failure at any of these
                                            // steps shows a toast and leaves the recorder idle.
                                            DialogUtil.createDefaultDialog(activity, "提示", "请尽快开始拨打电话，为了保证电话录音的质量，建议您在通话中开启免提功能。",
                                                    "确定", dialog -> {
                                                        dialog.dismiss();
                                                        // 申请录音开始存证
                                                        Map<String, Object> params = new HashMap<>();
                                                        // The login credentials and the fixed client,
                                                        // service and task values identify the account and
                                                        // the kind of evidence task to create.
                                                        params.put("userId", getUserId());
                                                        params.put("tokenLogin", getLoginToken());
                                                        params.put("time", getLoginTime());

                                                        params.put("clientId", 3);
                                                        params.put("serviceId", 1);
                                                        params.put("taskId", "upload-telephone-sound");

                                                        params.put("route", "evidencePreservation/evidence/createUserTask");
                                                        ApiClient3 request = ApiClient3.getInstance(activity);
                                                        request.request(params, new HttpCallback<CreateUserTaskBean>() {
                                                            @Override
                                                            public void success(CreateUserTaskBean result) {
                                                                // A missing result, a missing list or an empty
                                                                // evidence_id all count as failure, so evidenceId is
                                                                // never overwritten with an empty value.
                                                                if (result != null && result.list != null && !CommonUtil.isEmpty(result.list.evidence_id)) {
                                                                    evidenceId = result.list.evidence_id;
                                                                    TimeApiClient.getInstance(activity)
                                                                            .getServerTime(new HttpCallback<TimeBean>() {
                                                                                @Override
                                                                                public void success(TimeBean result) {
                                                                                    // The start date comes from the server clock rather
                                                                                    // than the device. It is stored before start() so
                                                                                    // that it precedes the recording.
                                                                                    startVideoDate = result.server_time;
                                                                                    recordManager.start();
                                                                                    isCallRecording = true;
                                                                                    recordButton.setText("停止录音");
                                                                                    leftWave.setVisibility(View.VISIBLE);
                                                                                    rightWave.setVisibility(View.VISIBLE);
                                                                                }

                                                                                @Override
                                                                                public void error(int code, String msg) {
                                                                                    showToast(msg);
                                                                                }
                                                                            });

                                                                } else {
                                                                    showToast("处理失败");
                                                                }
                                                            }

                                                            @Override
                                                            public void error(int code, String msg) {
                                                                showToast(msg);
                                                            }
                                                        });

                                                    }
                                            );
                                        } else {
                                            showToast("权限被拒绝，请开启");
                                        }
                                    }
                                });
                        // 停止录音
                    } else {
                        // The flag is cleared at once, while the recorder itself stops only when
                        // stopRecording's time request succeeds.
                        isCallRecording = false;
                        stopRecording();
                    }
                }
                break;

            case R.id.img_showFile_more:
                // The popup menu is anchored to the file card view.
                showFileMenu(findView(R.id.view_showFile));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the server time as the end date, then stops the recorder inside the success
     * callback. If that request fails, its message shows, the recorder is left running and
     * onResult does not fire.
     */
    public final void stopRecording() {
        TimeApiClient.getInstance(this)
                .getServerTime(new HttpCallback<TimeBean>() {
                    @Override
                    public void success(TimeBean result) {
                        endVideoDate = result.server_time;
                        recordManager.stop();
                    }

                    @Override
                    public void error(int code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Offers two actions by list position: 0 opens the recorded file with FileUtil, 1 deletes it
     * after a confirmation dialog.
     */
    public final void showFileMenu(View v) {
        new XPopup.Builder(activity).hasShadowBg(false)
                .atView(v)
                .asAttachList(new String[]{" 播放       ", " 删除       "},
                        new int[0],
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                switch (position) {
                                    case 0:
                                        FileUtil.openFile(recordFile.getPath(), activity);
                                        break;
                                    case 1:
                                        DialogUtil.createDefaultDialog(activity, "提示", "确认删除此录音吗？", "确定",
                                                dialog -> {
                                                    if (recordFile != null && recordFile.exists()) {
                                                        recordFile.delete();
                                                    }
                                                    // Cleared even when the file was already gone, so
                                                    // the next button tap starts a new recording instead
                                                    // of uploading.
                                                    recordFile = null;
                                                    recordInfoLayout.setVisibility(View.GONE);
                                                    startRecordLayout.setVisibility(View.VISIBLE);
                                                    recordButton.setText("开始录音");
                                                    // The timer text and the wave animations are reset
                                                    // as well, returning the screen to its state before
                                                    // any recording.
                                                    timeView.setText("00:00:00");
                                                    leftWave.setVisibility(View.GONE);
                                                    rightWave.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }, "取消", IDialog::dismiss
                                        );
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * Sends the SHA-256 of recordFile with evidenceId as soon as the recording ends. Neither
     * callback changes the screen, so this runs in the background.
     */
    public final void saveStopVideoHash() {
        String hash = FileHashUtil.getFileHash(recordFile, FileHashUtil.HashType.SHA256);
        Map<String, Object> props = new HashMap<>();
        props.put("hash", hash);
        props.put("evidence_id", evidenceId);
        props.put("route", "evidencePreservation/evidence/saveStopVideoHash");
        ApiClient3.getInstance(this).request(props, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 result) {

            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    public final void uploadFile() {
        showLoading();
        String localPath = recordFile.getAbsolutePath();
        // The upload key is the text after the last '/': "/a/b/c.wav" becomes "c.wav".
        // submitEvidence later receives the same name.
        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        cosUploader.startUpload(fileName, localPath, new UploadListener() {
            @Override
            public void onError(String message) {
                showToast(message);
                dismissUploadDialog();
            }

            @Override
            public void onProgress(long current, long total) {
                // Both values are cast to float before dividing so integer division does not give
                // 0: current 512 of total 2048 gives 0.25 × 100 = 25.
                int progress = (int) (((float) current / (float) total) * 100);
                ToastUtils.show(progress + "   ====");
                setUploadProgress(progress);
            }

            @Override
            public void onSuccess() {
                dismissUploadDialog();
                // The upload dialog gives way to a loading message while the submission request
                // runs.
                showCancelableLoading("上传成功，数据处理中...", false);
                // 提交录音
                submitEvidence(fileName);
            }
        });
    }

    public final void submitEvidence(String fileName) {
        // The hash is recomputed from the file at submit time rather than taken from the earlier
        // saveStopVideoHash call.
        String fileHash = FileHashUtil.getFileHash(recordFile, FileHashUtil.HashType.SHA256);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());

        params.put("type", "upload-telephone-sound");
        params.put("is_source", 2);
        params.put("evidence_id", evidenceId);
        params.put("file_name", fileName);
        params.put("client_name", "3");
        params.put("hash", fileHash);
        params.put("longitude", getLongitude());
        params.put("latitude", getLatitude());
        params.put("start_video_date", startVideoDate);
        params.put("end_video_date", endVideoDate);
        params.put("video_time", duration / 1000);

        params.put("route", "evidencePreservation/evidence/appUploadFile");
        // On success the server's message is shown and the screen closes. On error the screen and
        // recordFile stay, so tapping the button again retries the whole upload.
        ApiClient3.getInstance(this).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 result) {
                showToast(result.getMsg());
                dismissLoading();
                // 处理成功
                finish();
            }

            @Override
            public void error(int code, String msg) {
                showToast("处理失败");
                dismissLoading();
            }
        });
    }

}
