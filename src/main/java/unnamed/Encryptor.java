package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as lowercase hex; the login token is encrypt(access_token + time) and the password
 * sent is encrypt(CryptoHelper.encode(password, null)).
 */
public class Encryptor {

    public static String encrypt(String s) {
        try {
            return CryptoUtil.toHexString(MessageDigest.getInstance("MD5").digest(CommonUtil2.toBytes(s)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
