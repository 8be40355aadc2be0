package com.netease.util.string;

import java.nio.charset.Charset;

public class Strings {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two hex digits per byte, lower case unless upperCase.
     */
    public static String bytesToHexString(byte[] bytes, boolean upperCase) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        String s = new String(out);
        return upperCase ? s.toUpperCase() : s;
    }

    public static byte[] getBytes(String s, Charset charset) {
        return s.getBytes(charset);
    }
}
