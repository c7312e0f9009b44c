/*
 * Gives each frame's scale as a new Vector2 whose x and y are each interpolated linearly between
 * the keyframe's start and end factors.
 */
package unnamed;

import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Animates a scale by interpolating both of its factors.
 */
public class ScaleAnimation extends Animation<Vector2, Vector2> {

    public ScaleAnimation(List<Keyframe<Vector2>> keyframes) {
        super(keyframes);
    }

    @Override
    public Vector2 getValue(Keyframe<Vector2> keyframe, float progress) {
        Vector2 start = keyframe.startValue;
        // A keyframe without an end value keeps its start scale. Example: start (1,1), end (2,3)
        // at progress 0.5 gives (1.5, 2).
        Vector2 end = keyframe.endValue == null ? start : keyframe.endValue;
        return new Vector2(MiscUtils.lerp(start.x, end.x, progress), MiscUtils.lerp(start.y, end.y, progress));
    }
}
