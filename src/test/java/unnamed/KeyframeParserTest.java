/*
 * Feeds `KeyframeParser` small JSON objects and counts the keyframes it returns, using a float
 * `ValueParser`. An object without `"k"`, or with an empty `"k"` array, gives none, while a single
 * number under `"k"` gives one keyframe.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;

/** Keyframes of an animation property, as the animation files give them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyframeParserTest {

    @Test
    public void aPropertyWithoutKeyframesGivesNone() throws Exception {
        // Multiplies each read number by the scale the parser passes in, 1f here, so values come
        // through unchanged.
        ValueParser<Float> number = (reader, scale) -> (float) reader.nextDouble() * scale;
        for (String property : new String[]{"{\"a\":0}", "{\"k\":[]}"}) {
            assertEquals(0, KeyframeParser.parseKeyframes(new JsonReader(new StringReader(property)),
                    new LottieComposition(), 1f, number).size());
        }
        assertEquals(1, KeyframeParser.parseKeyframes(new JsonReader(new StringReader("{\"k\":5}")),
                new LottieComposition(), 1f, number).size());
    }
}
