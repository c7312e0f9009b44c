package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;
import java.util.List;

/**
 * Keyframes of V from which subclasses create an animation shown as O.
 */
public abstract class AnimatableBase<V, O> implements AnimatablePointValue<V, O> {
    public final List<Keyframe<V>> keyframes;

    public AnimatableBase(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    /** A value that does not change: one static keyframe. */
    public AnimatableBase(V value) {
        this(Collections.singletonList(new Keyframe<>(value)));
    }
}
