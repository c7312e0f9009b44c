package unnamed;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;

/**
 * A piece of an animation's model that makes the content drawn for it on a layer.
 */
public interface ContentModel {
    Content toContent(LottieDrawable drawable, ShapeLayer layer);
}
