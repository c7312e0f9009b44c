/*
 * Keeps a list of point keyframes, and createAnimation builds an anonymous Animation over that
 * list that interpolates x and y separately into a new PointF.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Keyframed points, such as a position or a size; the animation interpolates both coordinates.
 */
public class ShapeAnimatableValue extends AnimatableBase<PointF, PointF> {

    public ShapeAnimatableValue(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animation<PointF, PointF> createAnimation() {
        // Each call returns a new animation object over the same keyframe list.
        return new Animation<PointF, PointF>(keyframes) {
            @Override
            public PointF getValue(Keyframe<PointF> keyframe, float progress) {
                PointF start = keyframe.startValue;
                // A missing end value holds the start point. Example: (0,0) to (10,20) at progress
                // 0.25 gives (2.5, 5).
                PointF end = keyframe.endValue == null ? start : keyframe.endValue;
                return new PointF(MiscUtils.lerp(start.x, end.x, progress), MiscUtils.lerp(start.y, end.y, progress));
            }
        };
    }
}
