/*
 * Static helpers for hex encoding, HMAC-SHA1 and SHA-1 digests of strings, a
 * milliseconds-to-seconds guess, and parsing a semicolon-separated pair of longs. Strings reach
 * the digest code as bytes through CommonUtil2.toBytes. referenceCalendar is shared static state
 * that is set once in the static initializer and read on every toSeconds call.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    // Values above this reference time are treated as milliseconds.
    public static Calendar referenceCalendar = Calendar.getInstance();

    static {
        // Month 0 is January; only year, month and day are set, so the time of day stays at
        // whatever the clock read when the class loaded.
        referenceCalendar.set(2010, 0, 1);
    }

    public static final char[] lowerHexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static final char[] upperHexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static char[] toHex(byte[] data) {
        return toHex(data, true);
    }

    public static char[] toHex(byte[] data, boolean lowerCase) {

        final char[] digits;
        if (lowerCase) {
            digits = lowerHexDigits;
        } else {
            digits = upperHexDigits;
        }

        return toHex(data, digits);
    }

    public static char[] toHex(byte[] data, char[] digits) {
        int l = data.length;
        // Each byte becomes two characters, so the output is twice the input length; an empty
        // array gives an empty result.
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift keeps negative bytes from giving a negative index: byte
            // 0xAB is read as int 0xFFFFFFAB, masked to 0xA0, shifted to 10 and mapped to 'a', and
            // the low nibble 0x0B maps to 'b'.
            out[j++] = digits[(0xF0 & data[i]) >>> 4];
            out[j++] = digits[0x0F & data[i]];
        }
        return out;
    }

    public static String toHexString(byte[] data) {
        return new String(toHex(data));
    }

    public static long toSeconds(long time) {
        // A seconds timestamp is far below the 2010 reference in milliseconds, so it passes
        // unchanged, while 1700000000000 ms is above it and becomes 1700000000.
        if (time > referenceCalendar.getTime().getTime()) {
            return time / 1000;
        }
        return time;
    }

    public static byte[] hmacSha1(String value, String key) {
        try {
            byte[] keyBytes = CommonUtil2.toBytes(key);
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            // 用给定密钥初始化 Mac 对象
            byte[] rawHmac = mac.doFinal(CommonUtil2.toBytes(value));
            // 完成 Mac 操作

            return rawHmac;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only when the algorithm or key is rejected, so callers get null rather than an
        // exception.
        return null;
    }

    public static long[] parseLongPair(String from) {
        String[] parts = from.split(";");
        // "5;9" gives {5, 9}; input without a semicolon throws ArrayIndexOutOfBoundsException, and
        // text that is not a number throws NumberFormatException.
        return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
    }

    /**
     * 计算SHA1摘要
     *
     * @param input 输入字符串
     * @return SHA1摘要
     */
    public static byte[] sha1(String input) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            // 使用指定的 byte 数组对摘要进行最后更新，然后完成摘要计算
            byte[] bs = messageDigest.digest(CommonUtil2.toBytes(input));
            return bs;
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so this method never returns
            // null.
            throw new IllegalArgumentException(e);
        }
    }

}
