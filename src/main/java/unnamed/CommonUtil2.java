package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes for the digests of CryptoUtil.
 */
public class CommonUtil2 {

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
