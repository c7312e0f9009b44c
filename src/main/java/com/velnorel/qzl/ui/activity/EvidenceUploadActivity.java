/*
 * Lets the user pick one or more files and either upload each file with its evidence record or
 * send only each file's name and SHA-256 hash. The flow for one run is: the upload button resets
 * the shared cursor and calls startUpload. That walks filePaths one index at a time through a
 * chain of asynchronous server calls, and each success callback starts the next file. The fields
 * currentIndex, totalSize and evidenceId are shared state across those callbacks. They must be
 * reset before a run, because every step reads them instead of receiving them as arguments.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.MyCountDownTimer;
import com.gyf.barlibrary.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.CreateUserTaskBean;
import com.velnorel.qzl.bean.FlowBean;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.CosUploader;
import unnamed.DownloadItem;
import unnamed.FileHashUtil;
import unnamed.FileOperationManager;
import unnamed.HttpCallback;
import unnamed.TaskUtil;
import unnamed.ToastUtils;

/**
 * Screen for evidence upload. The file list comes back from FileSelectActivity, and the two upload
 * chains below are chosen by the checkbox state at the moment the upload starts.
 */
public class EvidenceUploadActivity extends BaseActivity {

    private CheckBox fileCheckBox;//是否使用原文件
    private LinearLayout fileInfoLayout;
    private TextView tvMore;
    private TextView sizeText;
    private LinearLayout selectFileLayout;
    private ImageView fileTypeImage;
    private TextView nameText;
    private TextView stateText;
    private TextView timeText;
    private ImageView moreImage;

