/*
 * Lists not-yet-uploaded records, mapping each task type to a Chinese label and an icon, and
 * showing the start time without its year and the file name. Taps on the row's more icon go to the
 * owner through the child-click listener.
 */
package com.velnorel.qzl.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.UnUploadBean;

/**
 * 未上传列表-详情-列表
 */
public class UnUploadDetailAdapter extends BaseQuickAdapter<UnUploadBean, BaseViewHolder> {
    /**
     * The icon order is 0 video, 1 music, 2 file, matching the iconPos values chosen in convert.
     */
    public int[] fileIcons = {R.drawable.im_video, R.drawable.im_music, R.drawable.im_file};

    public UnUploadDetailAdapter() {
        super(R.layout.item_un_upload_detail);
    }

    @Override
    public void convert(BaseViewHolder helper, UnUploadBean item) {
        String state = "";
        // A task type not matched below keeps an empty label and index 0, the video icon.
        int iconPos = 0;
        switch (item.taskType) {
            case "upload-screen-video":
                //录屏存证
                state = "录屏存证";
                iconPos = 0;
                break;
            case "upload-camera-video":
                //录像存证
                state = "录像存证";
                iconPos = 0;
                break;
            case "upload-telephone-sound":
                //电话录音
                state = "电话录音";
                iconPos = 1;
                break;
            case "upload-scene-sound":
                //现场录音
                state = "现场录音";
                iconPos = 1;
                break;
            case "upload-evidence-file":
                //文件存证
                state = "文件存证";
                iconPos = 2;
                break;
        }

        helper.setImageResource(R.id.img_itemUnUploadDetail_fileType, fileIcons[iconPos]);
        helper.setText(R.id.tv_itemUnUploadDetail_state, state);
        String startTime = item.startTime;
        // This drops everything up to the first hyphen, as in the order list, so a leading year is
        // removed.
        helper.setText(R.id.tv_itemUnUploadDetail_time, startTime.substring(startTime.indexOf("-") + 1));
        helper.setText(R.id.tv_itemUnUploadDetail_name, item.fileName);
        helper.addOnClickListener(R.id.img_itemUnUploadDetail_more);
    }
}
