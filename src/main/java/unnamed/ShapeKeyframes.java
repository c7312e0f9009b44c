/*
 * Turns a list of masks into two lists of animations, built once in the constructor: one for each
 * mask's path and one for its opacity.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;

import java.util.ArrayList;
import java.util.List;

public class ShapeKeyframes {
  public final List<Animation<ShapeData, Path>> pathKeyframes;
  public final List<Animation<Integer, Integer>> opacityKeyframes;
  public final List<Mask> shapes;

  public ShapeKeyframes(List<Mask> shapes) {
    this.shapes = shapes;
    pathKeyframes = new ArrayList<>(shapes.size());
    opacityKeyframes = new ArrayList<>(shapes.size());
    // Entry i of both lists belongs to shapes.get(i). shapes must be non-null, and an empty list
    // gives two empty lists.
    for (int i = 0; i < this.shapes.size(); i++) {
      pathKeyframes.add(this.shapes.get(i).getMaskPath().createAnimation());
      opacityKeyframes.add(this.shapes.get(i).getOpacity().createAnimation());
    }
  }

  /**
   * The getters return the live lists, not copies.
   */
  public List<Animation<ShapeData, Path>> getPathKeyframes() {
    return pathKeyframes;
  }

  public List<Mask> getShapes() {
    return shapes;
  }

  public List<Animation<Integer, Integer>> getOpacityKeyframes() {
    return opacityKeyframes;
  }
}
