package unnamed;

/**
 * A pair of floats, such as a horizontal and a vertical scale.
 */
public class Vector2 {
    public final float x;
    public final float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
