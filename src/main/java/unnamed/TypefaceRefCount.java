package unnamed;

/**
 * How many holders use a typeface (see EnvDrawText).
 */
public class TypefaceRefCount {
    public int count;
}
