package com.sensetime.liveness.motion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera-liveness stand-in for the SenseTime motion liveness screen (the camera and the liveness
 * check are not rebuilt here; the SDK is not served by any registry). It asks the user for
 * nothing: it writes the "captured face" as a plain grey 240x320 JPEG to
 * sensetime/interactive_liveness/0.jpg on external storage, where the caller reads it, and
 * finishes at once with RESULT_OK. The extras the caller sends (keys, difficulty, voice,
 * sequences) are accepted and not used.
 */
public class MotionLivenessActivity extends Activity {

    private static final String TAG = "MotionLiveness";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(Environment.getExternalStorageDirectory(), "sensetime/interactive_liveness");
        dir.mkdirs();
        Bitmap face = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(new File(dir, "0.jpg"))) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            Log.e(TAG, "cannot write the face image", e);
            setResult(RESULT_CANCELED);
        } finally {
            face.recycle();
        }
        finish();
    }
}
