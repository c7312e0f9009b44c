package unnamed;

/**
 * The content drawn for a ShapePath on a layer.
 */
public class h0 implements t {
    public final i drawable;
    public final p2 layer;
    public final ShapePath shape;

    public h0(i drawable, p2 layer, ShapePath shape) {
        this.drawable = drawable;
        this.layer = layer;
        this.shape = shape;
    }
}
