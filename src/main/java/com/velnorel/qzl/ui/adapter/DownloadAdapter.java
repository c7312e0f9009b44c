/*
 * Lists one user's download tasks in a RecyclerView. loadTasks(state) fills items: state 2 takes
 * all tasks, removing records that have no file path, and state 1 takes finished tasks; both keep
 * only this userId and reverse the order. Each bind registers on the task's TaskWrapper a
 * DownloadCallback keyed "state_tag" and a LogDownloadListener, and unRegister removes the keys
 * for both states. A row's more button opens a menu built from the task status, and the chosen
 * entry starts, pauses, restarts, previews or removes the task. A finished download shows a toast,
 * notifies finishListener and reloads state 2.
 */
package com.velnorel.qzl.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.DownloadExtra;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CommonUtil;
import unnamed.DownloadCenter;
import unnamed.DownloadListener;
import unnamed.DownloadTask;
import unnamed.FileOpener;
import unnamed.LogDownloadListener;
import unnamed.TaskUtils;
import unnamed.TaskWrapper;
import unnamed.ToastUtil;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    public LayoutInflater inflater;
    public NumberFormat percentFormat;
    public List<TaskWrapper> items;
    public int state;
    public DownloadFinishListener finishListener;
    public BaseActivity activity;
    public String userId;

    public DownloadAdapter(BaseActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
        // The percent format multiplies by 100 and keeps at least two decimals, so a fraction of
        // 0.5 is shown as 50.00% in the usual locale form.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The shared FileOpener gets this activity so that the preview choice in the row menu can
        // open files.
        FileOpener.getInstance().setActivity(activity);
    }

    public final String buildTaskKey(TaskWrapper task) {
        // Example: state 2 and tag "abc" give "2_abc"; the "1_" and "2_" prefixes are what
        // unRegister removes.
        return state+"_"+task.downloadTask.tag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_download_list, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskWrapper wrapper = items.get(position);
        String taskKey = buildTaskKey(wrapper);
        // Callbacks are registered on every bind, and each one is tied to this holder and this
        // key; the extra LogDownloadListener is also added.
        wrapper.register(new DownloadCallback(taskKey, holder));
        wrapper.register(new LogDownloadListener());

        holder.setTaskKey(taskKey);
        holder.setTask(wrapper);
        holder.bindTask(wrapper.downloadTask);
    }

    @Override
    public int getItemCount() {
        // items is null until the first loadTasks call, so the list starts empty.
        return items == null ? 0 : items.size();
    }

    public void loadTasks(int state) {
        // state is stored before the branches, so a value other than 1 or 2 leaves items unchanged
        // but still triggers notifyDataSetChanged below.
        this.state = state;
        if(state == 2){
            // drop records without a file path, keep this user's tasks that have one
            List<TaskWrapper> list = TaskUtils.restoreTasks(DownloadCenter.getInstance().getAll());
            List<TaskWrapper> userTasks=new ArrayList<>();
            for(int i=0;i<list.size();i++){
                DownloadTask task = list.get(i).downloadTask;
                DownloadExtra extra = (DownloadExtra)task.extra;
                if(extra!=null){
                    if(CommonUtil.isEmpty(task.filePath)){
                        // The record is removed, but the loop goes on; the empty path also fails
                        // the check below, so the record is never added to userTasks.
                        list.get(i).remove(true);
                    }
                    // extra.userId must be non-null, or this comparison throws.
                    if(extra.userId.equals(userId) && !CommonUtil.isEmpty(task.filePath)){
                        userTasks.add(list.get(i));
                    }
                }
            }
            // Rows appear in the reverse of the order that restoreTasks returns.
            Collections.reverse(userTasks);
            items = userTasks;
        }
        if (state == 1) {
            List<TaskWrapper> userTasks=new ArrayList<>();
            List<TaskWrapper> list = TaskUtils.restoreTasks(DownloadCenter.getInstance().getFinished());
            for(int i=0;i<list.size();i++){
                DownloadExtra extra = (DownloadExtra) list.get(i).downloadTask.extra;
                // Unlike state 2, finished tasks are not checked for an empty file path.
                if(extra!=null && extra.userId.equals(userId)){
                    userTasks.add(list.get(i));
                }
            }
            Collections.reverse(userTasks);
            items = userTasks;
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the row callbacks of both list states off every task, so that no task holds the
     * screen once it is gone.
     */
    public void unRegister() {
        for (TaskWrapper task : TaskUtils.restoreTasks(DownloadCenter.getInstance().getAll())) {
            // Both prefixes are removed because a holder may have been bound while either list
            // state was shown.
            task.unRegister("1_" + task.downloadTask.tag);
            task.unRegister("2_" + task.downloadTask.tag);
        }
    }

    public void setDownloadFinish(DownloadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface DownloadFinishListener {
        void onFinished();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView fileTypeIcon;
        public final TextView stateText;
        public final TextView nameText;
        public final ImageView moreButton;
        public final TextView progressText;
        public TaskWrapper task;
        public String taskKey;
        /**
         * Index 0 is the file icon, 1 html, 2 video and 3 music; bindTask chooses the index from
         * the task type.
         */
        public int[] typeIcons = new int[]{R.drawable.im_file, R.drawable.im_html,
                R.drawable.im_video, R.drawable.im_music};
        public final View itemView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.fileTypeIcon = itemView.findViewById(R.id.img_itemDownloadList_fileType);
            this.stateText = itemView.findViewById(R.id.tv_itemDownloadList_state);
            this.nameText = itemView.findViewById(R.id.tv_itemDownloadList_name);
            this.moreButton = itemView.findViewById(R.id.img_itemDownloadList_more);
            this.progressText = itemView.findViewById(R.id.tv_itemDownloadList_progress);

            // This field hides the base class itemView with the inner view_itemDownloadList view,
            // which the more menu uses as its anchor.
            this.itemView = itemView.findViewById(R.id.view_itemDownloadList);

            moreButton.setOnClickListener(this);
        }

        public String getTaskKey() {
            return taskKey;
        }

        public void bindTask(DownloadTask task) {
            String fileType = "";
            int iconIndex = 0;
            // extra is assumed to be a non-null DownloadExtra; loadTasks keeps only tasks that
            // have one. An unknown type leaves the label empty and the icon at index 0.
            switch (((DownloadExtra) task.extra).type) {
                case "upload-evidence-file":
                case "download-evidence-file":
                    fileType = "文件存证";
                    iconIndex = 0;
                    break;
                case "upload-scene-sound":
                    fileType = "现场录音";
                    iconIndex = 3;
                    break;
                case "upload-telephone-sound":
                    fileType = "电话录音";
                    iconIndex = 3;
                    break;
                case "upload-copyright-file":
                case "download-copyright-file":
                    fileType = "版权存证";
                    iconIndex = 0;
                    break;
                case "upload-sc-video":
                case "upload-screen-video":
                case "download-screen-video":
                    fileType = "录屏存证";
                    iconIndex = 2;
                    break;
                case "upload-image-file":
                case "download-image-file":
                    fileType = "网页存证";
                    iconIndex = 1;
                    break;
                case "upload-camera-video":
                case "download-camera-video":
                case "download-sc-video":
                    fileType = "录像存证";
                    iconIndex = 2;
                    break;
            }
            fileTypeIcon.setImageResource(typeIcons[iconIndex]);
            stateText.setText(fileType);
            nameText.setText(task.fileName);
            String statusText = "";
            // A status not listed leaves the text empty. Example: LOADING with fraction 0.4567
            // shows the loading label followed by 45.67%.
            switch (task.status) {
                case DownloadTask.NONE:
                case DownloadTask.PAUSE://暂停
                    statusText = "下载暂停 " + percentFormat.format(task.fraction);
                    break;
                case DownloadTask.FINISH://下载完成
                    statusText = "下载完成";
                    break;
                case DownloadTask.WAITING:
                    // The percentage is added only once some progress exists, so a fresh waiting
                    // task shows the label alone.
                    statusText = "等待下载 " + (task.fraction > 0 ? percentFormat.format(task.fraction) : "");
                    break;
                case DownloadTask.LOADING:
                    statusText = "下载中 " + percentFormat.format(task.fraction);
                    break;
                case DownloadTask.ERROR:
                    statusText = "下载错误 " + percentFormat.format(task.fraction);
                    break;
            }
            progressText.setText(statusText);
        }

        public void setTaskKey(String taskKey) {
            this.taskKey = taskKey;
        }

        public void setTask(TaskWrapper task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_itemDownloadList_more:
                    showMoreMenu(itemView, task.downloadTask);
                    break;
                default:
                    break;
            }
        }

        public final void showMoreMenu(View anchor, DownloadTask task) {
            String filePath = task.filePath;
            // The type is the text after the last dot: "/a/b.mp4" gives "mp4". With no dot,
            // lastIndexOf returns -1 and the whole path is used.
            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
            boolean canPreview = CommonUtil.canPreview(fileType);

            String[] menu = null;
            boolean isOnlyDelete = false;
            // Every menu has either [action, delete] or delete alone; delete alone is used for
            // WAITING and for FINISH when the file cannot be previewed, and isOnlyDelete records
            // which layout was built.
            switch (task.status) {
                case DownloadTask.NONE:
                    isOnlyDelete = false;
                    menu = new String[]{" 继续            ", " 删除            "};
                    break;
                case DownloadTask.WAITING:
                    isOnlyDelete = true;
                    menu = new String[]{" 删除            "};
                    break;
                case DownloadTask.PAUSE:
                    isOnlyDelete = false;
                    menu = new String[]{" 继续            ", " 删除            "};
                    break;
                case DownloadTask.FINISH:
                    if (canPreview) {
                        isOnlyDelete = false;
                        menu = new String[]{" 预览            ", " 删除            "};

                    } else {
                        isOnlyDelete = true;
                        menu = new String[]{" 删除            "};
                    }
                    break;
                case DownloadTask.LOADING:
                    isOnlyDelete = false;
                    menu = new String[]{" 暂停            ", " 删除            "};
                    break;
                case DownloadTask.ERROR:
                    isOnlyDelete = false;
                    menu = new String[]{" 重新下载         ", " 删除            "};
                    break;
            }
            // A final copy is needed because the lambda below captures it.
            boolean finalIsOnlyDelete = isOnlyDelete;
            new XPopup.Builder(activity)
                    .hasShadowBg(false)
                    .atView(anchor)
                    .asAttachList(menu, new int[]{}, (position, text) -> handleMenuChoice(finalIsOnlyDelete, task, canPreview, fileType, position, text))
                    .show();
        }

        private void handleMenuChoice(boolean isOnlyDelete, DownloadTask task, boolean canPreview, String fileType, int position, String text) {
            if (isOnlyDelete) {
                // the menu holds only the delete entry, shift it to the delete index
                position = position + 1;
            }
            // After the shift, 0 always means the first action entry (preview, resume, pause or
            // redownload) and 1 always means delete.
            switch (position) {
                case 0:
                    // Preview is taken only under the same conditions that put a preview entry in
                    // the menu; any other status falls to the action switch.
                    if (DownloadTask.FINISH == task.status && canPreview) {
                        //预览
                        if (new File(task.filePath).exists()) {
                            FileOpener.getInstance().openFile(fileType, task.filePath);
                        } else {
                            // If a finished file is gone from disk, the user may remove the
                            // record, and the current list state is then reloaded.
                            DialogUtil.createDefaultDialog(activity, "提示", "文件不存在,是否移除记录？", "确定", new IDialog.OnClickListener() {
                                @Override
                                public void onClick(IDialog dialog) {
                                    // ViewHolder.this.task is the TaskWrapper that runs the
                                    // actions; the task parameter is only the DownloadTask used
                                    // for status and path.
                                    ViewHolder.this.task.remove(true);
                                    loadTasks(state);
                                    dialog.dismiss();
                                }
                            }, "取消", new IDialog.OnClickListener() {
                                @Override
                                public void onClick(IDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        switch (task.status) {
                            case DownloadTask.NONE:
                            case DownloadTask.PAUSE:
                                //下载
                                ViewHolder.this.task.start();
                                // Rebinding updates the status text at once instead of waiting for
                                // a progress callback.
                                bindTask(task);
                                break;
                            case DownloadTask.LOADING:
                                //暂停
                                ViewHolder.this.task.pause();
                                bindTask(task);
                                break;
                            case DownloadTask.ERROR:
                                //重新下载
                                ViewHolder.this.task.restart();
                                // A restart does not rebind the row here.
                                break;
                        }
                    }
                    break;
                case 1:
                    //移除记录
                    DialogUtil.createDefaultDialog(activity, "提示", "确认删除此记录吗？", "确定", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            ViewHolder.this.task.remove(true);
                            // Reloading the current state rebuilds items, so the removed record
                            // disappears from the list.
                            loadTasks(state);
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

    /**
     * The tag passed to super is the key built by buildTaskKey at bind time; onProgress uses it to
     * tell whether the holder still shows this task.
     */
    public class DownloadCallback extends DownloadListener {
        public ViewHolder holder;

        public DownloadCallback(Object tag, ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onFinish(File file, DownloadTask task) {
            ToastUtil.show(activity, "下载完成:" + task.filePath);
            if (DownloadAdapter.this.finishListener != null) {
                DownloadAdapter.this.finishListener.onFinished();
            }
            // The state-2 list is reloaded whatever state is shown, and state becomes 2.
            DownloadAdapter.this.loadTasks(2);
        }

        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onError(DownloadTask task) {
            if (task.exception != null) task.exception.printStackTrace();
        }

        @Override
        public void onRemove(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task) {
            // This is a reference comparison: it matches only while the holder still holds the
            // same String object that was set at bind. A holder rebound to another task has a
            // different key object, so its row is left alone.
            if (tag == holder.getTaskKey()) {
                holder.bindTask(task);
            }
        }
    }
}
