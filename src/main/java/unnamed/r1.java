package unnamed;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The keyframed shape of a ShapePath.
 */
public class r1 extends ShapeAnimationFactory {

    public r1(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }
}
