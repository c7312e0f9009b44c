package unnamed;

import java.util.List;

public class FloatKeyframeAnimator extends p0<Float> {
  public FloatKeyframeAnimator(List<q4<Float>> keyframes) {
    super(keyframes);
  }

  @Override
  public Float i(q4<Float> keyframe, float keyframeProgress) {
    // Both b and c must be present. A missing one throws instead of falling back to a default.
    if (keyframe.b == null || keyframe.c == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }

    // A set value callback supplies the value itself
    if (e != null) {
      return (Float) e.b(
          keyframe.e, keyframe.f, keyframe.b, keyframe.c, keyframeProgress,
          e(),
          f());
    }

    return o4.j(keyframe.b, keyframe.c, keyframeProgress);
  }
}
