/*
 * Stand-in for the Yixin SDK's MD5 helper: not the real SDK.
 */
package im.yixin.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
    private MD5() {
    }

    /** The MD5 of the bytes as 32 lower-case hex digits. */
    public static String getMessageDigest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
