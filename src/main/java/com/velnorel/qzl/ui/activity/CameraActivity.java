/*
 * Records a video in a full-screen, portrait JCameraView and returns the file path and the
 * recording's start and end times to the caller with RESULT_OK. Window flags and orientation are
 * set when the layout id is requested. The view is configured in initView, listeners are attached
 * in initListeners, and onResume/onPause pass the lifecycle on to the camera view.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.ui.widget.JCameraView;

import unnamed.AppDirs;

/**
 * 摄像页面
 */
public class CameraActivity extends BaseActivity {

    public JCameraView cameraView;

    @Override
    public int getLayoutId() {
        // Full-screen mode and portrait orientation are applied inside getLayoutId, so they run
        // whenever the base class asks for the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_camera;
    }

    @Override
    public void handleExtras(Bundle params) {
        super.handleExtras(params);
    }

    @Override
    public void initView(View v) {
        cameraView = findViewById(R.id.jcv_camera_view);
        // Recorded files are written under AppDirs.videoDir.
        cameraView.setSaveVideoPath(AppDirs.videoDir);
        cameraView.setTip("点击开始录像");
        cameraView.setContext(this);
        cameraView.setMediaQuality(2000000);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        cameraView.setErrorLisenter(new ErrorListener() {
            // A camera error closes the screen without setting a result, while an audio permission
            // error only shows a toast and keeps the screen open.
            @Override
            public void onError() {
                //错误监听
                finish();
            }

            @Override
            public void AudioPermissionError() {
                showToast("给点权限可以吗?");
            }
        });

        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void recordSuccess(String path, Bitmap firstFrame) {
                // Start and end times are read from the view after recording finishes and are sent
                // as string extras next to the path.
                String start = cameraView.getStartTime();
                String stop = cameraView.getEndTime();

                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("startTime", start);
                intent.putExtra("endTime", stop);

                setResult(RESULT_OK, intent);
                finish();
            }


        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Leaving by the left button sets no result, so the caller receives
                // RESULT_CANCELED.
                finish();
            }
        });

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        View decorView = getWindow().getDecorView();
        // Keeps the screen on while recording and hides the status and navigation bars;
        // IMMERSIVE_STICKY lets them reappear briefly on a swipe. This setup is repeated on each
        // onStart.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.onPause();
    }
}
