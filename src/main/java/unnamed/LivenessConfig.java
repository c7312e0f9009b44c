package unnamed;

/**
 * The liveness credential as LivenessManager received it: key and secret (passed to the liveness
 * screen under the two extra keys) and the product values by product id.
 */
public class LivenessConfig {
    public static final String primaryExtraKey = "extra_api_key";
    public static final String secondaryExtraKey = "extra_api_secret";

    public static String primaryExtraValue;
    public static String secondaryExtraValue;
    public static String product1985;
    public static String product1882;
    public static String product2061;
    public static String extraProduct1882;
    public static String extraProduct2061;
}
