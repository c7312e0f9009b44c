package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.ui.widget.VideoView;

/**
 * 视频播放
 */

public class VideoPlayActivity extends BaseActivity {

    public String videoUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        // initView and initData both read this value, so handleExtras must store it before either
        // of them runs.
        videoUrl = bundle.getString("url");
    }

    @Override
    public void initView(View parentView) {
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        setTitle(videoUrl.substring(videoUrl.lastIndexOf("/") + 1), false);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        ((VideoView) findViewById(R.id.video_view)).setVideoPath(videoUrl);
    }

    @Override
    public void widgetClick(View v) {

    }
}
