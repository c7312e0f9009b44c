package unnamed;

import java.util.List;

/**
 * A keyframe animation of the short-named classes: keyframes of K giving values of A at the
 * current frame. When the value callback e is set, it supplies the value.
 */
public abstract class k0<K, A> {
    public final List<? extends q4<K>> keyframes;
    public float frame;
    public LerpCallback<A> e;

    public k0(List<? extends q4<K>> keyframes) {
        this.keyframes = keyframes;
    }

    /** The value at keyframeProgress (0 to 1) through the keyframe. */
    public abstract A i(q4<K> keyframe, float keyframeProgress);

    /** Linear progress (0 to 1) through the keyframe that holds the current frame. */
    public float e() {
        q4<K> current = keyframes.get(0);
        for (q4<K> keyframe : keyframes) {
            if (keyframe.e <= frame) {
                current = keyframe;
            }
        }
        if (current.f == null || current.f <= current.e) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (frame - current.e) / (current.f - current.e)));
    }

    /** The current frame. */
    public float f() {
        return frame;
    }
}