    /**
     * Holds the selection returned by the picker. It is null until the first pick and is cleared,
     * not nulled, after removal or a finished upload, so later size checks must allow both null
     * and empty.
     */
    private ArrayList<String> filePaths = null;
    /**
     * Overwritten for every file by the createUserTask response and read by uploadFile or
     * uploadFileInfo straight afterwards. Each file therefore gets its own evidence record.
     */
    private String evidenceId;
    /**
     * Index into filePaths of the file currently being processed. The upload chains advance it in
     * their success callbacks and set it back to 0 after the last file.
     */
    private int currentIndex = 0;  //传输的文件下标
    /**
     * Running total of bytes needed by files already checked in this run, including a 2 MB reserve
     * per file. It is compared with the remaining storage before each file.
     */
    private long totalSize = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evidence_upload;
    }

    @Override
    public void initListeners() {
        // The click listeners all route into widgetClick through the base class.
        selectFileLayout.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        findView(R.id.btn_evidenceUpload_upload).setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0x1 is handled, the same code used when opening FileSelectActivity. A
        // cancelled pick leaves the previous selection and views unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x1) {
                filePaths = data.getStringArrayListExtra("FilePathList");
                if (filePaths != null && filePaths.size() > 0) {
                    fileInfoLayout.setVisibility(View.VISIBLE);
                    selectFileLayout.setVisibility(View.GONE);
                    // The layout has two modes. With one file it shows name, size and date plus a
                    // removal menu. With several files it shows only a count ("共N个") and a link to
                    // the file manager popup.
                    moreImage.setVisibility(filePaths.size() == 1 ? View.VISIBLE : View.GONE);

                    tvMore.setVisibility(filePaths.size() > 1 ? View.VISIBLE : View.GONE);
                    sizeText.setVisibility(filePaths.size() > 1 ? View.VISIBLE : View.GONE);

                    nameText.setVisibility(filePaths.size() > 1 ? View.GONE : View.VISIBLE);
                    stateText.setVisibility(filePaths.size() > 1 ? View.GONE : View.VISIBLE);
                    timeText.setVisibility(filePaths.size() > 1 ? View.GONE : View.VISIBLE);

                    fileTypeImage.setImageResource(R.drawable.im_file);
                    if (filePaths.size() > 1) {
                        sizeText.setText(String.format("共%s个", filePaths.size()));
                    } else {
                        // Single-file details are read from the filesystem directly. For example,
                        // a 1536-byte file shows the size text from CommonUtil.formatFileSize and
                        // its last-modified day.
                        File file = new File(filePaths.get(0));
                        String fileName = file.getName();
                        nameText.setText(fileName);
                        stateText.setText(CommonUtil.formatFileSize(file.length()));
                        timeText.setText(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(file.lastModified())));
                    }
                }
            }
        }
    }

    /**
     * Popup for the single-file case. Its only entry, at position 0, asks for confirmation and
     * then clears the whole selection, returning the screen to the file picker view.
     */
    private void showFileMoreMenu(View target) {
        new XPopup.Builder(activity)
                .hasShadowBg(false) // 去掉半透明背景
                .atView(target)
                .asAttachList(new String[]{" 删除       "}, new int[]{},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    DialogUtil.createDefaultDialog(activity, "提示", "确认移除此文件？", "确定", new IDialog.OnClickListener() {
                                        @Override
                                        public void onClick(IDialog dialog) {
                                            selectFileLayout.setVisibility(View.VISIBLE);
                                            fileInfoLayout.setVisibility(View.GONE);
                                            if (filePaths != null) {
                                                filePaths.clear();
                                            }
                                            dialog.dismiss();
                                        }
                                    }, "取消", new IDialog.OnClickListener() {
                                        @Override
                                        public void onClick(IDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        })
                .show();
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_evidenceUpload_selectFile://选择文件
                // Storage permissions are requested every time before the picker opens. If they
                // are denied, only a toast is shown and no selection happens.
                permissionHelper.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
                ).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            openActivityForResult(FileSelectActivity.class, null, 0X1);
                        } else {
                            showToast("权限被拒绝，请开启");
                        }
                    }
                });
                break;
            case R.id.btn_evidenceUpload_upload:
                // Checked first, so both upload chains can assume filePaths has at least one
                // element at currentIndex 0.
                if (filePaths == null || filePaths.size() == 0) {
                    showToast("请选择文件");
                } else {
                    // A network type of 0 stops the upload and 1 starts it directly. Any other
                    // value asks for confirmation first, because the connection is not WiFi.
                    int networkState = CommonUtil.getNetworkType(activity);
                    if (networkState == 0) {
                        showToast("无网络服务,请前去开启。");
                    } else if (networkState != 1) {
                        DialogUtil.createDefaultDialog(activity,
                                "提示",
                                "当前网络非WiFi状态,是否继续上传？",
                                "继续",
                                new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        // Both counters are reset before each run. Otherwise a run
                                        // that stopped earlier on low storage or an error would
                                        // resume at a stale index and carry over its accumulated
                                        // byte total.
                                        currentIndex = 0;
                                        totalSize = 0;
                                        startUpload();
                                        dialog.dismiss();
                                    }
                                }, "取消", new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        currentIndex = 0;
                        totalSize = 0;
                        startUpload();
                    }
                }
                break;
            case R.id.tv_showFile_more: //文件操作管理
                // The manager edits the same filePaths list in place. The callbacks only resync
                // the views: the count text when one file is removed, and the picker view when
                // none are left.
                FileOperationManager.getInstance().show(activity, filePaths, new FileOperationManager.FileOperationListener() {
                    @Override
                    public void onAllRemoved() {
                        selectFileLayout.setVisibility(View.VISIBLE);
                        fileInfoLayout.setVisibility(View.GONE);
                        if (filePaths != null) {
                            filePaths.clear();
                        }
                    }

                    @Override
                    public void onFileRemoved() {
                        sizeText.setText(String.format("共%s个", filePaths.size()));
                    }
                });
                break;
            case R.id.img_showFile_more:
                // The popup is anchored to the file info row rather than to the clicked icon.
                View view = findView(R.id.view_showFile);
                showFileMoreMenu(view);
                break;
        }
    }

    @Override
    public void initView(View view) {
        setTitle("文件存证", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();

        fileCheckBox = findView(R.id.cb_evidenceUpload_file);
        fileInfoLayout = findView(R.id.ll_evidenceUpload_fileInfo);
        tvMore = findView(R.id.tv_showFile_more);
        sizeText = findView(R.id.tv_showFile_size);
        selectFileLayout = findView(R.id.ll_evidenceUpload_selectFile);
        fileTypeImage = findView(R.id.img_showFile_fileType);
        nameText = findView(R.id.tv_showFile_name);
        stateText = findView(R.id.tv_showFile_state);
        timeText = findView(R.id.tv_showFile_time);
        moreImage = findView(R.id.img_showFile_more);
    }


    @Override
    public void initData() {
        // The uploader is set up when the screen loads, before any upload task can be started by
        // uploadFile.
        CosUploader.create(activity);
        IDialog.OnClickListener listener = new IDialog.OnClickListener() {
            @Override
            public void onClick(IDialog dialog) {
                dialog.dismiss();
            }
        };
        // The same listener is passed for both dialog buttons, so either choice simply closes the
        // usage dialog.
        showUsageDialog(listener, listener);
    }

    /**
     * Second step of the original-file chain. It asks the server for storage figures, then either
     * rejects the run or queues this file and moves on to the next one.
     */
    private void checkTrafficThenUpload(final String filePath) {
        fetchUserStorage(new HttpCallback<FlowBean>() {
            @Override
            public void success(FlowBean flowBean) {
                FlowBean.Data data = flowBean.list;
                // Remaining capacity is computed fresh for each file, but compared against the
                // total for all files checked so far in this run.
                long remaining = data.total_storage - data.total_used_storage;
                File file = new File(filePath);
                // 每个文件额外预留 2MB
                totalSize += file.length() + 2097152L;
                if (remaining < totalSize) {
                    showToast("流量不足，请前去流量管理购买。");
                    dismissLoading();
                    return;
                }
                // The last file queues its upload, resets the cursor and moves straight to the
                // transfer list (FragmentFlag 0). The actual transfer continues in the background
                // task, so the selection is cleared here without waiting for it.
                if (currentIndex == filePaths.size() - 1) {
                    uploadFile(filePath);
                    currentIndex = 0;
                    dismissLoading();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FragmentFlag", 0);
                    openActivityWithBundle(TransferListActivity.class, bundle);
                    selectFileLayout.setVisibility(View.VISIBLE);
                    fileInfoLayout.setVisibility(View.GONE);
                    if (filePaths != null) {
                        filePaths.clear();
                    }
                } else {
                    ToastUtils.show("createUserTaskFlag===" + currentIndex);
                    uploadFile(filePath);
                    // The next file restarts at createTaskAndUpload, so every file gets its own
                    // evidence id and its own storage check. This builds a callback chain as long
                    // as the list.
                    currentIndex++;
                    createTaskAndUpload(filePaths.get(currentIndex));
                }
            }

            @Override
            public void error(int code, String msg) {
                showToast(msg);
                dismissLoading();
            }
        });
    }

    /**
     * First step of the original-file chain: it creates a server-side evidence task. Only a
     * response with a non-empty evidence_id continues the chain. Any other success result or error
     * closes the loading view, which ends the run.
     */
    private void createTaskAndUpload(final String filePath) {
        Map<String, Object> params = new HashMap();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("clientId", 3);
        params.put("serviceId", 1);
        params.put("taskId", "upload-evidence-file");
        params.put("route", "evidencePreservation/evidence/createUserTask");
        ApiClient3.getInstance(this).post(params, new HttpCallback<CreateUserTaskBean>() {
            @Override
            public void success(CreateUserTaskBean createUserTaskBean) {
                if (createUserTaskBean != null && createUserTaskBean.list != null) {
                    if (!CommonUtil.isEmpty(createUserTaskBean.list.evidence_id)) {
                        evidenceId = createUserTaskBean.list.evidence_id;
                        checkTrafficThenUpload(filePath);
                        return;
                    }
                }
                dismissLoading();
                showToast("处理失败");
            }

            @Override
            public void error(int code, String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }

    /**
     * First step of the hash-only chain. It uses the same task request as createTaskAndUpload, but
     * on success it hashes the file locally and sends only its metadata, so no file bytes or
     * storage check are involved.
     */
    private void createTaskAndUploadHash(final String filePath) {
        Map<String, Object> params = new HashMap();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("clientId", 3);
        params.put("serviceId", 1);
        params.put("taskId", "upload-evidence-file");
        params.put("route", "evidencePreservation/evidence/createUserTask");
        ApiClient3.getInstance(this).post(params, new HttpCallback<CreateUserTaskBean>() {
            @Override
            public void success(CreateUserTaskBean createUserTaskBean) {
                if (createUserTaskBean != null && createUserTaskBean.list != null) {
                    if (!CommonUtil.isEmpty(createUserTaskBean.list.evidence_id)) {
                        evidenceId = createUserTaskBean.list.evidence_id;
                        // The file name is taken after the last '/'. A path with no slash yields
                        // the whole string, because lastIndexOf returns -1.
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        // Hashing runs inside the response callback and reads the whole file
                        // before the metadata request is sent.
                        String fileHash = FileHashUtil.getFileHash(new File(filePath), FileHashUtil.HashType.SHA256);
                        uploadFileInfo(fileName, fileHash);
                        return;
                    }
                }
                dismissLoading();
                showToast("处理失败");
            }

            @Override
            public void error(int code, String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }

    /**
     * The checkbox is read once here. Every file in the run then follows the chosen chain, even if
     * the box is toggled while the upload is running.
     */
    private void startUpload() { //开始上传
        if (fileCheckBox.isChecked()) { //上传原文件
            showCancelableLoading("数据处理中...", false);
            createTaskAndUpload(filePaths.get(currentIndex));
        } else { //不上传文件
            showCancelableLoading("数据处理中...", false);
            createTaskAndUploadHash(filePaths.get(currentIndex));
        }
    }

    /**
     * Final step for one file in the hash-only chain. It records the file under the current
     * evidenceId with is_source 1 and the device coordinates, then either finishes the run or
     * starts the next file's task.
     */
    private void uploadFileInfo(String fileName, String fileHash) {
        Map<String, Object> params = new HashMap();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("type", "upload-evidence-file");
        params.put("is_source", 1);
        params.put("evidence_id", evidenceId);
        params.put("file_name", fileName);
        params.put("client_name", "3");
        params.put("longitude", getLongitude());
        params.put("latitude", getLatitude());
        params.put("hash", fileHash);
        params.put("route", "evidencePreservation/evidence/appUploadFile");
        ApiClient3.getInstance(EvidenceUploadActivity.this).post(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 apiResponse) {
                // After the last file, the server message is shown and the screen closes two
                // seconds later through the countdown timer's onFinish.
                if (currentIndex == filePaths.size() - 1) {
                    currentIndex = 0;
                    showToast(apiResponse.getMsg());
                    dismissLoading();
                    MyCountDownTimer timer = new MyCountDownTimer(2000, 1000) {
                        @Override
                        public void onFinish() {
                            finish();
                        }
                    };
                    timer.start();
                } else {
                    currentIndex++;
                    createTaskAndUploadHash(filePaths.get(currentIndex));
                }
            }

            @Override
            public void error(int code, String msg) {
                // A failure stops the chain at the current file. Earlier files stay recorded and
                // currentIndex is left pointing at the failed one until the next button press
                // resets it.
                dismissLoading();
                showToast("处理失败");
            }
        });
    }

    /**
     * Queues a background upload for one file instead of sending it here. The UploadBean attached
     * as extra carries the evidence id and the upload route, with isSource "2", which the upload
     * task then uses.
     */
    private void uploadFile(String filePath) {
        File file = new File(filePath);
        UploadBean info = new UploadBean();
        info.userId = getUserId();
        info.fileName = file.getName();
        info.fileHash = FileHashUtil.getFileHash(file, FileHashUtil.HashType.SHA256);
        info.filePath = filePath;
        // startTime is filled from the file's last-modified time, not from the current time, and
        // stopTime starts empty.
        info.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
        info.stopTime = "";
        info.taskType = "upload-evidence-file";
        info.tokenLogin = getLoginToken();
        info.time = getLoginTime() + "";
        info.isSource = "2";
        info.evidenceId = evidenceId;
        info.clientName = "3";
        info.longitude = getLongitude() + "";
        info.latitude = getLatitude() + "";
        info.route = "evidencePreservation/evidence/appUploadFile";
        // The task is saved before it starts, so it is persisted and can appear on the transfer
        // list that checkTrafficThenUpload opens.
        DownloadItem uploadTask = TaskUtil.createUploadTask(filePath);
        uploadTask.setExtra(info);
        uploadTask.save();
        uploadTask.start();

    }
}
