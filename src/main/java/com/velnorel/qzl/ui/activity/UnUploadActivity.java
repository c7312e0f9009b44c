/*
 * Lists recorded evidence files that have not been uploaded and lets the user play, upload or
 * delete each one from a popup menu. Upload runs as a chain: showPopupMenu checks the file, free
 * space and network, createUserTask asks the server for an evidence id, uploadFile sends the file
 * through CosUploader, and uploadEvidence then registers the uploaded file with the server.
 * evidenceId and videoDuration are fields set by earlier steps of that chain and read by
 * uploadEvidence. The list from the extras is reversed once, given to the adapter in initData, and
 * shrinks as items are deleted or registered.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.CreateUserTaskBean;
import com.velnorel.qzl.bean.UnUploadBean;
import com.velnorel.qzl.ui.adapter.UnUploadDetailAdapter;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.CosUploader;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.ToastUtils;
import unnamed.UploadListener;

/**
 * 未上传存证 详情 界面实现
 */
public class UnUploadActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public ArrayList<UnUploadBean> unUploadList;
    public UnUploadDetailAdapter adapter;
    /**
     * Set by uploadFile just before the transfer starts and divided by 1000 when sent; for example
     * 65400 is sent as 65.
     */
    public int videoDuration; //上传的文件 的为视频时，该接口的时长
    /**
     * Taken from the createUserTask response and sent with the file record in uploadEvidence; each
     * new upload overwrites it.
     */
    public String evidenceId; //唯一id
    public int clickedPosition; //点击的位置
    /**
     * Created in initData; uploadFile depends on it.
     */
    public CosUploader uploader;

    @Override
    public void handleExtras(Bundle data) {
        super.handleExtras(data);
        unUploadList = (ArrayList<UnUploadBean>) data.getSerializable("unUploadList");
        // The list is reversed in place, so the adapter shows it in the opposite order from the
        // extras.
        Collections.reverse(unUploadList);

    }

    @Override
    public void initListeners() {
        // Uses the adapter built in initData, so that must already have run.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                if (view.getId() == R.id.img_itemUnUploadDetail_more) {
                    // The item's taskType picks the menu: upload-evidence-file items get no play
                    // entry. The popup is anchored to the item's view_itemUnUploadDetail child.
                    showPopupMenu(unUploadList.get(position).taskType.equals("upload-evidence-file"),
                            adapter.getViewByPosition(recyclerView, position, R.id.view_itemUnUploadDetail),
                            position);
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        setTitle("未上传存证",false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        recyclerView = findView(R.id.rv_unUpload_list);
    }

    /**
     * 创建用户任务，成功后上传文件
     */
    public final void createUserTask( UnUploadBean unUploadBean ) {
        // Sends the login user id, token and time with fixed client and service values; the item's
        // taskType goes out as taskId.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("clientId", 3);
        params.put("serviceId", 1);
        params.put("taskId", unUploadBean.taskType);
        params.put("route", "evidencePreservation/evidence/createUserTask");
        ApiClient3.create(activity).request(params, new HttpCallback<CreateUserTaskBean>() {
            @Override
            public void success(CreateUserTaskBean data) {
                // A missing body, list or evidence id ends the chain with no toast and no upload.
                if (data == null || data.list == null)
                    return;

                if (CommonUtil.isEmpty(data.list.evidence_id)) {
                    return;
                }
                //生成唯一ID
                evidenceId = data.list.evidence_id;
                // uploadFile and then uploadEvidence read the evidenceId stored just above.
                uploadFile( unUploadBean);
            }

            @Override
            public void error(int status, String msg) {
                // Every request failure shows the same toast; status and msg are not used.
                showToast("上传失败");
            }
        });

    }

    /**
     * 弹出菜单
     * @param isEvidenceFile 是否为 upload-evidence-file 类型（此时菜单没有播放项）
     * @param where 显示的控件
     * @param position item的位置
     */
    public final void showPopupMenu(boolean isEvidenceFile, View where, int position){
        clickedPosition = position;

        String[] menuWithoutPlay = {
                " 上传            ",
                " 删除            "};
        String[] menuWithPlay = {
                " 播放            ",
                " 上传            ",
                " 删除            "};
        // Both arrays end with upload and delete; the play entry exists only in menuWithPlay.
        String[] menu=isEvidenceFile ?menuWithoutPlay:menuWithPlay;
        new XPopup.Builder(activity)
                .hasShadowBg(false)
                .atView(where)
                .asAttachList(
                        menu,
                        new int[]{},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int index, String text) {
                                // Shifts the short menu onto the long menu's numbering: in the
                                // two-item menu upload is index 0 and delete 1, which become 1 and
                                // 2, so one switch serves both menus.
                                index = isEvidenceFile?index+1:index;
                                String filePath = unUploadList.get(position).filePath;
                                switch (index){
                                    case 0: //播放
                                        // Takes the text after the last dot; only mp4 and wav are
                                        // opened, and any other extension does nothing.
                                        String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                                        switch (extension){
                                            case "mp4":
                                                FileUtil.openFile(filePath,activity);
                                                break;
                                            case "wav":
                                                FileUtil.openFile(filePath,activity);
                                                break;
                                        }
                                        break;
                                    case 1: //上传
                                        if (CommonUtil.isEmpty(filePath)) {
                                            showToast("文件错误");
                                            // An empty path drops the item from the list without
                                            // contacting the server.
                                            adapter.remove(position);
                                            return;
                                        }
                                        File file = new File(filePath);
                                        // 流量不足
                                        if (getFreeStorage() < file.length() + 2 * 1024 * 1024) {
                                            showToast("流量不足，请前去流量管理购买。");
                                            return;
                                        }
                                        int networkType = CommonUtil.getNetworkType(activity);
                                        if (networkType == 0) {// 无网络服务
                                            showToast("无网络服务,请前去开启。");
                                            return;
                                        }
                                        // Only network type 1 skips this confirmation; every other
                                        // nonzero type reaches the dialog.
                                        if (networkType != 1) {// 非wifi状态
                                            DialogUtil.createDefaultDialog(activity, "提示",
                                                    "当前网络非WiFi状态,是否继续上传？",
                                                    "继续", new IDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(IDialog iDialog) {
                                                            createUserTask(unUploadList.get(position));
                                                            iDialog.dismiss();
                                                        }
                                                    }, "取消", new IDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(IDialog iDialog) {
                                                            iDialog.dismiss();
                                                        }
                                                    });
                                            // Returning here leaves the upload to the dialog's
                                            // continue button, so on these networks it never
                                            // starts without confirmation.
                                            return;
                                        }
                                        createUserTask(unUploadList.get(position));
                                        break;
                                    case 2: //删除
                                        DialogUtil.createDefaultDialog(activity, "提示",
                                                "确认删除此证据吗？",
                                                "确定", new IDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(IDialog iDialog) {
                                                        // The file on disk is deleted only while the list
                                                        // still has items; the entry is removed from the
                                                        // adapter either way.
                                                        if (unUploadList != null && unUploadList.size() > 0){
                                                            File file = new File(unUploadList.get(position).filePath);
                                                            file.delete();
                                                        }
                                                        adapter.remove(position);
                                                        iDialog.dismiss();
                                                        // unUploadList shrinks with adapter.remove, so
                                                        // deleting the last item closes the screen.
                                                        if (unUploadList.size() == 0){
                                                            finish();
                                                        }
                                                    }
                                                }, "取消", new IDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(IDialog iDialog) {
                                                        iDialog.dismiss();
                                                    }
                                                });
                                        break;
                                }
                            }
                        })
                .show();
    }

    /**
     * 文件上传--存证证据 获取上传用户需要的文件
     */
    public final void uploadEvidence(UnUploadBean unUploadBean ) {
        // Besides the login values, this sends the file name, hash, recording start and stop
        // times, the location and the evidenceId from createUserTask.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("type", unUploadBean.taskType);
        params.put("is_source", 2);
        params.put("evidence_id", evidenceId);
        params.put("file_name", unUploadBean.fileName);
        params.put("client_name", "3");
        params.put("hash", unUploadBean.fileHash);
        params.put("longitude", getLongitude());
        params.put("latitude", getLatitude());
        params.put("start_video_date", unUploadBean.startTime);
        params.put("end_video_date", unUploadBean.stopTime);
        params.put("video_time", videoDuration / 1000);
        params.put("route", "evidencePreservation/evidence/appUploadFile");
        ApiClient3.create(this).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                // Removes the item by object, not by menu position; removing straight from
                // getData() bypasses the adapter's notifications, which is why refreshList
                // follows.
                adapter.getData().remove(unUploadBean);
                showToast(data.getMsg());
                refreshList();
                // An empty list after registration closes the screen, as after the last delete.
                if (adapter.getData().size() == 0){
                    finish();
                }

            }

            @Override
            public void error(int status, String msg) {
                showToast("处理失败");
                // On failure the item stays in the list, so the user can choose upload again.
                refreshList();
            }
        });
    }

    /**
     * 上传文件
     */
    public final void uploadFile( UnUploadBean unUploadBean) {
        showLoading();
        // Stored in a field because uploadEvidence, run from the upload callback, sends it.
        videoDuration = FileUtil.getDuration(unUploadBean.filePath);
        // Progress, success and error are reported through this listener; on success the loading
        // view closes and uploadEvidence registers the file with the server.
        uploader.startUpload(unUploadBean.fileName, unUploadBean.filePath, new UploadListener(){

            @Override
            public void onSuccess() {
                dismissLoading();
                showToast("上传成功，数据处理中...");
                uploadEvidence(unUploadBean);
            }

            @Override
            public void onError(final String error) {
                // The error toast and dismissLoading are posted to the UI thread through
                // runOnUiThread, unlike onSuccess, which calls them directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("文件上传失败");
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onProgress(long current, long total) {
                // Casting current to float avoids integer division; for example 512 of 2048 gives
                // 0.25 * 100 = 25.
                int progress = (int) ((float)current / total * 100);
                String log = progress + "   ====";
                ToastUtils.info(log);
                setUploadProgress(progress);
            }

        });

    }

    @Override
    public void initData() {
        // The uploader and adapter are built here, after initView has found recyclerView, and
        // setNewData gives the adapter the list from the extras.
        uploader = CosUploader.create(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UnUploadDetailAdapter();
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);
        adapter.setNewData(unUploadList);
    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_un_upload;
    }

    /**
     * Redraws the list after an upload attempt; the adapter holds unUploadList itself.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }


}
