package unnamed;

/**
 * The kind of a gradient.
 */
public enum d2 {
    Linear,
    Radial
}
