package unnamed;

/**
 * The outcome of a request: the body on success, or the exception.
 */
public class RequestResult<T> {
    public final T body;
    public final Throwable exception;

    public RequestResult(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The body. */
    public T body() {
        return body;
    }
}
