package com.syviria.network;

import org.kobjects.base64.Base64;

import java.nio.charset.Charset;

/**
 * The backend's body encoding, the same in both directions: the UTF-8 text XORed with a fixed
 * key, carried as Base64.
 */
public class Cryption {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "dreambook-backend".getBytes(UTF_8);

    /**
     * @param withKey false leaves the bytes as they are
     */
    public static byte[] encryption(String text, boolean withKey) {
        if (text == null) {
            return null;
        }
        byte[] data = text.getBytes(UTF_8);
        return withKey ? xor(data) : data;
    }

    public static String encryptionToStr(String text, boolean withKey) {
        byte[] data = encryption(text, withKey);
        return data == null ? null : Base64.encode(data);
    }

    /**
     * @return the text, or null when the input is not such an encoding
     */
    public static String decryption(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(xor(Base64.decode(base64.trim())), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
