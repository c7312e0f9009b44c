package unnamed;

import com.airbnb.lottie.LottieComposition;

/**
 * The animation being read, as the short-named parsers pass it.
 */
public class g extends LottieComposition {
}
