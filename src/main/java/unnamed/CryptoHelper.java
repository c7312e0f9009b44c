package unnamed;

/**
 * SHA-1 digest of a text as lowercase hex, keyed (HMAC-SHA1) when a key is given.
 */
public class CryptoHelper {

    public static String encode(String s, String key) {
        return CryptoUtil.toHexString(key == null ? CryptoUtil.sha1(s) : CryptoUtil.hmacSha1(s, key));
    }
}
