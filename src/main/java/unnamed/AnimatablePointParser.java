/*
 * Delegates to ShapeParserUtils.parsePoint, which reads the point's keyframes from the JSON.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

/**
 * Reads an animated point, such as a position.
 */
public class AnimatablePointParser {

    public static AnimatablePointValue<PointF, PointF> parse(JsonReader reader, LottieComposition composition)
            throws IOException {
        return ShapeParserUtils.parsePoint(reader, composition);
    }
}
