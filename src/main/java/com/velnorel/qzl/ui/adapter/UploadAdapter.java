/*
 * Lists the upload tasks held by TaskManager that belong to one user, in reverse of their stored
 * order. Each row is kept in step with its task through a per-row callback. loadItems picks
 * finished tasks (mode 1) or unfinished ones (mode 2). onBindViewHolder registers a TaskCallback
 * keyed by mode and task tag, and that callback redraws only while the holder still carries the
 * same key. The row's more button opens a popup whose entries depend on the task status and lead
 * to preview, restart after a storage check, pause, resume or delete. unRegister strips the keyed
 * callbacks of both modes from every task.
 */
package com.velnorel.qzl.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.FlowBean;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.bean.UploadCompletedBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommonUtil;
import unnamed.DefaultListener;
import unnamed.DownloadCallback;
import unnamed.DownloadItem;
import unnamed.DownloadTask;
import unnamed.FileOpener;
import unnamed.HttpCallback;
import unnamed.ApiClient3;
import unnamed.TaskManager;
import unnamed.TaskUtil;
import unnamed.ToastUtil;

/**
 * 上传列表
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.ViewHolder> {

    /**
     * Lists one user's upload tasks. mode 2 shows unfinished tasks, mode 1 finished ones; items
     * stays null until loadItems runs.
     */
    public LayoutInflater inflater;
    public BaseActivity activity;
    public NumberFormat percentFormat;
    public List<DownloadItem> items;
    public String userId;
    public int mode;

    public UploadAdapter(BaseActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
        // The percent format shows at least two decimals. A fraction of 0.1234 becomes "12.34%" in
        // the default locale.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // FileOpener gets the activity before any row's preview calls openFile.
        FileOpener.getInstance().setActivity(activity);
    }

    /**
     * 根据类别与任务ID生成每个任务项的唯一ID号
     */
    public final String buildTaskKey(DownloadItem task) {
        // Mode 2 with tag "abc" gives "2_abc". unRegister builds the same strings for modes 1 and
        // 2 by hand, so this format must stay in step with it.
        return mode + "_" + task.progress.tag;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // items is non-null here, because getItemCount reports 0 until loadItems has run.
        DownloadItem task = items.get(position);
        String key = buildTaskKey(task);
        // The key is stored on the holder as well, so the callback can tell whether this holder
        // was since rebound to another task.
        task.register(new TaskCallback(key, holder));
        task.register(new DefaultListener<>());
        holder.setTaskKey(key);
        holder.setTask(task);
        // The row is drawn from the task's current progress at once, rather than waiting for the
        // next progress event.
        holder.updateState(task.progress);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A mode other than 1 or 2 keeps the previous items but still stores the mode and refreshes.
     */
    public void loadItems(int mode) {
        this.mode = mode;
        // 已完成
        if (mode == 1) {
            // A task is skipped when its extra is null or belongs to another user.
            List<DownloadItem> allCompleteTasks = TaskUtil.restore(TaskManager.getInstance().getFinished());
            List<DownloadItem> finishItems = new ArrayList<>();
            for (int i = 0; i < allCompleteTasks.size(); i++) {
                UploadBean uploadBean = (UploadBean) allCompleteTasks.get(i).progress.extra;
                if (uploadBean != null && uploadBean.userId.equals(userId))
                    finishItems.add(allCompleteTasks.get(i));
            }
            // The list is reversed, so stored tasks A, B, C show as C, B, A.
            Collections.reverse(finishItems);
            this.items = finishItems;
        }
        // 上传中
        if (mode == 2) {
            List<DownloadItem> unfinishedItems = new ArrayList<>();
            // The same user filter and reversal are applied as for the finished list.
            List<DownloadItem> allTask = TaskUtil.restore(TaskManager.getInstance().getUnfinished());
            for (int i = 0; i < allTask.size(); i++) {
                UploadBean uploadBean = (UploadBean) allTask.get(i).progress.extra;
                if (uploadBean != null && uploadBean.userId.equals(userId))
                    unfinishedItems.add(allTask.get(i));
            }
            Collections.reverse(unfinishedItems);
            this.items = unfinishedItems;
        }

        // A full refresh rebinds every visible row, which registers fresh callbacks with keys for
        // the current mode.
        notifyDataSetChanged();
    }

    /**
     * Takes the row callbacks of both modes off every task, so that no task holds the screen once
     * it is gone.
     */
    public void unRegister() {
        // The keys are removed for both modes, so callbacks bound while either list was showing
        // are dropped.
        for (DownloadItem task : TaskUtil.restore(TaskManager.getInstance().getAllTasks())) {
            task.unRegister("1_" + task.progress.tag);
            task.unRegister("2_" + task.progress.tag);
        }
    }

    public void setUploadFinishListener(UploadFinishListener uploadFinishListener) {
        this.finishListener = uploadFinishListener;
    }

    /**
     * This listener is called from TaskCallback.onFinish before the list is reloaded. It may stay
     * null.
     */
    public UploadFinishListener finishListener;

    public interface UploadFinishListener {
        public void onUploadFinished();
    }

    /**
     * Holds one row's views and the task bound to it. The more button is the only view given a
     * click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView moreView;
        public final TextView nameView;
        public final ImageView fileTypeView;
        public final TextView stateView;
        public final TextView timeView;
        public final TextView progressView;
        public final View rootView;
        /**
         * This is the very String instance that the row's current TaskCallback got as its tag, and
         * TaskCallback compares by reference.
         */
        public String taskKey;
        public DownloadItem task;
        /**
         * Indexed by iconIndex: 0 file, 1 html, 2 video, 3 music.
         */
        public int[] fileIcons = {R.drawable.im_file, R.drawable.im_html, R.drawable.im_video, R.drawable.im_music};

        public ViewHolder(View itemView) {
            super(itemView);
            fileTypeView = itemView.findViewById(R.id.img_itemDownloadList_fileType);
            stateView = itemView.findViewById(R.id.tv_itemDownloadList_state);
            nameView = itemView.findViewById(R.id.tv_itemDownloadList_name);
            timeView = itemView.findViewById(R.id.tv_itemDownloadList_time);
            moreView = itemView.findViewById(R.id.img_itemDownloadList_more);
            progressView = itemView.findViewById(R.id.tv_itemDownloadList_progress);
            rootView = itemView.findViewById(R.id.view_itemDownloadList);
            moreView.setOnClickListener(this);
        }

        public String getTaskKey() {
            return taskKey;
        }

        /**
         * Redraws the row from a task's progress. The label and icon come from the UploadBean task
         * type, and the progress text comes from the status and fraction.
         */
        public void updateState(DownloadTask downloadTask) {
            UploadBean uploadBean = (UploadBean) downloadTask.extra;
            // A task type not listed keeps index 0, the file icon, and an empty label.
            int iconIndex = 0;
            String state = "";
            switch (uploadBean.taskType) {
                case "upload-screen-video":
                    //录屏存证
                    state = "录屏存证";
                    iconIndex = 2;
                    break;
                case "upload-camera-video":
                    //录像存证
                    state = "录像存证";
                    iconIndex = 2;
                    break;
                case "download-camera-video":
                    //录像存证
                    state = "录像存证";
                    iconIndex = 2;
                    break;
                case "download-sc-video":
                    state = "录像存证";
                    iconIndex = 2;
                    break;
                case "upload-sc-video":
                    //录屏存证
                    state = "录屏存证";
                    iconIndex = 2;
                    break;
                case "download-screen-video":
                    //录屏存证
                    state = "录屏存证";
                    iconIndex = 2;
                    break;
                case "upload-telephone-sound":
                    //电话录音
                    state = "电话录音";
                    iconIndex = 3;
                    break;
                case "upload-scene-sound":
                    //现场录音
                    state = "现场录音";
                    iconIndex = 3;
                    break;

                case "upload-evidence-file":
                    //文件存证
                    state = "文件存证";
                    iconIndex = 0;
                    break;
                case "download-evidence-file":
                    //文件存证
                    state = "文件存证";
                    iconIndex = 0;
                    break;
                case "upload-copyright-file":
                    //版权存证
                    state = "版权存证";
                    iconIndex = 0;
                    break;
                case "download-copyright-file":
                    //版权存证
                    state = "版权存证";
                    iconIndex = 0;
                    break;
                case "download-image-file":
                    state = "网页存证";
                    iconIndex = 1;
                    break;
                case "upload-image-file":
                    //网页存证
                    state = "网页存证";
                    iconIndex = 1;
                    break;
            }
            fileTypeView.setImageResource(fileIcons[iconIndex]);

            stateView.setText(state);
            nameView.setText(uploadBean.fileName);
            // A missing completion time shows blank until onFinish fills it in.
            timeView.setText(TextUtils.isEmpty(uploadBean.completeTime) ? "" : uploadBean.completeTime);

            String progressText = "";
            int status = downloadTask.status;
            switch (status) {
                case DownloadTask.WAITING:
                    // The percent is added only once some progress exists. A fraction of 0.25
                    // reads "等待上传 25.00%", and at 0 only the label and a space show.
                    if (downloadTask.fraction > 0)
                        progressText = percentFormat.format(downloadTask.fraction);
                    progressText = "等待上传 " + progressText;
                    break;
                case DownloadTask.ERROR:
                    progressText = "上传错误 " + percentFormat.format(downloadTask.fraction);
                    break;
                // NONE shows no percent.
                case DownloadTask.NONE:
                    progressText = "上传失败 ";
                    break;
                case DownloadTask.PAUSE:
                    progressText = "上传暂停 " + percentFormat.format(downloadTask.fraction);
                    break;

                case DownloadTask.LOADING:
                    progressText = "上传中 " + percentFormat.format(downloadTask.fraction);
                    break;

            }
            // FINISH and any other status not handled above leave the progress text empty.
            progressView.setText(progressText);
        }

        public void setTaskKey(String taskKey) {
            this.taskKey = taskKey;
        }

        public void setTask(DownloadItem task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //打开操作菜单
                case R.id.img_itemDownloadList_more:
                    // rootView anchors the popup, and the holder's current task supplies the
                    // status.
                    showOperationMenu(rootView, task.progress);
                    break;
            }
        }

        public final void showOperationMenu(View anchor, DownloadTask downloadTask) {

            UploadBean uploadBean = (UploadBean) downloadTask.extra;
            boolean isSingle = false;
            // This is the text after the last dot, so "a/b.jpg" gives "jpg". With no dot,
            // lastIndexOf gives -1 and the whole path is used.
            String type = uploadBean.filePath.substring(uploadBean.filePath.lastIndexOf(".") + 1);
            String[] menu = null;

            // Only an image that has finished uploading offers a preview entry.
            boolean isImage = CommonUtil.isImage(type);
            // Two-entry menus put the status action at position 0 and delete at position 1.
            // Single-entry menus hold only delete and set isSingle, so handleAction shifts the
            // tapped position onto delete.
            switch (downloadTask.status) {
                case DownloadTask.ERROR:
                case DownloadTask.NONE:
                    //删除,重新上传
                    menu = new String[]{" 重新上传         ", " 删除            "};
                    break;
                case DownloadTask.FINISH:
                    //删除,预览
                    if (isImage)
                        menu = new String[]{" 预览            ", " 删除            "};
                    else {
                        menu = new String[]{" 删除            "};
                        isSingle = true;
                    }
                    break;
                case DownloadTask.LOADING:
                    //删除,暂停
                    menu = new String[]{" 暂停            ", " 删除            "};
                    break;
                case DownloadTask.PAUSE:
                    //删除,继续
                    menu = new String[]{" 继续            ", " 删除            "};
                    break;
                case DownloadTask.WAITING:
                    menu = new String[]{" 删除            "};
                    isSingle = true;
                    break;
            }

            // This is copied into a final local so the lambda below can capture it.
            final boolean isSingleMenu = isSingle;

            new XPopup.Builder(activity)
                    .hasShadowBg(false) // 去掉半透明背景
                    .atView(anchor)
                    .asAttachList(
                            menu
                            , new int[]{},
                            (position, text) -> handleAction(isSingleMenu, downloadTask, isImage, uploadBean, type, position, text))
                    .show();
        }

        /**
         * Position 0 runs the status action (preview, restart, pause or resume), and position 1
         * asks to delete the record.
         */
        private void handleAction(boolean isSingle, DownloadTask downloadTask, boolean isImage, UploadBean uploadBean, String type, int position, String text) {
            // 只有删除一项时，位置对应删除
            if (isSingle) {
                // In a single-entry menu, a tap at 0 becomes 1 and runs delete.
                position += 1;
            }
            switch (position) {
                case 0: {
                    // A finished image is previewed from its local path. If the file has gone, the
                    // user is offered removal of the record.
                    if (DownloadTask.FINISH == downloadTask.status && isImage) {
                        if (new File(uploadBean.filePath).exists()) {
                            FileOpener.getInstance().openFile(type, uploadBean.filePath);
                        } else {
                            DialogUtil.createDefaultDialog(activity, "提示", "文件不存在,是否移除记录？", "确定", new IDialog.OnClickListener() {
                                @Override
                                public void onClick(IDialog dialog) {
                                    task.remove();
                                    // The current list is reloaded so the removed task's row
                                    // disappears.
                                    loadItems(mode);
                                    dialog.dismiss();
                                }
                            }, "取消", new IDialog.OnClickListener() {
                                @Override
                                public void onClick(IDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        return;
                    }
                    switch (downloadTask.status) {
                        case DownloadTask.NONE:
                        case DownloadTask.ERROR: {
                            //重新上传
                            final Map<String, Object> params = new HashMap<>();
                            params.put("userId", activity.getUserId());
                            params.put("tokenLogin", activity.getLoginToken());
                            params.put("time", activity.getLoginTime());
                            params.put("clientId", "3");
                            params.put("route", "userCenter/account/getUserStorage");
                            ApiClient3.getInstance(activity).post(params, new HttpCallback<FlowBean>() {
                                @Override
                                public void success(FlowBean result) {
                                    if (result != null) {
                                        if (result.list != null) {
                                            FlowBean.Data item = result.list;
                                            // The remaining space is total minus used. For
                                            // example, 100 MB total with 90 MB used leaves 10 MB,
                                            // and an 8.5 MB file needs 10.5 MB, so the restart is
                                            // refused.
                                            long leftFlow = item.total_storage - item.total_used_storage;
                                            File file = new File(uploadBean.filePath);
                                            // 剩余流量需比文件多出2M
                                            if (leftFlow < file.length() + 2L * 1024L * 1024L) {
                                                ToastUtil.show(activity, "流量不足，请前去流量管理购买。");
                                                return;
                                            }
                                            // Runs only for a non-null result with a list. A
                                            // failed query shows its message and leaves the task
                                            // unchanged.
                                            task.restart();
                                        }
                                    }
                                }

                                @Override
                                public void error(int code, String msg) {
                                    ToastUtil.show(activity, msg);
                                }
                            });

                        }
                        break;
                        case DownloadTask.LOADING:
                            //暂停
                            task.pause();
                            // The row is redrawn at once from the same DownloadTask, without
                            // waiting for a callback.
                            updateState(downloadTask);
                            break;
                        case DownloadTask.PAUSE:
                            //继续
                            task.start();
                            // The row is redrawn straight away here as well, as for pause.
                            updateState(downloadTask);
                            break;
                    }


                    break;
                }
                case 1: {
                    //删除
                    DialogUtil.createDefaultDialog(activity, "提示", "确认删除此记录吗？", "确定", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            // Confirming removes the task and reloads the current mode. Cancelling
                            // only closes the dialog.
                            task.remove();
                            loadItems(mode);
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
        }
    }

    /**
     * A per-row listener whose tag is the key from buildTaskKey. It updates its holder only while
     * that holder still carries the same key.
     */
    public class TaskCallback extends DownloadCallback<UploadCompletedBean> {
        public ViewHolder holder;

        public TaskCallback(Object tag, ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(DownloadTask downloadTask) {

        }

        @Override
        public void onProgress(DownloadTask downloadTask) {
            // The check is by reference. A rebind makes a new key String even for the same task
            // and mode, so only the newest callback passes and older ones are skipped.
            if (tag == holder.getTaskKey()) {
                holder.updateState(downloadTask);
            }

        }

        @Override
        public void onError(DownloadTask downloadTask) {
            // An error only prints the stack trace. The row is not redrawn here.
            if (downloadTask.exception != null)
                downloadTask.exception.printStackTrace();
        }

        @Override
        public void onFinish(UploadCompletedBean completedBean, DownloadTask downloadTask) {

            // The listener runs before the reload below, and only if one was set.
            if (finishListener != null) {
                finishListener.onUploadFinished();
            }
            // Always reloads the unfinished list and sets mode to 2, whatever list was showing.
            loadItems(2);
            // Only while the holder still shows this task, as in onProgress.
            if (tag == holder.getTaskKey()) {
                holder.timeView.setText(completedBean.completeTime);
            }

        }

        @Override
        public void onRemove(DownloadTask downloadTask) {
        }
    }
}
