package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads numbers and points of animation data.
 */
public class ShapeParserUtils {

    /** Reads an animated point: an object whose "k" holds the point or its keyframes. */
    public static ShapeAnimatableValue parsePoint(JsonReader reader, LottieComposition composition)
            throws IOException {
        return new ShapeAnimatableValue(
                KeyframeParser.parseKeyframes(reader, composition, Utils.dpScale(), ShapeParserUtils::point));
    }

    /** A point [x, y, ...] times scale; the array may already be open (a static value). */
    public static PointF point(JsonReader reader, float scale) throws IOException {
        List<Float> values = numbers(reader);
        return new PointF(values.get(0) * scale, values.get(1) * scale);
    }

    /**
     * Reads a number, an array of numbers, or the numbers left in an array the caller has opened
     * (which the caller then closes).
     */
    public static List<Float> numbers(JsonReader reader) throws IOException {
        boolean array = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (array) {
            reader.beginArray();
        }
        List<Float> values = new ArrayList<>();
        do {
            values.add((float) reader.nextDouble());
        } while (reader.hasNext() && reader.peek() == JsonToken.NUMBER);
        if (array) {
            reader.endArray();
        }
        return values;
    }
}
