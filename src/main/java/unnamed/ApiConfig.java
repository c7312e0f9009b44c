package unnamed;

/**
 * The server address setting. BASE_URL (ending with "/") comes from the system property
 * qzl.base.url, by default this machine's port 8080; init() reads the property again.
 */
public class ApiConfig {

    public static String BASE_URL;

    static {
        init();
    }

    public static void init() {
        BASE_URL = System.getProperty("qzl.base.url", "http://127.0.0.1:8080/");
    }
}
