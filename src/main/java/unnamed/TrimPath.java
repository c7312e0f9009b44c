package unnamed;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.content.ShapeTrimPath;

/**
 * Content that trims the paths of its group to the part from start to end (fractions of the
 * length, 0 to 1), moved along by offset (a fraction too).
 */
public interface TrimPath extends Content {
    ShapeTrimPath.Type getType();

    void addListener(Animation.AnimationListener listener);

    float getStart();

    float getEnd();

    float getOffset();
}
