package unnamed;

/**
 * Cache modes of HttpClientConfig; the app asks for none (responses are never cached).
 */
public enum CacheMode {
    NO_CACHE
}
