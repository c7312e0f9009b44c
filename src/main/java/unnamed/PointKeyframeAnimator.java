package unnamed;

import java.util.List;

public class PointKeyframeAnimator extends x1<a2, a2> {

    public PointKeyframeAnimator(List<q4<a2>> keyframes) {
        super(keyframes);
    }

    @Override
    public k0<a2, a2> a() {
        // Each call builds a new n0 from a; nothing is cached.
        return new n0(a);
    }
}
