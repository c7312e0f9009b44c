/*
 * Offers five entry points for picking files and relays whichever list a child screen returns.
 * Video, audio and document taps open FileListActivity with fileType 1, 2 or 3, images go through
 * ImageFolderActivity, and the all-files option goes through AllFileActivity, each launched with
 * request code 105. onActivityResult copies the child's FilePathList into its own RESULT_OK result
 * and finishes, so the caller gets the paths unchanged.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import java.util.ArrayList;

/**
 * @description: 文件选择页面 Activity
 */
public class FileSelectActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_select;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initView(View v) {
        setTitle("选择文件", false);

        ImmersionBar.with(this).titleBar(R.id.base_view).init();

        findView(R.id.ll_fileSelect_image).setOnClickListener(this);
        findView(R.id.ll_fileSelect_video).setOnClickListener(this);
        findView(R.id.ll_fileSelect_music).setOnClickListener(this);
        findView(R.id.ll_fileSelect_doc).setOnClickListener(this);
        findView(R.id.ll_fileSelect_all).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // No fileType is sent for images; the folder screen opens instead of FileListActivity.
            case R.id.ll_fileSelect_image: {
                openActivityForResult(ImageFolderActivity.class, null, 105);
            }
            break;
            case R.id.ll_fileSelect_video: {
                bundle.putInt("fileType", 1);
                openActivityForResult(FileListActivity.class, bundle, 105);
            }
            break;
            case R.id.ll_fileSelect_music: {
                bundle.putInt("fileType", 2);
                openActivityForResult(FileListActivity.class, bundle, 105);
            }
            break;
            case R.id.ll_fileSelect_doc: {
                bundle.putInt("fileType", 3);
                openActivityForResult(FileListActivity.class, bundle, 105);
            }
            break;
            case R.id.ll_fileSelect_all: {
                openActivityForResult(AllFileActivity.class, null, 105);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the child is cancelled or returns no data, this screen stays open and returns
        // nothing.
        if (resultCode == RESULT_OK && data != null) {
            // 选择文件结果
            if (requestCode == 105) {
                // 选择文件结果
                ArrayList<String> filePathList = data.getStringArrayListExtra("FilePathList");
                Intent intent = new Intent();
                intent.putStringArrayListExtra("FilePathList", filePathList);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
