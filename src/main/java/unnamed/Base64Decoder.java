package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes Base64 text into a UTF-8 string.
 */
public class Base64Decoder {

    public static String decodeBase64(String s) throws Exception {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
