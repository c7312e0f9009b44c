/*
 * Shows each image folder as its cover image and a label of its name and count. For example, a
 * folder "Camera" holding 12 images reads "Camera (12)".
 */
package com.velnorel.qzl.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;

import unnamed.ImageFolder;
import unnamed.ImageLoader2;

/**
 * 图片文件夹选择
 */
public class ImageFolderAdapter extends BaseQuickAdapter<ImageFolder, BaseViewHolder> {
    public ImageFolderAdapter() {
        super(R.layout.item_image_folder);
    }

    @Override
    public void convert(BaseViewHolder helper, ImageFolder item) {
        ImageView ivImg = helper.getView(R.id.img_imageFolder_img);
        ImageLoader2.loadImageDefault(item.getCoverPath(), ivImg);
        helper.setText(R.id.tv_imageFolder_name, item.getName() + " (" + item.getCount() + ")");
    }
}
