package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.content.GradientType;

/**
 * A gradient fill: its name, kind, fill rule, colours, opacity, start and end points, and the
 * highlight length and angle of a radial gradient (may be null).
 */
public class GradientFill {
    public final String name;
    public final GradientType gradientType;
    public final Path.FillType fillType;
    public final PointKeyframeAnimator colors;
    public final AnimatableIntegerValue opacity;
    public final ShapeAnimatableValue startPoint;
    public final ShapeAnimatableValue endPoint;
    public final AnimatableBase<Float, Float> highlightLength;
    public final AnimatableBase<Float, Float> highlightAngle;

    public GradientFill(String name, GradientType gradientType, Path.FillType fillType, PointKeyframeAnimator colors,
            AnimatableIntegerValue opacity, ShapeAnimatableValue startPoint, ShapeAnimatableValue endPoint,
            AnimatableBase<Float, Float> highlightLength, AnimatableBase<Float, Float> highlightAngle) {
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
