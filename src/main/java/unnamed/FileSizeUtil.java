package unnamed;

import java.io.File;

/**
 * Total size of the files in a folder, formatted for display.
 */
public class FileSizeUtil {

    public static String getDirSize(String path) {
        return CommonUtil.formatFileSize(size(new File(path)));
    }

    public static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
