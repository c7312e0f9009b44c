/*
 * For each frame it blends the keyframe's start and end ShapeData by progress into a new
 * ShapeData, then writes that into a new Path.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Animates a shape: interpolates the keyframe's shapes and turns the result into a Path.
 */
public class ShapeKeyframeAnimation extends Animation<ShapeData, Path> {

    public ShapeKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public Path getValue(Keyframe<ShapeData> keyframe, float progress) {
        ShapeData shape = new ShapeData();
        // With no end value the start shape is blended with itself, which yields the start shape
        // unchanged.
        shape.interpolateBetween(keyframe.startValue,
                keyframe.endValue == null ? keyframe.startValue : keyframe.endValue, progress);
        Path path = new Path();
        // Fills the empty path from the interpolated shape's vertices and curves.
        com.airbnb.lottie.utils.MiscUtils.getPathFromData(shape, path);
        return path;
    }
}
