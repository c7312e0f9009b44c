/*
 * Binds evidence records to item_evidence_detail rows. The record type selects a category label
 * and one of four icons, require_status selects an appraisal label, and the two are joined as
 * "category | status" next to the date and name. The more icon is registered as a child click
 * view, so taps reach the adapter's item child click listener.
 */
package com.velnorel.qzl.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.EvidenceListBean;

public class EvidenceDetailAdapter extends BaseQuickAdapter<EvidenceListBean.Data, BaseViewHolder> {

    public EvidenceDetailAdapter() {
        super(R.layout.item_evidence_detail);
    }

    /**
     * Index 0 is the file icon, 1 html, 2 video and 3 music; the same mapping is used for download
     * rows.
     */
    public int[] typeIcons = new int[]{R.drawable.im_file, R.drawable.im_html,
            R.drawable.im_video, R.drawable.im_music
    };

    @Override
    public void convert(BaseViewHolder holder, EvidenceListBean.Data item) {
        String fileType = "";
        int iconIndex = 0;
        // A type not listed leaves the category label empty and uses the file icon at index 0.
        switch (item.type) {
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

        String require = "";
        // Only 1 to 4 have labels; any other value leaves the status empty, so the text ends in "
        // | " with nothing after it.
        switch (item.require_status) {
            case 1:
                require = "未鉴定";
                break;
            case 2:
                require = "鉴定中";
                break;
            case 3:
                require = "已鉴定";
                break;
            case 4:
                require = "鉴定失败";
                break;
        }

        holder.setImageResource(R.id.img_itemEvidenceDetail_fileType, typeIcons[iconIndex]);
        holder.setText(R.id.tv_itemEvidenceDetail_state, fileType + " | " + require);
        holder.setText(R.id.tv_itemEvidenceDetail_time, item.date_added);
        holder.setText(R.id.tv_itemEvidenceDetail_name, item.name);

        // The view id is registered so that taps on the more icon go to the item child click
        // listener rather than to the row's own click.
        holder.addOnClickListener(R.id.img_itemEvidenceDetail_more);
    }
}
