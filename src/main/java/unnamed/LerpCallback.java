package unnamed;

/**
 * Supplies an animated value in place of the keyframes' own: given the keyframe's start and end
 * frames and values and the progress (through the keyframe, linear through it, and overall), it
 * returns the value to show. Animation calls it; FloatKeyframeAnimator calls it as field e of k0.
 */
public interface LerpCallback<T> {
    T b(float startFrame, Float endFrame, T startValue, T endValue, float keyframeProgress,
            float linearKeyframeProgress, float overallProgress);
}
