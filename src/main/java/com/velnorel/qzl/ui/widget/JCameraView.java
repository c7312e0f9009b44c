/*
 * Manages a camera preview with a MediaRecorder on one SurfaceView inside a frame layout, with two
 * buttons added in code. The host must call onResume and onPause to open and free the camera. The
 * surface callbacks start and stop the preview as the surface comes and goes. Whether the recorder
 * field is null is the only recording state: the record button toggles on it, and the back button
 * is ignored while it is set. Results and failures go out through the listener fields.
 */
package com.velnorel.qzl.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera screen's recorder: a preview of the back camera, a record button (first tap starts,
 * second tap stops) and a back button. It records with MediaRecorder into the given folder and
 * reports the file and its first frame; the start and end times are kept as "yyyy-MM-dd HH:mm:ss".
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    public final SurfaceView surfaceView;
    public final TextView recordButton;
    public final TextView backButton;
    public Activity activity;
    public String saveVideoPath;
    /**
     * Defaults to 2,000,000 bits per second, that is 2 Mbit/s.
     */
    public int mediaQuality = 2000000;
    public ErrorListener errorListener;
    public JCameraListener jCameraListener;
    public ClickListener leftClickListener;
    public Camera camera;
    /**
     * Non-null exactly while a recording runs; releaseRecorder sets it back to null.
     */
    public MediaRecorder recorder;
    public String videoPath;
    public String startTime;
    public String endTime;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        // The preview can only start once the surface exists, so the callbacks here start it if
        // the camera is already open.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recordButton = button(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecord();
            } else {
                stopRecord();
            }
        });
        backButton = button(context, Gravity.BOTTOM | Gravity.START);
        backButton.setText("返回");
        backButton.setOnClickListener(v -> {
            // Back clicks during a recording are dropped, so the recording must be stopped first.
            if (recorder == null && leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
    }

    private TextView button(Context context, int gravity) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFF0282FF);
        // 16 dp converted to pixels. For example, at density 2.0 this is 32 px, with 16 px of
        // vertical padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        // The bottom margin is double the others, lifting the buttons off the screen edge.
        params.setMargins(pad, pad, pad, pad * 2);
        addView(button, params);
        return button;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setTip(String tip) {
        recordButton.setText(tip);
    }

    /** The screen that shows the view; its permissions decide whether sound can be recorded. */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /** The video bit rate in bits per second. */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /** Opens the back camera and shows its preview. */
    public void onResume() {
        // Repeated onResume calls do not open the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and throws a RuntimeException when
            // the camera cannot be opened, which the catch below reports.
            camera = Camera.open();
            // Rotates the preview 90 degrees for a portrait screen; the orientation hint in
            // startRecord uses the same 90.
            camera.setDisplayOrientation(90);
            // If the surface is not ready yet, surfaceCreated starts the preview later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                startPreview(surfaceView.getHolder());
            }
        } catch (RuntimeException e) {
            camera = null;
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    /** Ends a running recording without a result and frees the camera. */
    public void onPause() {
        // The recorder goes first because it holds the unlocked camera. The partial file is left
        // in place and no listener is told.
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    private void startRecord() {
        if (camera == null) {
            return;
        }
        // The audio permission is only checked when setContext was called; without an activity the
        // check is skipped.
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
            return;
        }
        // setSaveVideoPath must have been called: a null path makes this constructor throw. The
        // mkdirs result is not checked.
        File dir = new File(saveVideoPath);
        dir.mkdirs();
        // The millisecond clock in the name gives each recording its own file in the folder.
        videoPath = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4").getPath();
        Camera.Parameters parameters = camera.getParameters();
        // This is null on devices without separate video sizes, so the preview size is used
        // instead.
        Camera.Size size = parameters.getPreferredPreviewSizeForVideo();
        if (size == null) {
            size = parameters.getPreviewSize();
        }
        recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can take it. The setters that
            // follow keep the order MediaRecorder requires: sources, then output format, then
            // encoders, size and file, then prepare and start.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(size.width, size.height);
            recorder.setVideoEncodingBitRate(mediaQuality);
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Releasing relocks the camera and clears the recorder, so the button returns to start
            // mode.
            releaseRecorder();
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        // The start time is set only after start succeeds, so a failed start keeps the previous
        // value.
        startTime = now();
        recordButton.setText("点击结束录像");
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded (stopped at once): the file is not usable.
            releaseRecorder();
            new File(videoPath).delete();
            recordButton.setText("点击开始录像");
            return;
        }
        // After a normal stop, releaseRecorder hands the camera back for preview.
        releaseRecorder();
        endTime = now();
        recordButton.setText("点击开始录像");
        if (jCameraListener != null) {
            // The bitmap can be null when no frame could be read.
            jCameraListener.recordSuccess(videoPath, firstFrame(videoPath));
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // The camera is relocked only after the recorder is released, so the app can drive the
            // preview again.
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The retriever picks the frame. Any RuntimeException, such as an unreadable file,
            // gives null instead.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Errors from release are ignored, so a failure here never hides the frame already
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String now() {
        // A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
        // Locale.US keeps the digits in ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera is not open yet, onResume starts the preview once it is.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open until onPause.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
