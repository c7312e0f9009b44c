package unnamed;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;

import java.util.List;

/**
 * The content drawn for a ShapePath on a layer.
 */
public class ShapeContent implements Content {
    public final LottieDrawable drawable;
    public final ShapeLayer layer;
    public final ShapePath shape;

    public ShapeContent(LottieDrawable drawable, ShapeLayer layer, ShapePath shape) {
        this.drawable = drawable;
        this.layer = layer;
        this.shape = shape;
    }

    @Override
    public String getName() {
        return shape.getName();
    }

    /** A shape path takes nothing from the contents around it. */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    }
}
