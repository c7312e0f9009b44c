package com.cjt2325.cameralibrary.listener;

/**
 * Replacement for the camera library's button callback (not served by any registry): a tap on one
 * of the camera view's buttons.
 */
public interface ClickListener {
    void onClick();
}
