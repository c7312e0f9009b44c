package unnamed;

import java.util.List;

/**
 * Keyframes of V (field a) from which subclasses create an animation shown as O (method a()).
 */
public abstract class x1<V, O> {
    public final List<q4<V>> a;

    public x1(List<q4<V>> a) {
        this.a = a;
    }

    public abstract k0<V, O> a();
}
