package com.zlw.main.recorderlib.recorder.listener;

/**
 * 可用于监听录制时间
 */
public interface OnRecordCountTimer {
    /**
     * Callback fired onTick recording file
     *
     * @param time recording time
     */
    void onTick(String time);
}
