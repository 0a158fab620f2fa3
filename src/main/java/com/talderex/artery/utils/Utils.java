/*
 * Computes SHA-1 digests of text, hex-encoded for use as identifiers and check values.
 */
package com.talderex.artery.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * SHA-1 of the UTF-8 bytes, as 40 lowercase hex digits.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so each byte prints as
            // exactly two hex digits, "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
