package unnamed;

/**
 * How trim paths apply to the paths of a group: all together, or one by one.
 */
public class MergePathsMode {
    public enum Mode { Simultaneously, Individually }
}
