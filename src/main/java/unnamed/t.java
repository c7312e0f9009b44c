package unnamed;

/**
 * The content drawn for a piece of an animation's model.
 */
public interface t {
}
