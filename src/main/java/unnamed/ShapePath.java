package unnamed;

public class ShapePath implements z1 {
  public final String name;
  public final int index;
  public final r1 modifier;

  public ShapePath(String name, int index, r1 modifier) {
    this.name = name;
    this.index = index;
    this.modifier = modifier;
  }

  /**
   * Each call returns a new h0 bound to this path.
   */
  @Override
  public t a(i drawable, p2 layer) {
    return new h0(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public r1 getModifier() {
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
