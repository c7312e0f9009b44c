package unnamed;

import android.graphics.Path;

/**
 * A gradient fill: its name, kind, fill rule, colours, opacity, start and end points, and the
 * highlight length and angle of a radial gradient (may be null).
 */
public class b2 {
    public final String name;
    public final d2 gradientType;
    public final Path.FillType fillType;
    public final PointKeyframeAnimator colors;
    public final n1 opacity;
    public final p1 startPoint;
    public final p1 endPoint;
    public final x1<Float, Float> highlightLength;
    public final x1<Float, Float> highlightAngle;

    public b2(String name, d2 gradientType, Path.FillType fillType, PointKeyframeAnimator colors, n1 opacity,
            p1 startPoint, p1 endPoint, x1<Float, Float> highlightLength, x1<Float, Float> highlightAngle) {
        this.name = name;
        this.gradientType = gradientType;
        this.fillType = fillType;
        this.colors = colors;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.highlightLength = highlightLength;
        this.highlightAngle = highlightAngle;
    }
}
