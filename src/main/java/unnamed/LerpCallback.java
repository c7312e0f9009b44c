package unnamed;

/**
 * Supplies an animated value in place of the keyframes' own: given the keyframe's start and end
 * frames and values and the progress (through the keyframe, linear through it, and overall), it
 * returns the value to show. Animation and FloatKeyframeAnimator call it.
 */
public interface LerpCallback<T> {
    T getValue(float startFrame, Float endFrame, T startValue, T endValue, float keyframeProgress,
            float linearKeyframeProgress, float overallProgress);
}
