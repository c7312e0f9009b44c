package unnamed;

/**
 * Makes the GET request of a file URL, for TaskUtils.request or a direct fetch (FileRequest.execute).
 */
public class RequestFactory {
    public static FileRequest create(String url) {
        return new FileRequest(url);
    }
}
