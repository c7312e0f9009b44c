package unnamed;

import android.graphics.PointF;

/**
 * A named round shape: its position, its size and whether it is drawn in reverse.
 */
public class ShapeGroup {
    public final String name;
    public final AnimatablePointValue<PointF, PointF> position;
    public final ShapeAnimatableValue size;
    public final boolean reversed;

    public ShapeGroup(String name, AnimatablePointValue<PointF, PointF> position, ShapeAnimatableValue size,
            boolean reversed) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.reversed = reversed;
    }
}
