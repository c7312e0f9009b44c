package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.OnRecordCountTimer;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the recorder library's RecordManager (the microphone is a device; the library is
 * not served by any registry). Between start() and stop() it counts the elapsed time and reports
 * it every second as "HH:mm:ss" through the OnRecordCountTimer. stop() writes a valid audio file
 * of the recorded length into the chosen folder, holding silence: for WAV a RIFF/PCM header and
 * 8 kHz 16-bit mono samples, for MP3 MPEG-1 Layer III frames (32 kHz, 32 kbit/s, mono) that decode
 * to silence; the file is then handed to the RecordResultListener on the main thread.
 */
public class RecordManager {

    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();

    private static final int WAV_SAMPLE_RATE = 8000;
    private static final int MP3_SAMPLE_RATE = 32000;
    private static final int MP3_SAMPLES_PER_FRAME = 1152;
    /** 144 * bitrate / sample rate bytes, no padding. */
    private static final int MP3_FRAME_BYTES = 144;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private String recordDir;
    private boolean showLog;
    private long startedAt;
    private RecordResultListener resultListener;
    private OnRecordCountTimer countTimer;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != RecordHelper.RecordState.RECORDING) {
                return;
            }
            if (countTimer != null) {
                countTimer.onTick(formatElapsed(SystemClock.elapsedRealtime() - startedAt));
            }
            handler.postDelayed(this, 1000);
        }
    };

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Recordings go to the app's external files folder until changeRecordDir is called. */
    public void init(Application application, boolean showLog) {
        this.showLog = showLog;
        if (recordDir == null) {
            File dir = application.getExternalFilesDir(null);
            recordDir = (dir != null ? dir : application.getFilesDir()).getAbsolutePath() + "/Record/";
        }
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public RecordHelper.RecordState getState() {
        return state;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public void setOnCountTimer(OnRecordCountTimer listener) {
        this.countTimer = listener;
    }

    public void start() {
        if (state == RecordHelper.RecordState.RECORDING) {
            return;
        }
        state = RecordHelper.RecordState.RECORDING;
        startedAt = SystemClock.elapsedRealtime();
        handler.post(tick);
        log("start");
    }

    public void stop() {
        if (state != RecordHelper.RecordState.RECORDING) {
            return;
        }
        state = RecordHelper.RecordState.IDLE;
        handler.removeCallbacks(tick);
        long durationMs = SystemClock.elapsedRealtime() - startedAt;
        File dir = new File(recordDir);
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date())
                + format.getExtension();
        final File file = new File(dir, name);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 64 * 1024);
            try {
                if (format == RecordConfig.RecordFormat.MP3) {
                    writeMp3(out, durationMs);
                } else {
                    writeWav(out, durationMs);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return;
        }
        log("stop: " + file + " (" + durationMs + " ms)");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            }
        });
    }

    private static void writeWav(OutputStream out, long durationMs) throws IOException {
        long samples = durationMs * WAV_SAMPLE_RATE / 1000;
        int dataBytes = (int) (samples * 2);
        out.write(new byte[]{'R', 'I', 'F', 'F'});
        writeLe(out, 36 + dataBytes, 4);
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        writeLe(out, 16, 4);                    // fmt chunk size
        writeLe(out, 1, 2);                     // PCM
        writeLe(out, 1, 2);                     // mono
        writeLe(out, WAV_SAMPLE_RATE, 4);
        writeLe(out, WAV_SAMPLE_RATE * 2, 4);   // byte rate
        writeLe(out, 2, 2);                     // block align
        writeLe(out, 16, 2);                    // bits per sample
        out.write(new byte[]{'d', 'a', 't', 'a'});
        writeLe(out, dataBytes, 4);
        writeZeros(out, dataBytes);
    }

    /**
     * Each frame: header FF FB 18 C0 (MPEG-1, Layer III, no CRC, 32 kbit/s, 32 kHz, mono), then
     * 17 bytes of zero side info (empty granules, so the frame decodes to silence) and zero
     * padding up to the frame length.
     */
    private static void writeMp3(OutputStream out, long durationMs) throws IOException {
        long frames = (durationMs * MP3_SAMPLE_RATE / 1000 + MP3_SAMPLES_PER_FRAME - 1) / MP3_SAMPLES_PER_FRAME;
        byte[] frame = new byte[MP3_FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x18;
        frame[3] = (byte) 0xC0;
        for (long i = 0; i < Math.max(frames, 1); i++) {
            out.write(frame);
        }
    }

    private static void writeLe(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xFF);
        }
    }

    private static void writeZeros(OutputStream out, int count) throws IOException {
        byte[] zeros = new byte[8192];
        while (count > 0) {
            int n = Math.min(count, zeros.length);
            out.write(zeros, 0, n);
            count -= n;
        }
    }

    private static String formatElapsed(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private void log(String message) {
        if (showLog) {
            Log.d(TAG, message);
        }
    }
}
