package com.netease.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the ad wall's "data" parameter: AES/ECB/PKCS5Padding over the UTF-8 text with the
 * key "NeteaseJfqParams", Base64 without line breaks.
 */
public class Encrypt {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "NeteaseJfqParams".getBytes(UTF_8);

    /**
     * The encrypted text, or null when plain is null or the cipher fails.
     */
    public static String getEncryptedParams(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
