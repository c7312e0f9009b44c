package unnamed;

public class Mask {
    public final MaskMode mode;
    public final ShapeAnimationFactory opacity;
    public final ShapeFillRule expansion;

    public Mask(MaskMode mode, ShapeAnimationFactory opacity, ShapeFillRule expansion) {
        this.mode = mode;
        this.opacity = opacity;
        this.expansion = expansion;
    }

    public enum MaskMode {
        MaskModeAdd,
        MaskModeSubtract,
        MaskModeIntersect
    }

    public MaskMode getMode() {
        return mode;
    }

    public ShapeAnimationFactory getOpacity() {
        return opacity;
    }

    public ShapeFillRule getExpansion() {
        return expansion;
    }
}
