package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;

/**
 * An animation without keyframes whose value always comes from its value callback.
 */
public class ValueCallbackAnimation<K, A> extends Animation<K, A> {

    public ValueCallbackAnimation(LerpCallback<A> callback) {
        super(Collections.<Keyframe<K>>emptyList());
        valueCallback = callback;
    }

    @Override
    public A getValue() {
        return valueCallback.getValue(0f, null, null, null, 0f, 0f, 0f);
    }

    @Override
    public A getValue(Keyframe<K> keyframe, float progress) {
        return getValue();
    }
}
