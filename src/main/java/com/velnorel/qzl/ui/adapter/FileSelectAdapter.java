/*
 * Binds one file path per row: a fixed file icon, the file's name, its size formatted by
 * CommonUtil and its last-modified date, with clicks on the row's more button passed to the owner.
 */
package com.velnorel.qzl.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CommonUtil;

/**
 * 文件选择
 */
public class FileSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public FileSelectAdapter() {
        super(R.layout.item_file_select);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        ImageView ivType = helper.getView(R.id.img_fileSelect_fileType);
        TextView tvName = helper.getView(R.id.tv_fileSelect_name);
        TextView tvState = helper.getView(R.id.tv_fileSelect_state);
        TextView tvTime = helper.getView(R.id.tv_fileSelect_time);
        // BaseQuickAdapter reports taps on this view through its child-click listener, not the
        // row's item click.
        helper.addOnClickListener(R.id.tv_fileSelect_more);

        File file = new File(item);
        String name = file.getName();
        ivType.setImageResource(R.drawable.im_file);
        tvName.setText(name);
        tvState.setText(CommonUtil.formatFileSize(file.length()));
        // The pattern has no time part and ends in a space. A missing file gives length 0 and
        // lastModified 0, so it shows size 0 and the epoch date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        tvTime.setText(format.format(new Date(file.lastModified())));
    }
}
