package unnamed;

import java.util.List;

/**
 * Keyframed whole numbers, such as an opacity from 0 to 100.
 */
public class n1 extends x1<Integer, Integer> {

    public n1(List<q4<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public k0<Integer, Integer> a() {
        return new p0<Integer>(a) {
            @Override
            public Integer i(q4<Integer> keyframe, float keyframeProgress) {
                return Math.round(o4.j(keyframe.b, keyframe.c, keyframeProgress));
            }
        };
    }
}
