package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnorel.qzl.base.BaseActivity;

import java.io.File;

/**
 * File helpers of the recording and picture screens: media length, opening a file in the in-app
 * viewer, the screen recording's output path, camera and album pickers, and the path of a picked
 * image.
 */
public class FileUtil {

    /** The play length of an audio or video file in milliseconds; 0 when it cannot be read. */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Opens the file in the in-app viewer that FileOpener picks by its suffix. */
    public static void openFile(String path, BaseActivity activity) {
        FileOpener.getInstance().setActivity(activity);
        FileOpener.getInstance().openFile(path.substring(path.lastIndexOf(".") + 1), path);
    }

    /** A new file path in the video folder for the next screen recording. */
    public static String getVideoPath() {
        File dir = new File(AppDirs.videoDir);
        dir.mkdirs();
        return new File(dir, "screen_" + System.currentTimeMillis() + ".mp4").getPath();
    }

    /**
     * Starts the camera for a photo with the given request code and returns the path the photo
     * will be written to; the media store names the file (it takes no path of the app's) so the
     * camera can write it.
     */
    public static String openCamera(Activity activity, int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        return uri == null ? null : getPath(activity, uri);
    }

    /** Opens the picture gallery; the result's data is the picked image's URI. */
    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /** The file path of a file: or content: URI (through the media store's DATA column). */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
