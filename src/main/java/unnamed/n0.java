package unnamed;

import java.util.List;

/**
 * Animates a gradient by blending the positions and colours of its stops.
 */
public class n0 extends p0<a2> {

    public n0(List<q4<a2>> keyframes) {
        super(keyframes);
    }

    @Override
    public a2 i(q4<a2> keyframe, float keyframeProgress) {
        int size = keyframe.b.getSize();
        a2 gradient = new a2(new float[size], new int[size]);
        gradient.lerp(keyframe.b, keyframe.c, keyframeProgress);
        return gradient;
    }
}
