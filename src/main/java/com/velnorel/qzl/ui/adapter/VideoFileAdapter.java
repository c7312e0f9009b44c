/*
 * Binds each VideoEntry to an item_file_list row by loading a thumbnail from the entry's path,
 * marking its selection state and showing its name, a formatted file size and its modification
 * date and time.
 */
package com.velnorel.qzl.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CommonUtil;
import unnamed.ImageLoader2;
import unnamed.VideoEntry;

public class VideoFileAdapter extends BaseQuickAdapter<VideoEntry, BaseViewHolder> {

  public VideoFileAdapter() {
    super(R.layout.item_file_list);
  }

  @Override public void convert(BaseViewHolder helper, VideoEntry item) {
    ImageView img = helper.getView(R.id.img_fileList_img);
    ImageLoader2.loadImageDefault(item.getPath(), img);
    ImageView select = helper.getView(R.id.img_fileList_select);
    // setSelected only changes the view's selected state, so the mark shows only if the view's
    // drawable has a selected state.
    select.setSelected(item.selected);
    helper.setText(R.id.tv_fileList_name, item.getName());
    helper.setText(R.id.tv_fileList_size, CommonUtil.formatFileSize(item.getSize()));
    // A new formatter is built on every bind and uses the device's default time zone. The long
    // literal keeps the product in long arithmetic, so a stored value of 60 becomes 60000 ms after
    // the epoch.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // the stored time is in seconds
    String dateTime = sdf.format(new Date(item.getModifiedTime() * 1000L));
    helper.setText(R.id.tv_fileList_time, dateTime);
  }
}
