package com.velnorel.qzl.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * The video player view of the video screen: given a local path or a URL it shows play controls
 * and starts playing by itself.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        MediaController controller = new MediaController(getContext());
        controller.setAnchorView(this);
        setMediaController(controller);
        requestFocus();
        start();
    }
}
