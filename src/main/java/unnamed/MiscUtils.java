package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.utils.Utils;

/**
 * Path and screen-scale helpers for the animation classes, done by Lottie's Utils.
 */
public class MiscUtils {

    /** A path from start to end, curved through the control points when they are given. */
    public static Path createPath(PointF start, PointF end, PointF cp1, PointF cp2) {
        return Utils.createPath(start, end, cp1, cp2);
    }

    /** The screen density scale. */
    public static float getScale() {
        return Utils.dpScale();
    }
}
