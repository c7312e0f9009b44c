package unnamed;

import android.graphics.Color;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the keyframed values of a gradient fill: its colours and its opacity.
 */
public class AnimatableValueParser {

    /**
     * Gradient colours: each stop is 4 numbers (position, red, green, blue; 0 to 1). numPoints is
     * the number of stops, or -1 to take them all.
     */
    public static PointKeyframeAnimator parseGradientColor(JsonReader reader, LottieComposition composition,
            final int numPoints) throws IOException {
        return new PointKeyframeAnimator(keyframes(reader, composition, 1f, (r, scale) -> {
            List<Float> values = ShapeParserUtils.numbers(r);
            int size = numPoints == -1 ? values.size() / 4 : numPoints;
            float[] positions = new float[size];
            int[] colors = new int[size];
            for (int i = 0; i < size; i++) {
                positions[i] = values.get(i * 4);
                colors[i] = Color.rgb((int) (values.get(i * 4 + 1) * 255), (int) (values.get(i * 4 + 2) * 255),
                        (int) (values.get(i * 4 + 3) * 255));
            }
            return new GradientColor(positions, colors);
        }));
    }

    public static AnimatableIntegerValue parseInteger(JsonReader reader, LottieComposition composition)
            throws IOException {
        return new AnimatableIntegerValue(
                keyframes(reader, composition, 1f, (r, scale) -> Math.round(ShapeParserUtils.numbers(r).get(0))));
    }

    /**
     * The keyframes of an object whose "k" holds the value or its keyframes; a keyframe without an
     * end value ends on its start value.
     */
    public static <T> List<Keyframe<T>> keyframes(JsonReader reader, LottieComposition composition, float scale,
            ValueParser<T> parser) throws IOException {
        List<Keyframe<T>> result = new ArrayList<>();
        for (Keyframe<T> k : KeyframeParser.parseKeyframes(reader, composition, scale, parser)) {
            result.add(new Keyframe<>(composition, k.startValue, k.endValue == null ? k.startValue : k.endValue,
                    k.interpolator, k.startFrame, k.endFrame));
        }
        return result;
    }
}
