package unnamed;

/**
 * A keyframe of the short-named animation classes: start value b, end value c, start frame e and
 * end frame f (null until known).
 */
public class q4<T> {
    public final T b;
    public final T c;
    public final float e;
    public Float f;

    public q4(T b, T c, float e, Float f) {
        this.b = b;
        this.c = c;
        this.e = e;
        this.f = f;
    }
}
