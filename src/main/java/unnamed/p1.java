package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * Keyframed points, such as the start and end of a gradient.
 */
public class p1 extends x1<PointF, PointF> {

    public p1(List<q4<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public k0<PointF, PointF> a() {
        return new p0<PointF>(a) {
            @Override
            public PointF i(q4<PointF> keyframe, float keyframeProgress) {
                return new PointF(o4.j(keyframe.b.x, keyframe.c.x, keyframeProgress),
                        o4.j(keyframe.b.y, keyframe.c.y, keyframeProgress));
            }
        };
    }
}
