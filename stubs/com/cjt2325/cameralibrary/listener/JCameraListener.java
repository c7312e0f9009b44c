package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/**
 * Replacement for the camera library's result callback (not served by any registry): a video was
 * recorded to path; firstFrame is its first picture.
 */
public interface JCameraListener {
    void recordSuccess(String path, Bitmap firstFrame);
}
