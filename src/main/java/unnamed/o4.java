package unnamed;

/**
 * Number helpers of the short-named animation classes.
 */
public class o4 {

    /** The value at fraction t of the way from a to b. */
    public static float j(float a, float b, float t) {
        return a + t * (b - a);
    }
}
