/*
 * Builds a keyframe for point values from another keyframe's values, interpolator and frames. When
 * the start and end points differ, it also precomputes a Path between them, using the source
 * keyframe's two control points, for motion along a curve.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.Keyframe;

public class PathKeyframe extends Keyframe<PointF> {
  /** Null when there is no end value or the start and end points are equal */
  @Nullable public Path path;

  public PathKeyframe(LottieComposition composition, Keyframe<PointF> keyframe) {
    super(
        composition,
        keyframe.startValue,
        keyframe.endValue,
        keyframe.interpolator,
        keyframe.startFrame,
        keyframe.endFrame);
    // The equality check compares the start point with the end point's x and y, and counts as
    // false when either point is null.
    boolean equalPoints =
        endValue != null
            && startValue != null
            && startValue.equals(endValue.x, endValue.y);

    // No path is built when the end value is null or the points match, so getPath can return null
    // and callers must handle it.
    if (endValue != null && !equalPoints) {
      path = Utils.createPath(startValue, endValue, keyframe.pathCp1, keyframe.pathCp2);
    }
  }

  @Nullable public Path getPath() {
    return path;
  }
}
