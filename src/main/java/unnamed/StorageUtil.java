package unnamed;

import android.content.Context;

import java.io.File;

/**
 * A named folder under the app's external files dir (its internal files dir when there is no
 * external storage), created if missing.
 */
public class StorageUtil {

    public static File getStorageDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
