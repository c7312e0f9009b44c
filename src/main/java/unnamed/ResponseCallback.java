package unnamed;

/**
 * Receives the result of an HttpRequest; the default one ignores it.
 */
public class ResponseCallback<T> {

    public static ResponseCallback<Object> defaultCallback() {
        return new ResponseCallback<>();
    }
}
