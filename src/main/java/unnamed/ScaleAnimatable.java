/*
 * Scale property of an animation: it holds Vector2 keyframes and produces a ScaleAnimation that
 * plays them.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class ScaleAnimatable extends AnimatableBase<Vector2, Vector2> {

    public ScaleAnimatable(){
        // Defaults to (1, 1), which leaves the size unchanged.
        this(new Vector2(1.0f,1.0f));
    }

    public ScaleAnimatable(List<Keyframe<Vector2>> keyframes) {
        super(keyframes);
    }

    public ScaleAnimatable(Vector2 startAndEndValue) {
        super(startAndEndValue);
    }

    @Override
    public Animation<Vector2, Vector2> createAnimation() {
        return new ScaleAnimation(super.keyframes);
    }



}
