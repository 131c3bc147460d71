/*
 * Hashes text with MD5 and returns 32 lowercase hex characters. Signs are compared as these
 * strings, so case and width matter.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex.
 */
public class DigestHelper {

    /** The MD5 hex of text's UTF-8 bytes, or null for null. */
    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff keeps negative bytes positive, so byte -1 prints "ff" and byte
                // 5 prints "05".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
