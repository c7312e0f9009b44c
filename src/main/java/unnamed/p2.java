package unnamed;

import com.airbnb.lottie.LottieDrawable;

/**
 * A layer of an animation, as the short-named classes pass it.
 */
public abstract class p2 extends ShapeLayer {

    public p2(LottieDrawable lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);
    }
}
