package com.zlw.main.recorderlib.recorder;

/**
 * Replacement for the recorder library's state holder (not served by any registry): the states a
 * recording can be in.
 */
public class RecordHelper {

    public enum RecordState {
        /** Not recording. */
        IDLE,
        /** Between start() and stop(). */
        RECORDING
    }
}
