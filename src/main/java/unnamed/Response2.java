package unnamed;

/**
 * The result of HttpRequest.execute().
 */
public class Response2 {
}
