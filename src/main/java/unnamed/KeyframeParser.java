package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyframeParser {

    public static <T> List<Keyframe<T>> parseKeyframes(
            JsonReader reader, LottieComposition composition, float scale, ValueParser<T> valueParser)
            throws IOException {
        List<Keyframe<T>> keyframes = new ArrayList<>();

        // A string in place of an object is an expression. It yields an empty list plus a warning.
        if (reader.peek() == JsonToken.STRING) {
            composition.addWarning("Lottie doesn't support expressions.");
            return keyframes;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "k":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        // A leading number means the array is one static multi-number value,
                        // parsed as a single non-animated keyframe.
                        if (reader.peek() == JsonToken.NUMBER) {
                            // For properties in which the static value is an array of numbers.
                            keyframes.add(KeyframeFactory.parseKeyframe(reader, composition, scale, valueParser, false));
                        } else {
                            // Otherwise every array element is one animated keyframe object.
                            while (reader.hasNext()) {
                                keyframes.add(
                                        KeyframeFactory.parseKeyframe(reader, composition, scale, valueParser, true));
                            }
                        }
                        reader.endArray();
                    } else {
                        // A non-array "k" is a single static value.
                        keyframes.add(KeyframeFactory.parseKeyframe(reader, composition, scale, valueParser, false));
                    }
                    break;
                default:
                    // Keys other than "k" are skipped so parsing continues.
                    reader.skipValue();
            }
        }
        reader.endObject();

        setEndFrames(keyframes);

        return keyframes;
    }

    /**
     * With start frames 0, 10 and 25, the first two get end frames 10 and 25. The last keyframe
     * keeps its own end frame. An empty list is left as it is.
     */
    public static void setEndFrames(List<? extends Keyframe<?>> keyframes) {
        int size = keyframes.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size - 1; i++) {
            // Each keyframe ends where the next one starts.
            Keyframe<?> keyframe = keyframes.get(i);
            Keyframe<?> nextKeyframe = keyframes.get(i + 1);
            keyframe.endFrame = nextKeyframe.startFrame;
        }
        Keyframe<?> lastKeyframe = keyframes.get(size - 1);
        // Its start frame has already become the previous keyframe's end frame.
        if (lastKeyframe.startValue == null) {
            // Drop a trailing keyframe that has no start value.
            keyframes.remove(lastKeyframe);
        }
    }
}
