/*
 * Removes a file or folder tree depth first, children before their folder, since only an empty
 * folder can be deleted.
 */
package unnamed;

import java.io.File;

/**
 * Deletes a folder with everything in it.
 */
public class CacheUtil {

    public static void deleteDir(String path) {
        delete(new File(path));
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
