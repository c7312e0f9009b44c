package unnamed;

import android.graphics.Path;
import android.support.annotation.Nullable;

import com.airbnb.lottie.utils.Utils;

/**
 * Path helpers for animation contents.
 */
public class PathUtils {

    /** Cuts path down to the part the trim path keeps; no trim path leaves it whole. */
    public static void applyTrimPath(Path path, @Nullable TrimPath trimPath) {
        if (trimPath != null) {
            Utils.applyTrimPathIfNeeded(path, trimPath.getStart(), trimPath.getEnd(), trimPath.getOffset());
        }
    }
}
