/*
 * Hashes a text's UTF-8 bytes with MD5 through one shared instance and returns the 16-byte digest
 * as 32 lower-case hex digits.
 */
package com.syviria.oldapp.dreambook.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text, as 32 lower-case hex digits.
 */
public class Md5Encode {

    private static Md5Encode sInstance;

    public static synchronized Md5Encode getsInstance() {
        if (sInstance == null) {
            sInstance = new Md5Encode();
        }
        return sInstance;
    }

    public String stringToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte such as -1 print as "ff", and %02x pads
                // 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
