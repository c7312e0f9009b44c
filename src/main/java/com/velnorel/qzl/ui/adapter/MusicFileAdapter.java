/*
 * Renders audio entries in the shared file-list row: a cover image, a selection mark from the
 * item's selected flag, and the name, size and last-modified time.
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
import unnamed.ImageLoader2;
import unnamed.MusicFileBean;

/**
 * 音频 文件列表  适配器
 */
public class MusicFileAdapter extends BaseQuickAdapter<MusicFileBean, BaseViewHolder> {
    public MusicFileAdapter() {
        super(R.layout.item_file_list);
    }

    @Override
    public void convert(BaseViewHolder helper, MusicFileBean item) {
        ImageView ivImg = helper.getView(R.id.img_fileList_img);
        ImageLoader2.loadImageDefault(item.getCoverPath(), ivImg);
        ImageView ivSelect = helper.getView(R.id.img_fileList_select);
        ivSelect.setSelected(item.selected);
        helper.setText(R.id.tv_fileList_name, item.getName());
        // The size comes from the bean, while the time below is read from the file on disk at bind
        // time.
        helper.setText(R.id.tv_fileList_size, CommonUtil.formatFileSize(item.getSize()));
        helper.setText(R.id.tv_fileList_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(item.getPath()).lastModified())));
    }
}
