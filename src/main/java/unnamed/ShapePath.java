package unnamed;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;

public class ShapePath implements ContentModel {
  public final String name;
  public final int index;
  public final ShapeAnimationFactory modifier;

  public ShapePath(String name, int index, ShapeAnimationFactory modifier) {
    this.name = name;
    this.index = index;
    this.modifier = modifier;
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

  public ShapeAnimationFactory getModifier() {
    return modifier;
  }

  @Override
  public String toString() {
    // modifier is left out of this text.
    return "ShapePath{" +
        "name=" + name +
        ", index=" + index +
        '}';
  }
}
