package unnamed;

/**
 * A failure of HttpRequest.execute().
 */
public class RequestException extends Exception {
}
