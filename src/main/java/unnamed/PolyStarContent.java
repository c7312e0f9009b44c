/*
 * Builds the Android Path for an animated star or polygon shape in a Lottie layer. The constructor
 * turns each shape property into an animation, registers it with the layer and listens for
 * changes; any change marks the cached path invalid and invalidates the drawable. getPath rebuilds
 * the path only when invalid, through createStarPath or createPolygonPath, then applies an
 * optional trim path picked up in setContents. The path field is reused across rebuilds, so
 * getPath must reset it before the create methods append to it.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.List;

public class PolyStarContent implements PathContent, Animation.AnimationListener, ContentGroup {

  public final LottieDrawable lottieDrawable;
  public final PolystarShape.Type type;
  public final Animation<?, Float> points;
  public final Animation<?, PointF> position;
  public final Animation<?, Float> rotation;
  public final Animation<?, Float> outerRadius;
  /**
   * Inner radius and inner roundedness exist only for stars and are null for polygons.
   */
  @Nullable public final Animation<?, Float> innerRadius;
  public final Animation<?, Float> outerRoundedness;
  @Nullable public final Animation<?, Float> innerRoundedness;

  /**
   * Cached geometry, valid while isPathValid is true and rebuilt in place by getPath.
   */
  public final Path path = new Path();
  public @Nullable TrimPath trimPath;
  public boolean isPathValid;
  public final String name;

  /**
   * Inner animations are created, registered and listened to only for the Star type, matching the
   * null values set for polygons.
   */
  public PolyStarContent(LottieDrawable lottieDrawable, ShapeLayer layer, PolystarShape polystarShape) {
    this.lottieDrawable = lottieDrawable;
    name = polystarShape.getName();
    type = polystarShape.getType();
    points = polystarShape.getPoints().createAnimation();
    position = polystarShape.getPosition().createAnimation();
    rotation = polystarShape.getRotation().createAnimation();
    outerRadius = polystarShape.getOuterRadius().createAnimation();
    outerRoundedness = polystarShape.getOuterRoundedness().createAnimation();
    if (type == PolystarShape.Type.Star) {
      innerRadius = polystarShape.getInnerRadius().createAnimation();
      innerRoundedness = polystarShape.getInnerRoundedness().createAnimation();
    } else {
      innerRadius = null;
      innerRoundedness = null;
    }

    layer.addAnimation(points);
    layer.addAnimation(position);
    layer.addAnimation(rotation);
    layer.addAnimation(outerRadius);
    layer.addAnimation(outerRoundedness);
    if (type == PolystarShape.Type.Star) {
      layer.addAnimation(innerRadius);
      layer.addAnimation(innerRoundedness);
    }

    points.addUpdateListener(this);
    position.addUpdateListener(this);
    rotation.addUpdateListener(this);
    outerRadius.addUpdateListener(this);
    outerRoundedness.addUpdateListener(this);
    if (type == PolystarShape.Type.Star) {
      innerRadius.addUpdateListener(this);
      innerRoundedness.addUpdateListener(this);
    }
  }

  @Override
  public void onValueChanged() {
    markDirty();
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    for (int i = 0; i < contentsBefore.size(); i++) {
      Content content = contentsBefore.get(i);
      if (content instanceof TrimPath) {
        TrimPath trimPath = (TrimPath) content;
        if (trimPath.getType() == ShapeTrimPath.Type.Simultaneously) {
          this.trimPath = trimPath;
          this.trimPath.addListener(this);
        }
      }
    }
  }

  /**
   * Appends to path without resetting it, so it relies on getPath calling reset first; subtracting
   * 90 degrees places the first vertex straight above the centre in Android's y-down coordinates.
   */
  public final void createStarPath() {
    float points = this.points.getValue().floatValue();
    double currentAngle = Math.toRadians((rotation == null ? 0.0 : rotation.getValue().floatValue()) - 90.0);
    // With 5 points the angle per point is 72 degrees and the half angle 36 degrees.
    float anglePerPoint = (float) (2 * Math.PI / points);
    float halfAnglePerPoint = anglePerPoint / 2.0f;
    // Fractional part of the point count, drawn as a partial point.
    float partialPointAmount = points - (int) points;
    if (partialPointAmount != 0) {
      // For 5.5 points, the angle per point is about 65.45 degrees and the start shifts by 32.73 ×
      // 0.5, about 16.36 degrees, so the shape stays balanced around the partial point.
      currentAngle += halfAnglePerPoint * (1f - partialPointAmount);
    }

    float outerRadius = this.outerRadius.getValue().floatValue();
    // Read without a null check; this method is only called for Star, the one type with a non-null
    // innerRadius.
    float innerRadius = this.innerRadius.getValue().floatValue();

    float innerRoundedness = 0f;
    if (this.innerRoundedness != null) {
      // Roundedness is given in percent, so 50 becomes 0.5.
      innerRoundedness = this.innerRoundedness.getValue().floatValue() / 100f;
    }
    float outerRoundedness = 0f;
    if (this.outerRoundedness != null) {
      outerRoundedness = this.outerRoundedness.getValue().floatValue() / 100f;
    }

    float x;
    float y;
    float partialPointRadius = 0;
    if (partialPointAmount != 0) {
      // The partial point's tip lies between the two radii: outer 100, inner 40 and amount 0.5
      // give 70.
      partialPointRadius = (outerRadius - innerRadius) * partialPointAmount + innerRadius;
      x = (float) (partialPointRadius * Math.cos(currentAngle));
      y = (float) (partialPointRadius * Math.sin(currentAngle));
      path.moveTo(x, y);
      currentAngle += anglePerPoint * partialPointAmount / 2f;
    } else {
      x = (float) (outerRadius * Math.cos(currentAngle));
      y = (float) (outerRadius * Math.sin(currentAngle));
      path.moveTo(x, y);
      currentAngle += halfAnglePerPoint;
    }

    // Every point has an inner and an outer vertex.
    double numPoints = Math.ceil(points) * 2;
    // The path starts on an outer or partial vertex, so the first segment goes to an inner vertex
    // and the target radius alternates from there.
    boolean longSegment = false;
    for (int i = 0; i < numPoints; i++) {
      float radius = longSegment ? outerRadius : innerRadius;
      float dTheta = halfAnglePerPoint;
      // In the partial case the second-to-last step turns only by the partial angle and the last
      // vertex uses the partial radius, which matches the starting vertex.
      if (partialPointRadius != 0 && i == numPoints - 2) {
        dTheta = anglePerPoint * partialPointAmount / 2f;
      }
      if (partialPointRadius != 0 && i == numPoints - 1) {
        radius = partialPointRadius;
      }
      float previousX = x;
      float previousY = y;
      x = (float) (radius * Math.cos(currentAngle));
      y = (float) (radius * Math.sin(currentAngle));

      if (innerRoundedness == 0 && outerRoundedness == 0) {
        path.lineTo(x, y);
      } else {
        // Control point directions are the radius directions at each end rotated by -90 degrees,
        // so handles lie along the tangent.
        double cp1Theta = (float) (Math.atan2(previousY, previousX) - Math.PI / 2);
        float cp1Dx = (float) Math.cos(cp1Theta);
        float cp1Dy = (float) Math.sin(cp1Theta);

        double cp2Theta = (float) (Math.atan2(y, x) - Math.PI / 2);
        float cp2Dx = (float) Math.cos(cp2Theta);
        float cp2Dy = (float) Math.sin(cp2Theta);

        // A segment heading out to an outer vertex starts at an inner one, so its first handle
        // takes the inner values and its second the outer values, and the other way round for the
        // next segment.
        float cp1Roundedness = longSegment ? innerRoundedness : outerRoundedness;
        float cp2Roundedness = longSegment ? outerRoundedness : innerRoundedness;
        float cp1Radius = longSegment ? innerRadius : outerRadius;
        float cp2Radius = longSegment ? outerRadius : innerRadius;

        // Handle length is radius times roundedness times the star constant: radius 100 at
        // roundedness 0.5 gives about 23.9.
        float cp1Length = cp1Radius * cp1Roundedness * polystarMagicNumber;
        float cp1x = cp1Dx * cp1Length;
        float cp1y = cp1Length * cp1Dy;
        float cp2Length = cp2Radius * cp2Roundedness * polystarMagicNumber;
        float cp2x = cp2Dx * cp2Length;
        float cp2y = cp2Length * cp2Dy;

        // The partial point scales down its control points.
        if (partialPointAmount != 0) {
          if (i == 0) {
            cp1x *= partialPointAmount;
            cp1y *= partialPointAmount;
          } else if (i == numPoints - 1) {
            cp2x *= partialPointAmount;
            cp2y *= partialPointAmount;
          }
        }

        // The first handle is subtracted from the previous vertex and the second added to the new
        // one, as the tangent directions point opposite ways along the edge.
        path.cubicTo(previousX - cp1x, previousY - cp1y,
            x + cp2x, y + cp2y,
            x, y);
      }

      currentAngle += dTheta;
      longSegment = !longSegment;
    }

    PointF position = this.position.getValue();
    // Vertices are computed around the origin and moved to the animated position only at the end.
    path.offset(position.x, position.y);
    path.close();
  }

  private static final float polystarMagicNumber = .47829f;
  private static final float polygonMagicNumber = .25f;

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  /**
   * The point count is floored, so 5.7 draws a pentagon; with 0 points the loop does not run and
   * the path holds only the starting move.
   */
  public final void createPolygonPath() {
    int points = (int) Math.floor(this.points.getValue().floatValue());
    double currentAngle = Math.toRadians((rotation == null ? 0.0 : rotation.getValue().floatValue()) - 90.0);
    double anglePerPoint = (float) (2 * Math.PI / points);
    // Read without a null check because outerRoundedness is created for both types in the
    // constructor.
    float roundedness = outerRoundedness.getValue().floatValue() / 100f;
    float radius = outerRadius.getValue().floatValue();
    float x = (float) (radius * Math.cos(currentAngle));
    float y = (float) (radius * Math.sin(currentAngle));
    path.moveTo(x, y);
    currentAngle += anglePerPoint;

    // The loop draws one edge per point, and the last edge ends back on the starting vertex.
    for (int i = 0; i < (int) Math.ceil(points); i++) {
      float previousX = x;
      float previousY = y;
      x = (float) (radius * Math.cos(currentAngle));
      y = (float) (radius * Math.sin(currentAngle));

      if (roundedness != 0) {
        double cot = (float) (Math.atan2(previousY, previousX) - (Math.PI / 2));
        float previousX_outset = (float) Math.cos(cot);
        float previousY_outset = (float) Math.sin(cot);
        double cot1 = (float) (Math.atan2(y, x) - (Math.PI / 2));
        float currentX_inset = (float) Math.cos(cot1);
        float currentY_inset = (float) Math.sin(cot1);

        // Handle length is radius times roundedness times the polygon constant: radius 100 at
        // roundedness 1 gives 25.
        float cp1x = radius * roundedness * polygonMagicNumber * previousX_outset;
        float cp1y = radius * roundedness * polygonMagicNumber * previousY_outset;
        float cp2x = radius * roundedness * polygonMagicNumber * currentX_inset;
        float cp2y = radius * roundedness * polygonMagicNumber * currentY_inset;

        path.cubicTo(previousX - cp1x,
            previousY - cp1y,
            x + cp2x,
            y + cp2y,
            x,
            y);
      } else {
        path.lineTo(x, y);
      }
      currentAngle += anglePerPoint;
    }
    PointF position = this.position.getValue();
    path.offset(position.x, position.y);
    path.close();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    // Returns the cached path until markDirty clears the flag.
    if (isPathValid) {
      return path;
    }

    path.reset();
    // Types other than Star and Polygon leave the path empty after the reset.
    switch (type) {
      case Star:
        createStarPath();
        break;
      case Polygon:
        createPolygonPath();
        break;
    }
    path.close();
    // The trim is applied after the full outline is built; trimPath is null when setContents found
    // none.
    PathUtils.applyTrimPath(path, trimPath);
    isPathValid = true;
    return path;
  }

  @Override
  public <T> void addValueCallback(T property, @Nullable final LerpCallback<T> callback) {
    if (property == LottieProperty.POLYSTAR_POINTS) {
      points.setValueCallback((LerpCallback<Float>) callback);
    } else if (property == LottieProperty.POLYSTAR_ROTATION) {
      rotation.setValueCallback((LerpCallback<Float>) callback);
    } else if (property == LottieProperty.POSITION) {
      position.setValueCallback((LerpCallback<PointF>) callback);
    } else if (property == LottieProperty.POLYSTAR_INNER_RADIUS && innerRadius != null) {
      innerRadius.setValueCallback((LerpCallback<Float>) callback);
    } else if (property == LottieProperty.POLYSTAR_OUTER_RADIUS) {
      outerRadius.setValueCallback((LerpCallback<Float>) callback);
    } else if (property == LottieProperty.POLYSTAR_INNER_ROUNDEDNESS && innerRoundedness != null) {
      innerRoundedness.setValueCallback((LerpCallback<Float>) callback);
    } else if (property == LottieProperty.POLYSTAR_OUTER_ROUNDEDNESS) {
      outerRoundedness.setValueCallback((LerpCallback<Float>) callback);
    }
  }

  /**
   * Invalidating the drawable makes it redraw, and the next getPath call rebuilds the geometry.
   */
  public final void markDirty() {
    isPathValid = false;
    lottieDrawable.invalidateSelf();
  }
}
