/*
 * Keeps a list of shape keyframes and, on each createAnimation call, builds a new
 * ShapeKeyframeAnimation over that same list, turning ShapeData values into Paths.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class ShapeAnimationFactory extends AnimatableBase<ShapeData, Path> {

    public ShapeAnimationFactory(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animation<ShapeData, Path> createAnimation() {
        return new ShapeKeyframeAnimation(keyframes);
    }
}
