package com.cjt2325.cameralibrary.listener;

/**
 * Replacement for the camera library's error callback (not served by any registry): the camera
 * failed, or recording was refused the microphone.
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
