package unnamed;

import java.io.File;

/**
 * Prepares the liveness folder, where the liveness screen leaves its photos.
 */
public class ConfigInitializer {

    public static void init() {
        new File(SenseTimePaths.livenessDir).mkdirs();
    }
}
