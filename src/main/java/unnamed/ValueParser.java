package unnamed;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads one value of animation data, multiplying lengths by scale.
 */
public interface ValueParser<T> {
    T parse(JsonReader reader, float scale) throws IOException;
}
