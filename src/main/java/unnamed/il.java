package unnamed;

/**
 * A request for the transfer layer (name as the callers write it): the URL and a tag that marks
 * who made it. R is the concrete request type, returned by the setters.
 */
public abstract class il<T, R extends il> {
    public final String url;
    public Object tag;

    protected il(String url) {
        this.url = url;
    }

    /** Sets the tag. */
    @SuppressWarnings("unchecked")
    public R u(Object tag) {
        this.tag = tag;
        return (R) this;
    }
}
