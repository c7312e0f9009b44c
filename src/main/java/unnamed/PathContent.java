package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.animation.content.Content;

/**
 * Content that draws as a path.
 */
public interface PathContent extends Content {
    Path getPath();
}
