package unnamed;

import android.graphics.PointF;

/**
 * A named round shape: its position, its size and whether it is hidden.
 */
public class ShapeGroup {
    public final String name;
    public final AnimatablePointValue<PointF, PointF> position;
    public final ShapeAnimatableValue size;
    public final boolean hidden;

    public ShapeGroup(String name, AnimatablePointValue<PointF, PointF> position, ShapeAnimatableValue size,
            boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.hidden = hidden;
    }
}
