package unnamed;

import com.airbnb.lottie.LottieDrawable;

/**
 * The drawable that plays an animation, as the short-named classes pass it.
 */
public class i extends LottieDrawable {
}
