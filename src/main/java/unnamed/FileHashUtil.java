package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digest of a file's bytes as lowercase hex (the evidence hash the server keeps).
 */
public class FileHashUtil {
    public enum HashType {
        SHA256("SHA-256");

        final String algorithm;

        HashType(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    /** The hex digest of the file, or "" when it cannot be read. */
    public static String getFileHash(File file, HashType type) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
