package unnamed;

/**
 * A piece of an animation's model that makes the content drawn for it on a layer.
 */
public interface z1 {
    t a(i drawable, p2 layer);
}
