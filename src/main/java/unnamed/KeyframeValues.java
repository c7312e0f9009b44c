package unnamed;

import android.support.annotation.RestrictTo;

/**
 * Holds the start and end values of a keyframe.
 */
public class KeyframeValues<T> {
  public T startValue;
  public T endValue;

  /**
   * Only stores the two values and returns this for chaining. The frame and progress arguments are
   * not used.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public KeyframeValues<T> setValues(
      float startFrame, float endFrame, T startValue, T endValue, float progress, float startFrameProgress, float endFrameProgress) {
    this.startValue = startValue;
    this.endValue = endValue;
    return this;
  }
}
