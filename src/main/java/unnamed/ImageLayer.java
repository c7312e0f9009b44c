/*
 * Draws a Lottie image layer by fetching its bitmap from the LottieDrawable by the layer's
 * reference id. It scales the bitmap by screen density and paints it under the parent matrix.
 * getBounds clips the bounds to that same scaled size, so measured and drawn areas agree. An
 * optional color-filter animation, set through addValueCallback, supplies the Paint's filter on
 * each draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.utils.Utils;

public class ImageLayer extends ShapeLayer {

    /**
     * Bitmap filtering smooths the image when dst is larger than the bitmap, which is the case
     * whenever density is above 1.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * src and dst are reused on every draw rather than allocated each frame.
     */
    public final Rect src = new Rect();
    public final Rect dst = new Rect();

    @Nullable
    public Animation<ColorFilter, ColorFilter> colorFilterAnimation;

    public ImageLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);
    }

    /**
     * Returns null when the drawable has no asset for the ref id, and both getBounds and drawLayer
     * then skip the bitmap.
     */
    @Nullable
    public final Bitmap getBitmap() {
        String refId = layerModel.getRefId();
        return lottieDrawable.getImageAsset(refId);
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LerpCallback<T> callback) {
        super.addValueCallback(property, callback);
        // The property is matched by identity against the LottieProperty constant, and a null
        // callback turns the color filter animation off.
        if (property == LottieProperty.COLOR_FILTER) {
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackAnimation<>(
                        (LerpCallback<ColorFilter>) callback);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        super.getBounds(outBounds, parentMatrix);
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            // Clips to the bitmap's size scaled by density, as drawLayer draws it, then maps the
            // result through the layer matrix.
            float density = Utils.dpScale();
            // For a 100x50 bitmap at density 2.0, the right edge is capped at 200 and the bottom
            // at 100.
            outBounds.set(outBounds.left, outBounds.top, Math.min(outBounds.right, bitmap.getWidth() * density),
                    Math.min(outBounds.bottom, bitmap.getHeight() * density));
            matrix.mapRect(outBounds);
        }
    }

    @Override
    public void drawLayer(@NonNull Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        Bitmap bitmap = getBitmap();
        // Android throws when a recycled bitmap is drawn, so recycled bitmaps are skipped like
        // missing ones.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float density = Utils.dpScale();
        paint.setAlpha(parentAlpha);
        if (colorFilterAnimation != null) {
            // The filter is only set here, never cleared, so it stays on the shared paint between
            // draws.
            paint.setColorFilter(colorFilterAnimation.getValue());
        }
        // save and restore bracket concat, so the parent matrix does not stay on the canvas for
        // later drawing.
        canvas.save();
        canvas.concat(parentMatrix);
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The scaled size is truncated to whole pixels, so a 101-pixel width at density 1.5
        // becomes 151.
        dst.set(0, 0, (int) (bitmap.getWidth() * density), (int) (bitmap.getHeight() * density));
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.restore();
    }
}
