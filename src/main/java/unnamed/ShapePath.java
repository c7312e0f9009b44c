/*
 * Describes one shape path by a name, an index and a ShapeAnimationFactory, all set once as final
 * fields. Rendering turns it into content through toContent, which pairs this model with the given
 * LottieDrawable and ShapeLayer in a ShapeContent.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;

public class ShapePath implements ContentModel {
  public final String name;
  public final int index;
  public final ShapeAnimationFactory shapePath;

  public ShapePath(String name, int index, ShapeAnimationFactory shapePath) {
    this.name = name;
    this.index = index;
    this.shapePath = shapePath;
  }

  /**
   * Each call returns a new ShapeContent bound to this path.
   */
  @Override
  public Content toContent(LottieDrawable drawable, ShapeLayer layer) {
    return new ShapeContent(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public ShapeAnimationFactory getShapePath() {
    return shapePath;
  }

  @Override
  public String toString() {
    // shapePath is left out of this text.
    return "ShapePath{" +
        "name=" + name +
        ", index=" + index +
        '}';
  }
}
