package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

/**
 * Replacement for the recorder library's result callback (not served by any registry): handed the
 * finished recording file after RecordManager.stop().
 */
public interface RecordResultListener {
    void onResult(File result);
}
