package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of an animation drawn by a LottieDrawable: it keeps the animations of its contents, and
 * subclasses draw it.
 */
public abstract class ShapeLayer {
    public final LottieDrawable lottieDrawable;
    public final Layer layerModel;
    public final Matrix matrix = new Matrix();
    public final List<Animation<?, ?>> animations = new ArrayList<>();

    public ShapeLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        this.lottieDrawable = lottieDrawable;
        this.layerModel = layerModel;
    }

    public void addAnimation(Animation<?, ?> animation) {
        animations.add(animation);
    }

    /** The layer itself has no property that takes a callback; subclasses handle theirs. */
    public <T> void addValueCallback(T property, @Nullable LerpCallback<T> callback) {
    }

    /** Takes the parent matrix as the layer's matrix; subclasses fit outBounds to their content. */
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        matrix.set(parentMatrix);
    }

    public abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha);
}
