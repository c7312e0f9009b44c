/*
 * Builds a `JCameraView` inside a bare activity, grants audio recording, points the view at a
 * `video` folder in the cache and collects the paths its listener reports. Two taps on the record
 * button start and then end one recording. The test checks that exactly one path arrived, that it
 * lies in the folder under a `VIDEO_` name, and that the end time reads as year-month-day
 * hour:minute:second.
 */
package com.velnorel.qzl.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JCameraViewTest {

    @Test
    public void secondTapEndsTheRecordingIntoTheFolderWithItsTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted on the application before the view starts recording.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File folder = new File(activity.getCacheDir(), "video");
        final List<String> paths = new ArrayList<>();
        JCameraView view = new JCameraView(activity);
        view.setSaveVideoPath(folder.getPath());
        view.setContext(activity);
        view.setJCameraLisenter((path, firstFrame) -> paths.add(path));
        // `onResume` runs before the first tap, as it would on a shown screen.
        view.onResume();

        view.recordButton.performClick();
        // The first tap starts the recording and stamps a start time; the second tap ends it and
        // hands the path to the listener.
        assertNotNull(view.getStartTime());
        view.recordButton.performClick();

        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(folder.getPath() + "/VIDEO_"));
        assertTrue(view.getEndTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
