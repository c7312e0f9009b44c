package unnamed;

import com.velnorel.qzl.base.BaseApplication;

import java.io.File;

/**
 * The app's folders, each ending with a separator: downloads, recordings and videos under the
 * app's external files dir, and its cache dir (where the image cache lives).
 */
public class AppDirs {

    public static final String DOWNLOAD_DIR = dir("download");
    public static final String RECORD_DIR = dir("record");
    public static final String videoDir = dir("video");
    public static final String cacheDir = BaseApplication.getAppContext().getCacheDir().getAbsolutePath() + File.separator;

    public static String dir(String name) {
        return StorageUtil.getStorageDir(BaseApplication.getAppContext(), name).getAbsolutePath() + File.separator;
    }
}
