/*
 * Animates a gradient between keyframes, building for each frame a fresh gradient blended from the
 * keyframe's start and end stops.
 */
package unnamed;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Animates a gradient by blending the positions and colours of its stops.
 */
public class GradientColorKeyframeAnimation extends Animation<GradientColor, GradientColor> {

    public GradientColorKeyframeAnimation(List<Keyframe<GradientColor>> keyframes) {
        super(keyframes);
    }

    @Override
    public GradientColor getValue(Keyframe<GradientColor> keyframe, float keyframeProgress) {
        int size = keyframe.startValue.getSize();
        // Sized by the start value's stop count; a new object is made each time, so a returned
        // frame is never overwritten by the next.
        GradientColor gradient = new GradientColor(new float[size], new int[size]);
        gradient.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
        return gradient;
    }
}
