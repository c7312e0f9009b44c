/*
 * Holds folder paths under external storage, built once when the class loads.
 */
package unnamed;

import android.os.Environment;

public class SenseTimePaths {
    public static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/sensetime/";
    /**
     * Subfolder of baseDir, ending in a slash so file names can be appended directly.
     */
    public static final String livenessDir = baseDir + "interactive_liveness/";
}
