package unnamed;

import com.airbnb.lottie.model.content.GradientColor;

/**
 * A gradient: colour stops at positions from 0 to 1.
 */
public class a2 extends GradientColor {

    public a2(float[] positions, int[] colors) {
        super(positions, colors);
    }
}
