/*
 * Immutable holder that pairs a mask mode (add, subtract or intersect) with a path animation
 * factory and an opacity value; all three are fixed in the constructor and read through getters.
 */
package unnamed;

public class Mask {
    public final MaskMode mode;
    public final ShapeAnimationFactory maskPath;
    public final ShapeFillRule opacity;

    public Mask(MaskMode mode, ShapeAnimationFactory maskPath, ShapeFillRule opacity) {
        this.mode = mode;
        this.maskPath = maskPath;
        this.opacity = opacity;
    }

    public enum MaskMode {
        MaskModeAdd,
        MaskModeSubtract,
        MaskModeIntersect
    }

    public MaskMode getMode() {
        return mode;
    }

    public ShapeAnimationFactory getMaskPath() {
        return maskPath;
    }

    public ShapeFillRule getOpacity() {
        return opacity;
    }
}
