package com.netease.util.cache;

import com.netease.util.string.Charsets;
import com.netease.util.string.Strings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Cache key of a URI: MD5 of its UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String uriToKey(String uri) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Strings.bytesToHexString(md.digest(Strings.getBytes(uri, Charsets.UTF_8)), false);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
