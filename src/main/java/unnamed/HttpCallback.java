package unnamed;

/**
 * Result of a request: success with the parsed bean, or error with the server's state (or -1 for
 * a network or parse failure) and its message.
 */
public interface HttpCallback<T> {
    void success(T data);

    void error(int code, String msg);
}
