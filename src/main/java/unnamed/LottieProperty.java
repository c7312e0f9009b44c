package unnamed;

/**
 * The properties that take a value callback: Lottie's, plus the star and polygon ones under the
 * names PolyStarContent uses.
 */
public interface LottieProperty extends com.airbnb.lottie.LottieProperty {
    Float POINTS = POLYSTAR_POINTS;
    Float ROTATION = POLYSTAR_ROTATION;
    Float INNER_RADIUS = POLYSTAR_INNER_RADIUS;
    Float OUTER_RADIUS = POLYSTAR_OUTER_RADIUS;
    Float INNER_ROUNDEDNESS = POLYSTAR_INNER_ROUNDEDNESS;
    Float OUTER_ROUNDEDNESS = POLYSTAR_OUTER_ROUNDEDNESS;
}
