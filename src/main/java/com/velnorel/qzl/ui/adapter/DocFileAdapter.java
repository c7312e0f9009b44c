/*
 * Binds DocFileBean items to item_file_list rows. The icon and the selection state come from the
 * bean, while the name, size and modification time are read from the file at item.path on every
 * bind.
 */
package com.velnorel.qzl.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CommonUtil;
import unnamed.DocFileBean;

public class DocFileAdapter extends BaseQuickAdapter<DocFileBean, BaseViewHolder> {

    public DocFileAdapter() {
        super(R.layout.item_file_list);
    }

    @Override
    public void convert(BaseViewHolder holder, DocFileBean item) {
        holder.setImageResource(R.id.img_fileList_img, item.iconRes);
        ImageView selectIcon = holder.getView(R.id.img_fileList_select);
        // The selected state switches the icon's drawable; a change to item.selected shows only
        // after the row is bound again.
        selectIcon.setSelected(item.selected);
        File file = new File(item.path);
        holder.setText(R.id.tv_fileList_name, file.getName());
        holder.setText(R.id.tv_fileList_size, CommonUtil.formatFileSize(file.length()));
        // File.length and File.lastModified return 0 for a missing file, so such a row shows a
        // size of 0 and the epoch time in the device's time zone.
        holder.setText(R.id.tv_fileList_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified())));
    }
}
