package unnamed;

/**
 * A keyframed whole number, such as a mask's opacity.
 */
public interface ShapeFillRule {
    Animation<Integer, Integer> createAnimation();
}
