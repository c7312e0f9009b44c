package unnamed;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class PointKeyframeAnimator extends AnimatableBase<GradientColor, GradientColor> {

    public PointKeyframeAnimator(List<Keyframe<GradientColor>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animation<GradientColor, GradientColor> createAnimation() {
        // Each call builds a new GradientColorKeyframeAnimation from keyframes; nothing is cached.
        return new GradientColorKeyframeAnimation(keyframes);
    }
}
