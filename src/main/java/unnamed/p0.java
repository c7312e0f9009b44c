package unnamed;

import java.util.List;

/**
 * A keyframe animation whose keyframes and values have the same type.
 */
public abstract class p0<T> extends k0<T, T> {

    public p0(List<q4<T>> keyframes) {
        super(keyframes);
    }
}
