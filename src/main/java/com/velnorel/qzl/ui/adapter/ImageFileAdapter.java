/*
 * Renders image entries in the shared file-list row: a thumbnail loaded from the path, a selection
 * mark driven by the item's isSelect flag, and the file's name, size and last-modified time read
 * from disk at bind time.
 */
package com.velnorel.qzl.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.ImageFileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CommonUtil;
import unnamed.ImageLoader2;

/**
 * 图片列表   适配器
 */
public class ImageFileAdapter extends BaseQuickAdapter<ImageFileBean, BaseViewHolder> {
    public ImageFileAdapter() {
        super(R.layout.item_file_list);
    }

    @Override
    public void convert(BaseViewHolder helper, ImageFileBean item) {
        ImageView ivImg = helper.getView(R.id.img_fileList_img);
        ImageView ivSelect = helper.getView(R.id.img_fileList_select);
        // This only sets the view's selected state. After the flag changes, the row must be
        // rebound before it shows the new state.
        ivSelect.setSelected(item.isSelect);
        ImageLoader2.loadImageDefault(item.filePath,ivImg);
        File file = new File(item.filePath);
        helper.setText(R.id.tv_fileList_name,file.getName());
        helper.setText(R.id.tv_fileList_size, CommonUtil.formatFileSize(file.length()));
        // These values are read from disk on every bind, so a deleted file shows size 0 and the
        // epoch time.
        helper.setText(R.id.tv_fileList_time,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified())));
    }
}
