/*
 * Records the screen, together with microphone audio, to a video file. A bound client gets the
 * instance through LocalBinder, then supplies a MediaProjection, a size and a dpi before calling
 * startRecording. That call configures the MediaRecorder, mirrors the screen into the recorder's
 * input surface through a virtual display, and starts a timer whose ticks reach the TickListener
 * as formatted text. stopRecording shuts down the timer, projection, display and recorder, and
 * onDestroy calls it for any recording still running.
 */
package com.velnorel.qzl.ui.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import unnamed.CountTimer;
import unnamed.FileUtil;
import unnamed.TimeFormatter;

public class RecordService extends Service {
    public MediaProjection mediaProjection;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    public TickListener tickListener;       // 计时回调接口
    /**
     * Set only through setVideoParams. Both the recorder and the virtual display read it, along
     * with the size fields, at each start, so call setVideoParams before startRecording.
     */
    public int dpi;
    public boolean recording;
    public int width = 720;
    public int height = 1080;
    public CountTimer timer;
    /**
     * A new path from FileUtil replaces it on every prepare, so it names the latest recording.
     */
    public String outputPath;
    public HandlerThread serviceThread;

    public String getOutputPath() {
        return outputPath;
    }

    public final void startVirtualDisplay() {
        // Needs the surface of an already prepared recorder, which is why startRecording calls
        // prepareRecorder first. Auto-mirror copies the screen into that surface at the given size
        // and dpi.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /** Returns false when the recorder cannot be prepared, for example when its file cannot be written. */
    public final boolean prepareRecorder() {
        // stopRecording releases the recorder and sets it to null, so the next recording builds a
        // new one here.
        if (mediaRecorder == null)
            mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: the sources before the output format, and the format
        // before the output file, the size and the encoders.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        outputPath = FileUtil.getVideoPath();
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 录制的比特率 越小文件越小但画质也越差
        mediaRecorder.setVideoEncodingBitRate(5242880);
        // 录制的帧率 越小文件越小但越卡
        mediaRecorder.setVideoFrameRate(20);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Reset returns the recorder to its idle state, so the next prepare can configure it
            // from scratch.
            mediaRecorder.reset();
            return false;
        }
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setVideoParams(int w, int h, int d) {
        width = w;
        height = h;
        dpi = d;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    // 开始录制
    public boolean startRecording() {
        // Returns false without a projection, while already recording or when the recorder cannot
        // be prepared, so a second start has no effect.
        if (mediaProjection == null || recording)
            return false;
        if (!prepareRecorder())
            return false;
        startVirtualDisplay();
        mediaRecorder.start();
        timer.start();
        recording = true;
        return true;
    }

    public boolean stopRecording() {
        if (!recording)
            return false;
        // The flag is cleared first, so a second stop, including the one in onDestroy, returns
        // false.
        recording = false;
        timer.stop();
        timer.reset();
        try {
            // stop throws a RuntimeException when no valid data was recorded. Every exception is
            // swallowed here so the teardown below still runs.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            mediaRecorder.stop();
        } catch (IllegalStateException e) {
            Log.getStackTraceString(e);
        } catch (RuntimeException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        // A stopped projection cannot be restarted, so a later recording needs a new one passed in
        // through setMediaProjection.
        mediaProjection.stop();
        mediaRecorder.reset();
        virtualDisplay.release();
        mediaRecorder.release();
        mediaRecorder = null;
        return true;
    }


    /**
     * 实现IBinder接口，返回一个本地服务
     */
    public class LocalBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder returns the service object itself, so clients call it directly and must run
        // in the same process.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceThread = new HandlerThread("service_thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        recording = false;
        mediaRecorder = new MediaRecorder();
        timer = new CountTimer(1000L) {
            @Override
            public void onTick(long elapsed) {
                if (tickListener != null) {
                    tickListener.onTick(TimeFormatter.format(elapsed));
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // A recording still running ends here, and the recorder and thread are let go.
        stopRecording();
        // A recorder is still present here only when no recording was running, for example the one
        // created in onCreate or one left reset after a failed prepare.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        serviceThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read.
        return START_STICKY;
    }

    public interface TickListener {
        void onTick(String time);
    }
}
