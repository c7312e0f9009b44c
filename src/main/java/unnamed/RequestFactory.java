package unnamed;

/**
 * Makes the GET request of a file URL, for TaskUtils.request or a direct fetch (dl.e).
 */
public class RequestFactory {
    public static dl create(String url) {
        return new dl(url);
    }
}
