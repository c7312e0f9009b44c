package unnamed;

import android.support.annotation.Nullable;

import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that moves through keyframes of K and is shown as A. Nothing advances time here, so
 * getValue() gives the value at the start of the first keyframe, or, with a value callback, what
 * the callback makes of that keyframe.
 */
public abstract class Animation<K, A> {

    /** Told when the value of an animation may have changed. */
    public interface AnimationListener {
        void onValueChanged();
    }

    public final List<? extends Keyframe<K>> keyframes;
    public final List<AnimationListener> listeners = new ArrayList<>();
    @Nullable public LerpCallback<A> valueCallback;
    /** The current frame; nothing here advances it. */
    public float frame;

    public Animation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** A null callback gives the keyframes' own values again. */
    public void setValueCallback(@Nullable LerpCallback<A> callback) {
        valueCallback = callback;
        for (AnimationListener listener : listeners) {
            listener.onValueChanged();
        }
    }

    /** Linear progress (0 to 1) through the keyframe that holds the current frame. */
    public float getLinearCurrentKeyframeProgress() {
        Keyframe<K> current = keyframes.get(0);
        for (Keyframe<K> keyframe : keyframes) {
            if (keyframe.startFrame <= frame) {
                current = keyframe;
            }
        }
        if (current.endFrame == null || current.endFrame <= current.startFrame) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (frame - current.startFrame) / (current.endFrame - current.startFrame)));
    }

    public float getFrame() {
        return frame;
    }

    public A getValue() {
        Keyframe<K> keyframe = keyframes.get(0);
        A start = getValue(keyframe, 0f);
        if (valueCallback == null) {
            return start;
        }
        return valueCallback.getValue(keyframe.startFrame, keyframe.endFrame, start, getValue(keyframe, 1f),
                0f, 0f, 0f);
    }

    /** The value at progress (0 to 1) through the keyframe. */
    public abstract A getValue(Keyframe<K> keyframe, float progress);
}
