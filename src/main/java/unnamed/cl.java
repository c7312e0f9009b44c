package unnamed;

/**
 * The outcome of a request (name as the callers write it): the body on success, or the exception.
 */
public class cl<T> {
    public final T body;
    public final Throwable exception;

    public cl(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The body. */
    public T a() {
        return body;
    }
}
