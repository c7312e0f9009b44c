package unnamed;

import android.graphics.PointF;

/**
 * A star or polygon: its name, type and the values PolyStarContent draws it from. The inner
 * radius and roundedness are read for stars only.
 */
public interface PolystarShape {
    enum Type { Star, Polygon }

    String getName();

    Type getType();

    AnimatableBase<?, Float> getPoints();

    AnimatablePointValue<?, PointF> getPosition();

    AnimatableBase<?, Float> getRotation();

    AnimatableBase<?, Float> getOuterRadius();

    AnimatableBase<?, Float> getOuterRoundedness();

    AnimatableBase<?, Float> getInnerRadius();

    AnimatableBase<?, Float> getInnerRoundedness();
}
