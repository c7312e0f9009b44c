package com.cjt2325.cameralibrary.util;

import android.os.CountDownTimer;

/**
 * Replacement for the camera library's count-down timer (not served by any registry): the
 * platform CountDownTimer with nothing to do on each tick, so a caller only writes onFinish().
 */
public abstract class MyCountDownTimer extends CountDownTimer {

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
