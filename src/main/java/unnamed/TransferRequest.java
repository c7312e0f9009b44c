package unnamed;

/**
 * A request for the transfer layer: the URL and a tag that marks
 * who made it. R is the concrete request type, returned by the setters.
 */
public abstract class TransferRequest<T, R extends TransferRequest> {
    public final String url;
    public Object tag;

    protected TransferRequest(String url) {
        this.url = url;
    }

    /** Sets the tag. */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }
}
